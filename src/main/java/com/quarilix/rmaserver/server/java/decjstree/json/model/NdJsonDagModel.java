/*
 * Gathers one DAG's levels, nodes, links, decision keys, unused keys, variables and actions, plus
 * an action-type string, into a JAXB root element. Each array member is replaced whole by its
 * setter, except unusedKeys, which addUnusedKeys can also grow one entry at a time. Some accessor
 * names do not pair up: getAllUnusedKeys and getAllLevels read what setUnusedKeys and setLevels
 * write, and variables has a setter with no getter.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NdJsonDagModel {
    // members
    private NdJsonLevelModel[] levels;
    private NdJsonNodeModel[] nodes;
    private NdJsonLinkModel[] links;
    private NdJsonDecisionKeysModel[] decisionKeys;
    private NdJsonDecisionKeysModel[] unusedKeys;
    private NdJsonVariableModel[] variables;
    private NdJsonActionModel[] actions;
    private String actionType;

    /**
     * get Action Type
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * set Action Type
     */
    public void setActionType(String _actionType) {
        this.actionType = _actionType;
    }


    // Variables

    /**
     * set Variables
     */
    public void setVariables(NdJsonVariableModel[] variables) {
        this.variables = variables;
    }

    /**
     * get Unused Keys
     */
    public NdJsonDecisionKeysModel[] getAllUnusedKeys() {
        return this.unusedKeys;
    }

    /**
     * set All Unused Keys
     */
    public void setUnusedKeys(NdJsonDecisionKeysModel[] keys) {
        this.unusedKeys = keys;
    }

    /**
     * add Unused Keys
     */
    public void addUnusedKeys(NdJsonDecisionKeysModel key) {
        // Sizes the new array one past the current length, treating null as length zero: with two
        // keys held it allocates three slots, with none it allocates one.
        NdJsonDecisionKeysModel[] temp = new NdJsonDecisionKeysModel[1 + (this.unusedKeys == null ? 0 : this.unusedKeys.length)];

        if (this.unusedKeys == null) {
            temp[0] = key;
        } else {
            // Copies the old entries to the front and the new key lands in the last slot, so with
            // two keys held it goes to index 2. Arrays fetched earlier through getAllUnusedKeys
            // keep the old contents, since a fresh array replaces the field.
            System.arraycopy(this.unusedKeys, 0, temp, 0, this.unusedKeys.length);
            temp[temp.length - 1] = key;
        }
        this.unusedKeys = temp;
    }

    /**
     * get Decision Keys
     */
    public NdJsonDecisionKeysModel[] getDecisionKeys() {
        return this.decisionKeys;
    }

    /**
     * set Decision Keys
     */
    public void setDecisionKeys(NdJsonDecisionKeysModel[] keys) {
        this.decisionKeys = keys;
    }

    /**
     * get AllLinks
     */
    public NdJsonLinkModel[] getLinks() {
        return this.links;
    }

    /**
     * set AllLinks
     */
    public void setLinks(NdJsonLinkModel[] links) {
        this.links = links;
    }

    /**
     * get AllNodes
     */
    public NdJsonNodeModel[] getNodes() {
        return this.nodes;
    }

    /**
     * set AllNodes
     */
    public void setNodes(NdJsonNodeModel[] nodes) {
        this.nodes = nodes;
    }

    /**
     * get AllLevels
     */
    public NdJsonLevelModel[] getAllLevels() {
        return this.levels;
    }

    /**
     * set AllLevels
     */
    public void setLevels(NdJsonLevelModel[] levels) {
        this.levels = levels;
    }

    /**
     * get Actions
     */
    public NdJsonActionModel[] getActions() {
        return this.actions;
    }

    /**
     * set Actions
     */
    public void setActions(NdJsonActionModel[] actions) {
        this.actions = actions;
    }
}
