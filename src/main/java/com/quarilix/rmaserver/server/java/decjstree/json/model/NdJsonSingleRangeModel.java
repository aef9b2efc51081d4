/*
 * Holds one bin of a range: bounds as strings with an open flag on each side, flags for the empty
 * and the universal bin, and a value list, and turns the flags and bounds into the short label
 * that NdJsonRangeModel.toString joins.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

public class NdJsonSingleRangeModel {
    // members
    private boolean leftOpen;
    private String leftBound;
    private boolean rightOpen;
    private String rightBound;
    /**
     * Defaults to false; when true, toString returns "False" whatever the bounds hold.
     */
    private boolean isEmpty;
    private boolean isUniversum;
    private String[] values;

    /**
     * get Values
     */
    public String[] getValues() {
        return this.values;
    }

    /**
     * set Values
     */
    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * get Left Open
     */
    public boolean getLeftOpen() {
        return this.leftOpen;
    }

    /**
     * set Left Open
     */
    public void setLeftOpen(boolean leftOpen) {
        this.leftOpen = leftOpen;
    }

    /**
     * get Left Bound
     */
    public String getLeftBound() {
        return this.leftBound;
    }

    /**
     * set Left Bound
     */
    public void setLeftBound(String leftBound) {
        this.leftBound = leftBound;
    }

    /**
     * get Right Open
     */
    public boolean getRightOpen() {
        return this.rightOpen;
    }

    /**
     * set Right Open
     */
    public void setRightOpen(boolean rightOpen) {
        this.rightOpen = rightOpen;
    }

    /**
     * get Right Bound
     */
    public String getRightBound() {
        return this.rightBound;
    }

    /**
     * set Right Bound
     */
    public void setRightBound(String rightBound) {
        this.rightBound = rightBound;
    }

    /**
     * get Empty
     */
    public boolean getIsEmpty() {
        return this.isEmpty;
    }

    /**
     * set Empty
     */
    public void setIsEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

    /**
     * get the universe
     */
    public boolean getIsUniversum() {
        return this.isUniversum;
    }

    /**
     * set the universe
     */
    public void setIsUniversum(boolean isUniversum) {
        this.isUniversum = isUniversum;
    }

    /**
     * string conversion
     */
    @Override
    public String toString() {
        // The empty flag is checked first, so a bin flagged both empty and universal prints
        // "False".
        if (this.isEmpty) {
            return "False";
        }
        if (this.isUniversum) {
            return "True";
        }
        String left = "";
        String right = "";
        String separator = " - ";

        // A side gets its bracket only when its open flag is false; a side whose flag is true
        // prints no bracket at all.
        if (!this.leftOpen) {
            left = "(";
        }
        if (!this.rightOpen) {
            right = ")";
        }
        // An empty right bound drops the dash: leftBound "3", rightBound "", both sides not open
        // gives "(3)", while leftBound "1" and rightBound "5" give "(1 - 5)".
        if (this.rightBound == null || this.rightBound.isEmpty()) {
            separator = "";
        }

        return left + this.leftBound + separator + this.rightBound + right;
    }
}
