/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

import java.util.HashSet;

public class NdRangeTableCellRenderingInfo {
    private final String[] values;
    private final String text;
    private final boolean editable;
    private final boolean label;

    /** What a cell shows: its values, its text, whether it can be edited and whether it is a header label. */
    public NdRangeTableCellRenderingInfo(String[] values, String text, boolean editable, boolean label) {
        this.values = values;
        this.text = text;
        this.editable = editable;
        this.label = label;
    }

    public String[] getValues() {
        return values;
    }

    public boolean isEditable() {
        return editable;
    }

    /** No comparison is shown by a plain table, so no difference. */
    public int getDiffType() {
        return -1;
    }

    public String getText() {
        return text;
    }

    public NdMetaphorModelException getException() {
        return null;
    }

    public boolean isInstantiationList() {
        return values.length > 1;
    }

    public boolean isInstantiationSelection() {
        return false;
    }

    public int getRole() {
        return label ? 1 : 0;
    }

    public boolean isEmpty() {
        return values.length == 0;
    }

    public boolean isLabel() {
        return label;
    }

    public int getHeaderOrientation() {
        return 0;
    }

    public String getRenderingDescription() {
        return text;
    }

    public String getLabel() {
        return label ? text : null;
    }

    public boolean isColumnOptional() {
        return false;
    }

    public boolean isRowOptional() {
        return false;
    }

    public HashSet<Integer> getCellPasswordFiledInfo() {
        return new HashSet<Integer>();
    }

    @Override
    public String toString() {
        return text;
    }
}
