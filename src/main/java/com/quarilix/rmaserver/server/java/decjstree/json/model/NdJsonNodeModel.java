package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * JSON Node Model
 * Is to serialize DAG Nodes
 * MetaData in Nodes!
 */
public class NdJsonNodeModel {
    // members
    private String key;
    /**
     * Name and displayName are separate. Setting one leaves the other unchanged.
     */
    private String name;
    private String displayName;

    /**
     * The setters for these three are named setLevel, setFrom and setTo, which do not match the
     * getters getNodeLevel, getAllFrom and getAllTo. Bean-based binding therefore treats each pair
     * as two different properties.
     */
    private String nodeLevel;
    private String[] allFrom;
    private String[] allTo;

    private boolean isAction;
    private String layerIdx;

    // Range Members
    private String leftValue;
    private String rightValue;
    /**
     * Inclusive flags are false by default, so an unset bound counts as exclusive.
     */
    private boolean leftInclusive;
    private boolean rightInclusive;
    private String[] values;

    // Errors
    private NdJsonErrorModel[] errors;

    // Meta Data
    private NdJsonMetaDataModel metaData;

    /**
     * get All Errors
     */
    public NdJsonErrorModel[] getErrors() {
        return errors;
    }

    /**
     * set All Errors
     */
    public void setErrors(NdJsonErrorModel[] errors) {
        this.errors = errors;
    }

    /**
     * get Single Values
     */
    public String[] getValues() {
        return this.values;
    }

    /**
     * set Single Values
     */
    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * get Left Value
     */
    public String getLeftValue() {
        return this.leftValue;
    }

    /**
     * set Left Value
     */
    public void setLeftValue(String leftValue) {
        this.leftValue = leftValue;
    }

    /**
     * get Right Value
     */
    public String getRightValue() {
        return this.rightValue;
    }

    /**
     * set Right Value
     */
    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }

    /**
     * get is Left Incl.
     */
    public boolean getLeftInclusive() {
        return this.leftInclusive;
    }

    /**
     * set is Left Incl.
     */
    public void setLeftInclusive(boolean leftInclusive) {
        this.leftInclusive = leftInclusive;
    }

    /**
     * get is Right Incl.
     */
    public boolean getRightInclusive() {
        return this.rightInclusive;
    }

    /**
     * set is Right Incl.
     */
    public void setRightInclusive(boolean rightInclusive) {
        this.rightInclusive = rightInclusive;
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
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * get MetaData
     */
    public NdJsonMetaDataModel getMetaData() {
        return this.metaData;
    }

    /**
     * set MetaData
     */
    public void setMetaData(NdJsonMetaDataModel metaData) {
        this.metaData = metaData;
    }

    /**
     * get Level
     */
    public String getNodeLevel() {
        return this.nodeLevel;
    }

    /**
     * set Level
     */
    public void setLevel(String nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    /**
     * get AllFrom
     */
    public String[] getAllFrom() {
        return this.allFrom;
    }

    /**
     * set AllFrom
     */
    public void setFrom(String[] allFrom) {
        this.allFrom = allFrom;
    }

    /**
     * get AllTo
     */
    public String[] getAllTo() {
        return this.allTo;
    }

    /**
     * set AllTo
     */
    public void setTo(String[] allTo) {
        this.allTo = allTo;
    }

    /**
     * get key
     */
    public String getKey() {
        return this.key;
    }

    /**
     * set Key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * get isAction
     */
    public boolean getIsAction() {
        return this.isAction;
    }

    /**
     * Set Is Action
     */
    public void setIsAction(boolean isAction) {
        this.isAction = isAction;
    }

    /**
     * get Layer Idx.
     */
    public String getLayerIdx() {
        return this.layerIdx;
    }

    /**
     * set Layer Idx.
     */
    public void setLayerIdx(String layerIdx) {
        this.layerIdx = layerIdx;
    }
}
