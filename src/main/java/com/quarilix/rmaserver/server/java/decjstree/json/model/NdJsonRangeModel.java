/*
 * Describes a decision key's range either as a plain list of strings or as bins of
 * NdJsonSingleRangeModel, and renders whichever is present as one comma-separated string.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * JSON Range Model
 * Defines Ranges used in Decision Keys
 */
public class NdJsonRangeModel {
    // members
    private String type;
    private NdJsonSingleRangeModel[] bins;
    private String[] list;

    /**
     * get List
     */
    public String[] getList() {
        return this.list;
    }

    /**
     * set List
     */
    public void setList(String[] list) {
        this.list = list;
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

    /**
     * get Bins
     */
    public NdJsonSingleRangeModel[] getBins() {
        return this.bins;
    }

    /**
     * set Bins
     */
    public void setBins(NdJsonSingleRangeModel[] bins) {
        this.bins = bins;
    }

    /**
     * string conversion
     */
    @Override
    public String toString() {
        String range = "";

        // A non-null list wins and bins are ignored; when list is null, bins must be non-null
        // because its length is read. A list of A, B, C gives "A, B, C", with no separator after
        // the last entry.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                range += list[i] + (i < list.length - 1 ? ", " : "");
            }
        } else {
            for (int i = 0; i < bins.length; i++) {
                range += bins[i].toString() + (i < bins.length - 1 ? ", " : "");
            }
        }

        return range;
    }
}
