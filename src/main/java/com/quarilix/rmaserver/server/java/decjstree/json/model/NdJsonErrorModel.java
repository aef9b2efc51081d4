package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * JSON Error Model
 * Validation error attached to nodes and keys
 */
public class NdJsonErrorModel {
    // members
    private int type;

    /**
     * get Type
     */
    public int getType() {
        return this.type;
    }

    /**
     * set Type
     */
    public void setType(int type) {
        this.type = type;
    }
}
