/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel, which is not available to this build.
 * A plain stand-in: it keeps the decision table as a grid in memory (row 0 holds the column
 * names, each further row is one rule; each cell holds a list of values) and gives back what
 * callers stored. The grid is read from the decision table instance it is bound to and written
 * back into it after each change (after stopEditing for changes made between startEditing and
 * stopEditing), so an instance read from a file keeps its table in the file when the file is saved.
 * In the instance (and so in the instance file) the table is one "table" element: its first "row"
 * holds the column names, each further "row" is a rule; a "cell" holds its one value as its text,
 * or one "value" element for each of several values:
 *   <instance template="Decision Table"><table>
 *     <row><cell>age</cell><cell>risk</cell></row>
 *     <row><cell>65</cell><cell><value>high</value><value>very high</value></cell></row>
 *   </table></instance>
 * Column types are "string" and rule ids are numbered on reading. It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.rma.NdRmaView;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorRuleInformation;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NdDecTableRmaServerModel extends com.quarilix.template.metaphor.NdMetaphorInstanceModel implements NdDecTableModel {

    /** One property expression of a cell: its text, its type and whether it is a constant. */
    public interface PropertyExpressionDescriptor {
        boolean isConstant();

        String getPropertyType();

        String getPropertyExpression();
    }

    /** The SRL text of a cell with the property expressions it uses. */
    public interface CellSrlDescriptor {
        String getSrl();

        PropertyExpressionDescriptor[] getPropertyDescriptors();
    }

    /** The table contents: column names and types, and per rule its id and cell values. */
    static final class Table {
        final List<String> columnNames = new ArrayList<>();
        final List<String> columnTypes = new ArrayList<>();
        final List<List<String[]>> rows = new ArrayList<>();
        final List<String> ruleIds = new ArrayList<>();
        final List<List<String>> templates = new ArrayList<>();
        int nextRuleId = 1;
    }

    private static final DataFlavor CELLS_FLAVOR = new DataFlavor(String[][][].class, "decision table cells");

    private Table table = new Table();
    private NdInstantiationElement instance;
    private String metaphorName;
    private boolean readOnly;
    private boolean editing;
    private boolean instantiationEventsEnabled = true;
    private NdRmaView modifiedView;
    private NdCustomTableFilterInfo customTableFilterInstanceInSession;
    private final NdDecTableOptionalAxesInfo optionalAxesInfo = new NdDecTableOptionalAxesInfo();

    void setTable(Table table, NdInstantiationElement instance) {
        this.table = table;
        this.instance = instance;
    }

    /** The table the instance holds (see above); an instance without one holds an empty table. */
    static Table read(NdInstantiationElement instance) {
        Table table = new Table();
        NdInstantiationElement element = instance == null ? null : instance.lookup("table");
        NdInstantiationElement[] rows = element == null ? new NdInstantiationElement[0] : element.getElements();
        for (int r = 0; r < rows.length; r++) {
            NdInstantiationElement[] cells = rows[r].getElements();
            if (r == 0) {
                for (NdInstantiationElement cell : cells) {
                    table.columnNames.add(String.join(" ", values(cell)));
                    table.columnTypes.add("string");
                }
                continue;
            }
            List<String[]> values = new ArrayList<>();
            List<String> templates = new ArrayList<>();
            for (int c = 0; c < table.columnNames.size(); c++) {
                values.add(c < cells.length ? values(cells[c]) : new String[] { "" });
                templates.add(null);
            }
            table.rows.add(values);
            table.templates.add(templates);
            table.ruleIds.add("Rule" + table.nextRuleId++);
        }
        return table;
    }

    private static String[] values(NdInstantiationElement cell) {
        if (cell.isValued()) {
            String value = ((com.quarilix.template.engine.NdValuedInstance) cell).getValue();
            return new String[] { value == null ? "" : value };
        }
        NdInstantiationElement[] elements = cell.getElements();
        String[] values = new String[elements.length];
        for (int i = 0; i < values.length; i++) {
            String value = elements[i].isValued() ? ((com.quarilix.template.engine.NdValuedInstance) elements[i]).getValue() : null;
            values[i] = value == null ? "" : value;
        }
        return values;
    }

    /** Writes the table into the instance as its "table" element (see above), unless an edit is going on. */
    private void store() {
        if (editing || instance == null) {
            return;
        }
        NdInstantiationElement old = instance.lookup("table");
        if (old == null && table.columnNames.isEmpty() && table.rows.isEmpty()) {
            return;
        }
        NdInstantiationElement element = new com.quarilix.template.engine.NdStructuredInstance("table");
        List<String[]> header = new ArrayList<>();
        for (String name : table.columnNames) {
            header.add(new String[] { name });
        }
        storeRow(element, header);
        for (List<String[]> cells : table.rows) {
            storeRow(element, cells);
        }
        if (old != null && old.getParent() == instance) {
            instance.replaceElement(old, element);
        } else {
            instance.addChild(element);
        }
    }

    private static void storeRow(NdInstantiationElement table, List<String[]> cells) {
        NdInstantiationElement row = table.addChild(new com.quarilix.template.engine.NdStructuredInstance("row"));
        for (String[] values : cells) {
            if (values.length == 1) {
                row.addChild(new com.quarilix.template.engine.NdValuedInstance("cell")).setValue(values[0]);
            } else {
                NdInstantiationElement cell = row.addChild(new com.quarilix.template.engine.NdStructuredInstance("cell"));
                for (String value : values) {
                    cell.addChild(new com.quarilix.template.engine.NdValuedInstance("value")).setValue(value);
                }
            }
        }
    }

    // ---------------------------------------------------------------- shape

    public NdDecTableInfo getTableInfo() {
        return new NdDecTableInfo(1, 1, 0, table.columnNames.size(), table.columnNames.size());
    }

    /** Header row plus one row per rule. */
    public int getRowCount() {
        return 1 + table.rows.size();
    }

    public int getColumnCount() {
        return table.columnNames.size();
    }

    public int getCaseCount() {
        return table.rows.size();
    }

    // ---------------------------------------------------------------- cells

    public NdDecTableCellInfo getCellInfo(int row, int column) {
        if (row == 0) {
            String name = table.columnNames.get(column);
            NdRangeTableCellRenderingInfo rendering = new NdRangeTableCellRenderingInfo(new String[] { name }, name,
                !readOnly, true);
            return new NdDecTableCellInfo(rendering, new NdRangeTableCellEditingInfo(new String[] { table.columnTypes.get(column) }),
                new NdRangeTableCellTemplatesInfo(new String[0], null));
        }
        String[] values = cell(row, column);
        NdRangeTableCellRenderingInfo rendering = new NdRangeTableCellRenderingInfo(values.clone(),
            String.join(" ", values), !readOnly, false);
        String type = table.columnTypes.get(column);
        String[] validation = new String[values.length];
        Arrays.fill(validation, type);
        String template = table.templates.get(row - 1).get(column);
        return new NdDecTableCellInfo(rendering, new NdRangeTableCellEditingInfo(validation),
            new NdRangeTableCellTemplatesInfo(template == null ? new String[0] : new String[] { template }, template));
    }

    public NdDecTableCellInfo getReadOnlyCellInfo(int row, int column) {
        return getCellInfo(row, column);
    }

    /** The cells of a block, row by row. */
    public NdDecTableCellInfo[] getCellsInfo(int firstRow, int rowCount, int firstColumn, int columnCount) {
        NdDecTableCellInfo[] result = new NdDecTableCellInfo[rowCount * columnCount];
        int k = 0;
        for (int r = firstRow; r < firstRow + rowCount; r++) {
            for (int c = firstColumn; c < firstColumn + columnCount; c++) {
                result[k++] = getCellInfo(r, c);
            }
        }
        return result;
    }

    public String[] getCellValues(NdDecTableCellCoordinates coords, boolean display) {
        if (coords.getRow() == 0) {
            return new String[] { table.columnNames.get(coords.getColumn()) };
        }
        return cell(coords.getRow(), coords.getColumn()).clone();
    }

    public void setCellFieldValue(NdDecTableCellCoordinates coords, int fieldIndex, String value)
        throws NdMetaphorModelException {
        checkWritable();
        if (coords.getRow() == 0) {
            table.columnNames.set(coords.getColumn(), value);
            store();
            return;
        }
        String[] values = cell(coords.getRow(), coords.getColumn());
        if (fieldIndex >= values.length) {
            values = Arrays.copyOf(values, fieldIndex + 1);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    values[i] = "";
                }
            }
        }
        values[fieldIndex] = value == null ? "" : value;
        setCell(coords.getRow(), coords.getColumn(), values);
    }

    public void replaceCellValuesForValueList(NdDecTableCellCoordinates coords, String[] values, String[] displayValues)
        throws NdMetaphorModelException {
        checkWritable();
        setCell(coords.getRow(), coords.getColumn(), values == null ? new String[0] : values.clone());
    }

    /** Moves one value of the cell's value list a place up (towards the start) or down. */
    public void positionCellValueForValueList(NdDecTableCellCoordinates coords, int placeHolder, int index, boolean up)
        throws NdMetaphorModelException {
        checkWritable();
        String[] values = cell(coords.getRow(), coords.getColumn());
        int other = up ? index - 1 : index + 1;
        if (index < 0 || index >= values.length || other < 0 || other >= values.length) {
            throw new NdMetaphorModelException("Value " + index + " cannot move " + (up ? "up" : "down"));
        }
        String v = values[index];
        values[index] = values[other];
        values[other] = v;
        store();
    }

    public void deleteCellValueForValueList(NdDecTableCellCoordinates coords, int placeHolder, int index)
        throws NdMetaphorModelException {
        checkWritable();
        List<String> values = new ArrayList<>(Arrays.asList(cell(coords.getRow(), coords.getColumn())));
        if (index < 0 || index >= values.size()) {
            throw new NdMetaphorModelException("No value " + index + " in cell " + coords);
        }
        values.remove(index);
        setCell(coords.getRow(), coords.getColumn(), values.toArray(new String[0]));
    }

    public void selectCellTemplate(NdDecTableCellCoordinates coords, String templateDisplayName)
        throws NdMetaphorModelException {
        checkWritable();
        checkRuleRow(coords.getRow());
        table.templates.get(coords.getRow() - 1).set(coords.getColumn(), templateDisplayName);
    }

    public void updateHeader(NdDecTableCellCoordinates coords, String header) throws NdMetaphorModelException {
        checkWritable();
        table.columnNames.set(coords.getColumn(), header);
        store();
    }

    public String getColumnName(NdDecTableCellCoordinates coords) {
        return table.columnNames.get(coords.getColumn());
    }

    public String getDatatypeofColumn(NdDecTableCellCoordinates coords) {
        return table.columnTypes.get(coords.getColumn());
    }

    public String getCellDataType(NdDecTableCellCoordinates coords) {
        return table.columnTypes.get(coords.getColumn());
    }

    public String[] getBindingsDisplayName(NdDecTableCellCoordinates coords, boolean qualified) {
        return new String[] { table.columnNames.get(coords.getColumn()) };
    }

    /** The cell as SRL: its values compared with the column's property. */
    public CellSrlDescriptor getCellSrlFormat(NdDecTableCellCoordinates coords) {
        final String property = table.columnNames.get(coords.getColumn());
        final String type = table.columnTypes.get(coords.getColumn());
        final String[] values = cell(coords.getRow(), coords.getColumn());
        final StringBuilder srl = new StringBuilder();
        for (String v : values) {
            if (v.trim().isEmpty()) {
                continue;
            }
            if (srl.length() > 0) {
                srl.append(" or ");
            }
            srl.append(property).append(" = ").append("string".equals(type) ? "\"" + v + "\"" : v);
        }
        final PropertyExpressionDescriptor descriptor = new PropertyExpressionDescriptor() {
            @Override
            public boolean isConstant() {
                return false;
            }

            @Override
            public String getPropertyType() {
                return type;
            }

            @Override
            public String getPropertyExpression() {
                return property;
            }
        };
        return new CellSrlDescriptor() {
            @Override
            public String getSrl() {
                return srl.length() == 0 ? "true" : srl.toString();
            }

            @Override
            public PropertyExpressionDescriptor[] getPropertyDescriptors() {
                return new PropertyExpressionDescriptor[] { descriptor };
            }
        };
    }

    // ---------------------------------------------------------------- rows and columns

    public void insertRow(int row) throws NdMetaphorModelException {
        insertRow(row, "");
    }

    /** Inserts a rule at model row {@code row} (1 is the first rule) whose cells hold defaultVal. */
    public void insertRow(int row, String defaultVal) throws NdMetaphorModelException {
        checkWritable();
        int index = Math.max(0, Math.min(row - 1, table.rows.size()));
        List<String[]> cells = new ArrayList<>();
        List<String> templates = new ArrayList<>();
        for (int c = 0; c < table.columnNames.size(); c++) {
            cells.add(new String[] { defaultVal == null ? "" : defaultVal });
            templates.add(null);
        }
        table.rows.add(index, cells);
        table.templates.add(index, templates);
        table.ruleIds.add(index, "Rule" + table.nextRuleId++);
        store();
    }

    /** Inserts a rule whose first cells hold the two condition values and whose last cell holds the action. */
    public void insertRow(int row, String conditionValue1, String conditionValue2, String action)
        throws NdMetaphorModelException {
        insertRow(row);
        List<String[]> cells = table.rows.get(Math.max(0, Math.min(row - 1, table.rows.size() - 1)));
        String[] given = { conditionValue1, conditionValue2 };
        for (int c = 0; c < given.length && c < cells.size() - 1; c++) {
            if (given[c] != null) {
                cells.set(c, new String[] { given[c] });
            }
        }
        if (action != null && !cells.isEmpty()) {
            cells.set(cells.size() - 1, new String[] { action });
        }
        store();
    }

    public void insertColumn(int column) throws NdMetaphorModelException {
        insertColumn(column, "Column" + (table.columnNames.size() + 1));
    }

    /** Inserts a column named {@code name} of type string; existing rules get an empty cell. */
    public void insertColumn(int column, String name) throws NdMetaphorModelException {
        insertColumn(column, name, "string");
    }

    public void insertColumn(int column, String name, String type, String defaultValue) throws NdMetaphorModelException {
        insertColumn(column, name, type == null ? "string" : type);
        if (defaultValue != null && !defaultValue.isEmpty()) {
            int index = Math.max(0, Math.min(column, table.columnNames.size() - 1));
            for (List<String[]> cells : table.rows) {
                cells.set(index, new String[] { defaultValue });
            }
        }
        store();
    }

    private void insertColumn(int column, String name, String type) throws NdMetaphorModelException {
        checkWritable();
        int index = Math.max(0, Math.min(column, table.columnNames.size()));
        table.columnNames.add(index, name);
        table.columnTypes.add(index, type);
        for (List<String[]> cells : table.rows) {
            cells.add(index, new String[] { "" });
        }
        for (List<String> templates : table.templates) {
            templates.add(index, null);
        }
        store();
    }

    /** Deletes {@code count} rules starting at model row {@code row}. */
    public void deleteRows(int row, int count) throws NdMetaphorModelException {
        checkWritable();
        for (int i = 0; i < count; i++) {
            checkRuleRow(row);
            table.rows.remove(row - 1);
            table.templates.remove(row - 1);
            table.ruleIds.remove(row - 1);
        }
        store();
    }

    public void deleteColumns(int column, int count) throws NdMetaphorModelException {
        checkWritable();
        for (int i = 0; i < count; i++) {
            if (column < 0 || column >= table.columnNames.size()) {
                throw new NdMetaphorModelException("No column " + column);
            }
            table.columnNames.remove(column);
            table.columnTypes.remove(column);
            for (List<String[]> cells : table.rows) {
                cells.remove(column);
            }
            for (List<String> templates : table.templates) {
                templates.remove(column);
            }
        }
        store();
    }

    public void moveRowsUp(int row, int rows) throws NdMetaphorModelException {
        checkWritable();
        checkRuleRow(row - 1);
        for (int i = 0; i < rows; i++) {
            swapRules(row - 1 + i - 1, row - 1 + i);
        }
    }

    public void moveRowsDown(int row, int rows) throws NdMetaphorModelException {
        checkWritable();
        checkRuleRow(row + rows);
        for (int i = rows - 1; i >= 0; i--) {
            swapRules(row - 1 + i, row + i);
        }
    }

    public void moveColumnsLeft(int column, int columns) throws NdMetaphorModelException {
        checkWritable();
        if (column < 1) {
            throw new NdMetaphorModelException("Column " + column + " cannot move left");
        }
        for (int i = 0; i < columns; i++) {
            swapColumns(column + i - 1, column + i);
        }
    }

    public void moveColumnsRight(int column, int columns) throws NdMetaphorModelException {
        checkWritable();
        if (column + columns >= table.columnNames.size()) {
            throw new NdMetaphorModelException("Column " + column + " cannot move right");
        }
        for (int i = columns - 1; i >= 0; i--) {
            swapColumns(column + i, column + i + 1);
        }
    }

    // ---------------------------------------------------------------- clipboard

    public int getTransferableRowCount(Transferable t) {
        String[][][] cells = cells(t);
        return cells == null ? 0 : cells.length;
    }

    public int getTransferableColumnCount(Transferable t) {
        String[][][] cells = cells(t);
        return cells == null || cells.length == 0 ? 0 : cells[0].length;
    }

    public Transferable copyCellsToTransferable(NdDecTableCellRange range) {
        NdDecTableCellCoordinates o = range.getOrigin();
        final String[][][] block = new String[range.getYExtent()][range.getXExtent()][];
        for (int r = 0; r < block.length; r++) {
            for (int c = 0; c < block[r].length; c++) {
                block[r][c] = getCellValues(new NdDecTableCellCoordinates(o.getRow() + r, o.getColumn() + c), false);
            }
        }
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { CELLS_FLAVOR };
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return CELLS_FLAVOR.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return block;
            }
        };
    }

    /** Copies the block, then empties its cells. */
    public Transferable cutCellsToTransferable(NdDecTableCellRange range) throws NdMetaphorModelException {
        Transferable t = copyCellsToTransferable(range);
        for (NdDecTableCellCoordinates c : range.getAllCoordinates()) {
            if (c.getRow() > 0) {
                replaceCellValuesForValueList(c, new String[] { "" }, null);
            }
        }
        return t;
    }

    public boolean canPasteCellsFromTransferable(Transferable t, NdDecTableCellCoordinates coords, int pasteType) {
        String[][][] cells = cells(t);
        return cells != null && !readOnly && coords.getRow() >= 1
            && coords.getRow() + cells.length <= getRowCount()
            && (cells.length == 0 || coords.getColumn() + cells[0].length <= getColumnCount());
    }

    public boolean pasteCellsFromTransferable(Transferable t, NdDecTableCellCoordinates coords, int pasteType)
        throws NdMetaphorModelException {
        if (!canPasteCellsFromTransferable(t, coords, pasteType)) {
            return false;
        }
        String[][][] cells = cells(t);
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                setCell(coords.getRow() + r, coords.getColumn() + c, cells[r][c].clone());
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- rules

    public NdMetaphorRuleInformation getRuleInformation(NdDecTableCellCoordinates coords) throws NdMetaphorModelException {
        checkRuleRow(coords.getRow());
        return new NdMetaphorRuleInformation(table.ruleIds.get(coords.getRow() - 1));
    }

    public void updateRuleId(NdDecTableCellCoordinates coords, String ruleId) throws NdMetaphorModelException {
        checkWritable();
        checkRuleRow(coords.getRow());
        table.ruleIds.set(coords.getRow() - 1, ruleId);
    }

    // ---------------------------------------------------------------- metaphor

    public NdMetaphorInstanceLinkInfo[] getInstantiationPathsFromCell(NdDecTableCellCoordinates coords) {
        return new NdMetaphorInstanceLinkInfo[0];
    }

    public String[][] getFilterParamsForLinkedMetaphor(NdDecTableCellCoordinates coords, int index) {
        return new String[0][];
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableConditionCellGroups(int conditionHeaderRow) {
        return new NdMetaphorEntityPickerCellGroupNodeDescriptor[0];
    }

    public NdMetaphorEntityPickerCellGroupNodeDescriptor[] getConfigurableActionCellGroups() {
        return new NdMetaphorEntityPickerCellGroupNodeDescriptor[0];
    }

    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedConditions(int conditionHeaderRow) {
        return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
    }

    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getSelectedActions() {
        return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
    }

    public NdMetaphorEntityPickerPropertyNodeDescriptor[] getCellGroupItems(String sourcePath, String property,
        String selectedItem) {
        return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
    }

    public boolean instanceHasCellGroups() {
        return !table.columnNames.isEmpty();
    }

    /** Turns instantiation events off and tells whether they were on. */
    public boolean disableInstantiationEvents() {
        boolean was = instantiationEventsEnabled;
        instantiationEventsEnabled = false;
        return was;
    }

    public void enableInstantiationEvents(boolean enable) {
        instantiationEventsEnabled = enable;
    }

    public String getInstanceReference() {
        return instance == null ? null : instance.getUidPath();
    }

    public String setCustomTableFilterInstanceInSession(String instanceReference) {
        customTableFilterInstanceInSession = new NdCustomTableFilterInfo(instanceReference);
        return instanceReference;
    }

    public NdCustomTableFilterInfo getCustomTableFilterInstanceInSession() {
        return customTableFilterInstanceInSession;
    }

    public NdDecTableOptionalAxesInfo getOptionalAxesInfo() {
        return optionalAxesInfo;
    }

    public boolean isDynamicMetaphorEnabled() {
        return true;
    }

    /** The name set on the model, else the name of the decision table instance it is bound to. */
    public String getMetaphorName() {
        return metaphorName != null || instance == null ? metaphorName : instance.getDisplayName();
    }

    public void setMetaphorName(String metaphorName) {
        this.metaphorName = metaphorName;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setModified(NdRmaView view) {
        this.modifiedView = view;
    }

    public void startEditing() {
        editing = true;
    }

    /** Ends an edit: the table is written into the instance. */
    public void stopEditing() {
        editing = false;
        store();
    }

    public void dispose() {
        table = new Table();
        instance = null;
    }

    // ---------------------------------------------------------------- helpers

    private String[] cell(int row, int column) {
        checkRuleRowUnchecked(row);
        return table.rows.get(row - 1).get(column);
    }

    private void setCell(int row, int column, String[] values) throws NdMetaphorModelException {
        checkRuleRow(row);
        table.rows.get(row - 1).set(column, values);
        store();
    }

    private void checkRuleRowUnchecked(int row) {
        if (row < 1 || row > table.rows.size()) {
            throw new IndexOutOfBoundsException("No rule in row " + row);
        }
    }

    private void checkRuleRow(int row) throws NdMetaphorModelException {
        if (row < 1 || row > table.rows.size()) {
            throw new NdMetaphorModelException("No rule in row " + row);
        }
    }

    private void checkWritable() throws NdMetaphorModelException {
        if (readOnly) {
            throw new NdMetaphorModelException("The decision table is read-only");
        }
    }

    private void swapRules(int a, int b) throws NdMetaphorModelException {
        if (a < 0 || b < 0 || a >= table.rows.size() || b >= table.rows.size()) {
            throw new NdMetaphorModelException("Rule " + (a + 1) + " cannot move");
        }
        java.util.Collections.swap(table.rows, a, b);
        java.util.Collections.swap(table.templates, a, b);
        java.util.Collections.swap(table.ruleIds, a, b);
        store();
    }

    private void swapColumns(int a, int b) {
        java.util.Collections.swap(table.columnNames, a, b);
        java.util.Collections.swap(table.columnTypes, a, b);
        for (List<String[]> cells : table.rows) {
            java.util.Collections.swap(cells, a, b);
        }
        for (List<String> templates : table.templates) {
            java.util.Collections.swap(templates, a, b);
        }
        store();
    }

    private static String[][][] cells(Transferable t) {
        try {
            return t != null && t.isDataFlavorSupported(CELLS_FLAVOR) ? (String[][][]) t.getTransferData(CELLS_FLAVOR) : null;
        } catch (UnsupportedFlavorException | java.io.IOException e) {
            return null;
        }
    }
}
