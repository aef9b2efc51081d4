package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * JSON Link Model
 * Is to serialize DAG Links
 */
public class NdJsonLinkModel {
    // members
    private String from;
    /**
     * Both ends are id strings with no check that those nodes exist. A null from or to is allowed.
     */
    private String to;

    /**
     * get From
     */
    public String getFrom() {
        return this.from;
    }

    /**
     * set From
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * get To
     */
    public String getTo() {
        return this.to;
    }

    /**
     * set To
     */
    public void setTo(String to) {
        this.to = to;
    }
}
