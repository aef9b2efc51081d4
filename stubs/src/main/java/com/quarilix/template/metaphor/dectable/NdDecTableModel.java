/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;
import java.awt.datatransfer.Transferable;

/** The decision table model the editor works on (rows, columns, cells). */
public interface NdDecTableModel extends com.quarilix.template.metaphor.NdMetaphorModel {
    void dispose();
    String getMetaphorName();
    void setMetaphorName(String metaphor) throws NdMetaphorModelException;
    void setReadOnly(boolean v);
    boolean isReadOnly();
    boolean isDynamicMetaphorEnabled();
    NdDecTableInfo getTableInfo();
    int getRowCount() throws NdMetaphorModelException;
    int getColumnCount() throws NdMetaphorModelException;
    NdDecTableOptionalAxesInfo getOptionalAxesInfo();
    NdDecTableCellInfo[] getCellsInfo(int firstRow, int rowCount, int firstColumn, int columnCount) throws NdMetaphorModelException;
    NdDecTableCellInfo getCellInfo(int row, int column) throws NdMetaphorModelException;
    void positionCellValueForValueList(NdDecTableCellCoordinates coords, int caretOffset, int rowFrac, boolean forceEdit) throws NdMetaphorModelException;
    void deleteCellValueForValueList(NdDecTableCellCoordinates coords, int caretOffset, int rowFrac) throws NdMetaphorModelException;
    void setCellFieldValue(NdDecTableCellCoordinates coords, int fieldNum, String value) throws NdMetaphorModelException;
    void replaceCellValuesForValueList(NdDecTableCellCoordinates coords, String[] values, String[] replacements) throws NdMetaphorModelException;
    void selectCellTemplate(NdDecTableCellCoordinates coords, String identifier) throws NdMetaphorModelException;
    void insertRow(int row) throws NdMetaphorModelException;
    void insertRow(int row, String defaultVal) throws NdMetaphorModelException;
    void insertRow(int row, String conval1, String conval2, String action) throws NdMetaphorModelException;
    void insertColumn(int col, String defaultVal) throws NdMetaphorModelException;
    void insertColumn(int col, String val1, String val2, String action) throws NdMetaphorModelException;
    void insertColumn(int col) throws NdMetaphorModelException;
    void deleteRows(int index, int rows) throws NdMetaphorModelException;
    void deleteColumns(int index, int cols) throws NdMetaphorModelException;
    void moveRowsUp(int row, int rows) throws NdMetaphorModelException;
    void moveRowsDown(int row, int rows) throws NdMetaphorModelException;
    void moveColumnsLeft(int col, int cols) throws NdMetaphorModelException;
    void moveColumnsRight(int col, int cols) throws NdMetaphorModelException;
    int getTransferableRowCount(Transferable t);
    int getTransferableColumnCount(Transferable t);
    boolean canPasteCellsFromTransferable(Transferable t, NdDecTableCellCoordinates coords, int pasteMode) throws NdMetaphorModelException;
    Transferable copyCellsToTransferable(NdDecTableCellRange range) throws NdMetaphorModelException;
    Transferable cutCellsToTransferable(NdDecTableCellRange range) throws NdMetaphorModelException;
    boolean pasteCellsFromTransferable(Transferable t, NdDecTableCellCoordinates coords, int pasteMode) throws NdMetaphorModelException;
    NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(NdDecTableCellCoordinates cellCoords);
    String[][] getFilterParamsForLinkedMetaphor(NdDecTableCellCoordinates cellCoords, int linkIndex);
    String getDatatypeofColumn(NdDecTableCellCoordinates coords);
    String getCellDataType(NdDecTableCellCoordinates coords);
    String getColumnName(NdDecTableCellCoordinates coords);
    String getInstanceReference();
    String setCustomTableFilterInstanceInSession(String instanceReference);
    NdCustomTableFilterInfo getCustomTableFilterInstanceInSession();
    NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups(int conditionHeaderRow);
    NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableActionCellGroups();
    NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedConditions(int conditionHeaderRow);
    NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedActions();
    NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(String sourcePath, String property, String selectedItem);
    void updateHeader(NdDecTableCellCoordinates coords, String headerGuid) throws NdMetaphorModelException;
    NdMetaphorRuleInformation getRuleInformation(NdDecTableCellCoordinates coords) throws NdMetaphorModelException;
    void updateRuleId(NdDecTableCellCoordinates coords, String ruleId) throws NdMetaphorModelException;
    boolean instanceHasCellGroups();
    boolean disableInstantiationEvents();
    void enableInstantiationEvents(boolean mode);
    void startEditing();
    void stopEditing();
    String[] getBindingsDisplayName(NdDecTableCellCoordinates coord, boolean selectedTemplate);
}
