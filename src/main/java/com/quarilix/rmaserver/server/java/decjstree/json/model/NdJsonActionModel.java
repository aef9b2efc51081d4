/*
 * Holds one action entry as a plain bean of string fields, a string array and a used flag, read
 * and written through paired getters and setters with no logic between them. Four getters carry
 * @XmlTransient, so JAXB skips level, actions, layer and variable when binding this bean, while
 * key, name, actionId, isUsed and instanceRef stay bound.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

import javax.xml.bind.annotation.XmlTransient;

/**
 * JSON Action Model
 * Is used to add Actions
 */
public class NdJsonActionModel {
    private String key;
    private String name;       // action name
    private String level;
    private String[] actions;
    /**
     * Defaults to false until setIsUsed is called; because the getter is named getIsUsed,
     * bean-style binding sees this as a property called isUsed.
     */
    private boolean isUsed;
    private String layer;
    private String variable;
    private String actionId;
    private String instanceRef;

    /**
     * get ActionID
     */
    public String getActionId() {
        return actionId;
    }

    /**
     * set ActionID
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * get Name
     */
    public String getName() {
        return name;
    }

    /**
     * set Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * get Node Level
     */
    @XmlTransient
    public String getLevel() {
        return level;
    }

    /**
     * set Node Level
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * get Actions
     */
    @XmlTransient
    public String[] getActions() {
        // Returns the stored array itself rather than a copy, so changes made to its elements are
        // seen by this model and by any later caller.
        return actions;
    }

    /**
     * set Actions
     */
    public void setActions(String[] actions) {
        this.actions = actions;
    }

    /**
     * get Key
     */
    public String getKey() {
        return key;
    }

    /**
     * set Key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * is Used?
     */
    public boolean getIsUsed() {
        return isUsed;
    }

    /**
     * is Used: set
     */
    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    @XmlTransient
    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    @XmlTransient
    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getInstanceRef() {
        return instanceRef;
    }

    public void setInstanceRef(String instanceRef) {
        this.instanceRef = instanceRef;
    }
}
