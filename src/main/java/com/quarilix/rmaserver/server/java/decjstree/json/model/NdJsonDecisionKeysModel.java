package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * Flags are boolean getters named getIs*, so binding sees "isGroup", "isUsed" and "isAction".
 * isEmptyLevel, by contrast, is a String and not a boolean.
 */
public class NdJsonDecisionKeysModel {
    // members
    private String layerIdx;
    private boolean isGroup;
    private String name;
    private String displayName;
    private boolean visible;
    private String layerId;
    private String type;
    /**
     * Range has no getter or setter here, so bean-based binding neither reads nor writes it.
     */
    private NdJsonRangeModel range;
    private String[] constraints;
    private boolean isUsed;
    private String path;
    /**
     * Held as a String, not a boolean. Any textual value passes through as given.
     */
    private String isEmptyLevel;
    /**
     * duplicateOf holds one name and duplicates holds many. Nothing in this class keeps the two
     * consistent.
     */
    private String duplicateOf;
    private String[] duplicates;
    private NdJsonErrorModel[] errors;
    private boolean isAction;

    /**
     * get All Validation Errors
     */
    public NdJsonErrorModel[] getErrors() {
        return this.errors;
    }

    /**
     * set All Validation Errors
     */
    public void setErrors(NdJsonErrorModel[] errors) {
        this.errors = errors;
    }

    /**
     * get Duplicate Of
     */
    public String getDuplicateOf() {
        // Returned as stored. Null when never set.
        return this.duplicateOf;
    }

    /**
     * set Duplicate Of
     */
    public void setDuplicateOf(String duplicateOf) {
        this.duplicateOf = duplicateOf;
    }

    /**
     * get Duplicates
     */
    public String[] getDuplicates() {
        // Returns the stored array itself, so changes a caller makes to it show up in this model.
        return this.duplicates;
    }

    /**
     * set Duplicates
     */
    public void setDuplicates(String[] duplicates) {
        this.duplicates = duplicates;
    }

    /**
     * get Is Empty Level
     */
    public String getIsEmptyLevel() {
        return this.isEmptyLevel;
    }

    /**
     * set Is Empty Level
     */
    public void setIsEmptyLevel(String isEmptyLevel) {
        this.isEmptyLevel = isEmptyLevel;
    }

    /**
     * get Path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * set Path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * get LayerIdx
     */
    public String getLayerIdx() {
        return this.layerIdx;
    }

    /**
     * set LayerIdx
     */
    public void setLayerIdx(String layerIdx) {
        this.layerIdx = layerIdx;
    }

    /**
     * get Layer Constraints
     */
    public String[] getConstraints() {
        return this.constraints;
    }

    /**
     * set Layer Constraints
     */
    public void setConstraints(String[] constraints) {
        this.constraints = constraints;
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
     * get LayerId
     */
    public String getLayerId() {
        return this.layerId;
    }

    /**
     * set LayerId
     */
    public void setLayerId(String layerId) {
        this.layerId = layerId;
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
     * get Display Name
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * set Display Name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * is Group?
     */
    public boolean getIsGroup() {
        return this.isGroup;
    }

    /**
     * set Group
     */
    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * is Used?
     */
    public boolean getIsUsed() {
        return this.isUsed;
    }

    /**
     * set Is Used
     */
    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    /**
     * set isAction
     */
    public void setIsAction(boolean isAction) {
        this.isAction = isAction;
    }

    /**
     * get isAction
     */
    public boolean getIsAction() {
        return this.isAction;
    }
}
