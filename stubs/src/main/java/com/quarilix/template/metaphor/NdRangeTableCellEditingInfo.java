/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdRangeTableCellEditingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdRangeTableCellEditingInfo {
    private final String[] rangeValidationInfo;

    /** The type each field of the cell is validated against. */
    public NdRangeTableCellEditingInfo(String[] rangeValidationInfo) {
        this.rangeValidationInfo = rangeValidationInfo;
    }

    public String[] getRangeValidationInfo() {
        return rangeValidationInfo;
    }

    /** Any value is allowed: no list of allowed values. */
    public String[][] getAllowedValues() {
        return new String[rangeValidationInfo.length][0];
    }

    public String getEditingDescription() {
        return String.join(",", rangeValidationInfo);
    }

    public int getMaximum() {
        return Integer.MAX_VALUE;
    }

    public int getMinimum() {
        return 0;
    }

    public boolean hasUnlimitedMaximum() {
        return true;
    }

    public boolean isInstantiationSelection() {
        return false;
    }

    public boolean isInstantiationList() {
        return true;
    }

    public NdMetaphorModelException getException() {
        return null;
    }
}
