/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdRangeTableModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdRangeTableModel {
    private int rowCount;

    public int getRowCount() {
        return rowCount;
    }

    public NdRangeTableCellRenderingInfo getRenderingInfo(int arg0) {
        return null;
    }

    public NdRangeTableCellEditingInfo getEditingInfo(int arg0) {
        return null;
    }

    public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int arg0) {
        return null;
    }

    public void selectFormatTemplate(int arg0, String arg1) {
    }

    public void setFieldValue(int arg0, int arg1, String arg2) {
    }

    public void insertRow(int arg0) {
    }
}
