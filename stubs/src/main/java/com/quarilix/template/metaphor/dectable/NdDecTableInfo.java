/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

public class NdDecTableInfo {
    private final int tableLayout;
    private final int headerRowCount;
    private final int headerColumnCount;
    private final int columnConditionGroupCount;
    private final int rowConditionValueCount;

    public NdDecTableInfo(int tableLayout, int headerRowCount, int headerColumnCount, int columnConditionGroupCount,
        int rowConditionValueCount) {
        this.tableLayout = tableLayout;
        this.headerRowCount = headerRowCount;
        this.headerColumnCount = headerColumnCount;
        this.columnConditionGroupCount = columnConditionGroupCount;
        this.rowConditionValueCount = rowConditionValueCount;
    }

    public int getColumnConditionGroupCount() {
        return columnConditionGroupCount;
    }

    public int getRowConditionGroupCount() {
        return 0;
    }

    public int getTableLayout() {
        return tableLayout;
    }

    public int getHeaderRowCount() {
        return headerRowCount;
    }

    public int getHeaderColumnCount() {
        return headerColumnCount;
    }

    public int getRowConditionValueCount() {
        return rowConditionValueCount;
    }

    public int getColumnConditionValueCount() {
        return 0;
    }

    public boolean containAnyDynamicConditionCellGroup() {
        return false;
    }

    public boolean containAnyDynamicConditionColumnCellGroup() {
        return false;
    }

    public boolean containAnyDynamicConditionRowCellGroup() {
        return false;
    }

    public boolean containAnyDynamicActionCellGroup() {
        return false;
    }

    public boolean isRuleIdVisible() {
        return true;
    }
}
