package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * JSON Level Model
 * Is to serialize DAG Levels
 */
public class NdJsonLevelModel {
    // members
    private String id;
    /**
     * Nodes lists node ids as strings. They are not checked against the DAG's node array.
     */
    private NdJsonVariableModel variable;
    private String[] nodes;
    private String type;
    /**
     * Stored as a single string, unlike nodes and keys, which hold arrays of NdJsonErrorModel.
     */
    private String error;

    /**
     * get Error
     */
    public String getError() {
        return this.error;
    }

    /**
     * set Error
     */
    public void setError(String error) {
        this.error = error;
    }

    /**
     * get id
     */
    public String getId() {
        return this.id;
    }

    /**
     * set id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * get Variable
     */
    public NdJsonVariableModel getVariable() {
        return this.variable;
    }

    /**
     * set Variable
     */
    public void setVariable(NdJsonVariableModel variable) {
        this.variable = variable;
    }

    /**
     * get NodeIDs
     */
    public String[] getNodes() {
        return this.nodes;
    }

    /**
     * set NodeIDs
     */
    public void setNodes(String[] nodes) {
        this.nodes = nodes;
    }

    /**
     * get Type
     */
    public String getType() {
        return this.type;
    }

    /**
     * set Type
     */
    public void setType(String type) {
        this.type = type;
    }
}
