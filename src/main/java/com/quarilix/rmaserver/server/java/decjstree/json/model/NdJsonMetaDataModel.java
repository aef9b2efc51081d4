package com.quarilix.rmaserver.server.java.decjstree.json.model;

/**
 * JSON Metadata Model
 * Is to serialize DAG Nodes
 * MetaData in Nodes!
 */
public class NdJsonMetaDataModel {
    // members
    private String expression;
    /**
     * Expression and srl are independent strings. Neither is derived from the other here.
     */
    private String srl;
    private boolean isDefault;
    private boolean isNegated;
    private boolean isEquality;

    /**
     * get Expression
     */
    public String getExpression() {
        return this.expression;
    }

    /**
     * set Expression
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * get Srl
     */
    public String getSrl() {
        return this.srl;
    }

    /**
     * set Srl
     */
    public void setSrl(String srl) {
        this.srl = srl;
    }

    /**
     * set isDefault: true iff the node is the default node
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean getIsDefault() {
        return this.isDefault;
    }

    /**
     * set isNegated
     */
    public void setIsNegated(boolean isNegated) {
        this.isNegated = isNegated;
    }

    /**
     * is Negated
     */
    public boolean getIsNegated() {
        // Only the stored flag is returned. Setting it does not change the expression.
        return this.isNegated;
    }

    /**
     * set isEquality
     */
    public void setIsEquality(boolean isEquality) {
        this.isEquality = isEquality;
    }

    /**
     * get isEquality
     */
    public boolean getIsEquality() {
        return this.isEquality;
    }
}
