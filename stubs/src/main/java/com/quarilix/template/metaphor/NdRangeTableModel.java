/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdRangeTableModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public abstract class NdRangeTableModel {

    public abstract int getRowCount();

    public abstract NdRangeTableCellRenderingInfo getRenderingInfo(int row);

    public abstract NdRangeTableCellEditingInfo getEditingInfo(int row);

    /** No cell formats to choose from in the stand-in models. */
    public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int row) {
        return new NdRangeTableCellTemplatesInfo(new String[0], null);
    }

    public void selectFormatTemplate(int row, String template) {
    }

    public abstract void setFieldValue(int row, int field, String value);

    public abstract void insertRow(int row);
}
