/*
 * Holds the description of one key: its key and name, group and visibility flags, a type string, a
 * level id and an NdJsonRangeModel range, each in a private field behind a plain setter, and all
 * but levelId behind a getter as well.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

public class NdJsonUnusedKeysModel {
    // members
    private String key;
    private boolean isGroup;
    private String name;
    private boolean visible;
    private String levelId;
    private String type;
    /**
     * Uses the same NdJsonRangeModel type as decision keys, whose toString renders it as a list or
     * as bins; it stays null until setRange is called.
     */
    private NdJsonRangeModel range;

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
     * get Range
     */
    public NdJsonRangeModel getRange() {
        return this.range;
    }

    /**
     * set Range
     */
    public void setRange(NdJsonRangeModel range) {
        this.range = range;
    }

    /**
     * set level Id
     */
    public void setLevelId(String string) {
        this.levelId = string;
    }

    /**
     * get Visible
     */
    public boolean getVisible() {
        return this.visible;
    }

    /**
     * set Visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * get Name
     */
    public String getName() {
        return this.name;
    }

    /**
     * set Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * get Is Group
     */
    public boolean getIsGroup() {
        return this.isGroup;
    }

    /**
     * set Is Group
     */
    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * get Key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * set key
     */
    public void setKey(String key) {
        this.key = key;
    }
}
