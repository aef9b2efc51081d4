/*
 * Plain bean describing a server-side file by id, name, path, display label, size and timestamp,
 * with Jackson annotations shaping its JSON form.
 */
package com.quarilix.rmaserver.resources;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class NdRmaServerFileResource {
    private String id;
    /**
     * JsonIgnore keeps name and path out of the JSON Jackson writes, so clients see only id,
     * label, size and timestamp.
     */
    @JsonIgnore
    private String name;
    @JsonIgnore
    private String path;
    private String label;
    /**
     * Size and timestamp stay 0 until they are set.
     */
    private long size;
    private long timestamp;

    public NdRmaServerFileResource() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
