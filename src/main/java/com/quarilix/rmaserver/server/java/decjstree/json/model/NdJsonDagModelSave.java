/*
 * Carries the same seven DAG arrays as NdJsonDagModel but no action type and no root-element
 * annotation. Its getters for variables, unusedKeys and levels carry @XmlTransient, so JAXB leaves
 * those three out when binding this bean while nodes, links, decisionKeys and actions stay in. As
 * in NdJsonDagModel, each setter replaces its array whole and addUnusedKeys appends one key by
 * copying into a longer array.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

import javax.xml.bind.annotation.XmlTransient;

public class NdJsonDagModelSave {
    // members
    private NdJsonLevelModel[] levels;
    private NdJsonNodeModel[] nodes;
    private NdJsonLinkModel[] links;
    private NdJsonDecisionKeysModel[] decisionKeys;
    private NdJsonDecisionKeysModel[] unusedKeys;
    private NdJsonVariableModel[] variables;
    private NdJsonActionModel[] actions;

    // Variables

    /**
     * get Variables
     */
    @XmlTransient
    public NdJsonVariableModel[] getVariables() {
        return this.variables;
    }

    /**
     * set Variables
     */
    public void setVariables(NdJsonVariableModel[] variables) {
        this.variables = variables;
    }

    /**
     * get Unused Keys
     */
    @XmlTransient
    public NdJsonDecisionKeysModel[] getUnusedKeys() {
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
        // Allocates the current length plus one, with null counting as zero, so the first call on
        // a fresh model yields a one-slot array holding the key.
        NdJsonDecisionKeysModel[] temp = new NdJsonDecisionKeysModel[1 + (this.unusedKeys == null ? 0 : this.unusedKeys.length)];

        if (this.unusedKeys == null) {
            temp[0] = key;
        } else {
            // Keeps the old order and puts the key last: three held keys become four, with the new
            // one at index 3. The key is stored even if null, and the field then points at the new
            // array.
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
    @XmlTransient
    public NdJsonLevelModel[] getLevels() {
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
