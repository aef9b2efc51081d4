/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;

import java.util.ArrayList;
import java.util.List;

public class NdDecTableExImFormatter {
    /** Separates the values of one cell inside its CSV field (DEFAULT_FORMAT). */
    static final String VALUE_SEPARATOR = ";";

    private final NdDecTableExImFormatInfo formatInfo;
    private final NdDecTableRmaServerModel serverModel;
    private final NdDecTableModel tableModel;

    NdDecTableExImFormatter(NdDecTableExImFormatInfo formatInfo, NdDecTableRmaServerModel serverModel,
        NdDecTableModel tableModel) {
        this.formatInfo = formatInfo;
        this.serverModel = serverModel;
        this.tableModel = tableModel;
    }

    /**
     * The table as rows of CSV fields: first the column names, then one row per rule. In
     * DEFAULT_FORMAT a cell's values share one field; in SPLIT_CELL_FORMAT each value of a
     * multi-valued cell gets its own row below the rule.
     */
    public String[][] exportFromDecTable() throws NdMetaphorModelException {
        int rows = tableModel != null ? tableModel.getRowCount() : serverModel.getRowCount();
        int columns = tableModel != null ? tableModel.getColumnCount() : serverModel.getColumnCount();
        List<String[]> out = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            String[][] values = new String[columns][];
            int depth = 1;
            for (int c = 0; c < columns; c++) {
                values[c] = tableModel != null ? tableModel.getCellInfo(r, c).getRenderingInfo().getValues()
                    : serverModel.getCellValues(new NdDecTableCellCoordinates(r, c), false);
                depth = Math.max(depth, values[c].length);
            }
            if (!isSplit()) {
                String[] line = new String[columns];
                for (int c = 0; c < columns; c++) {
                    line[c] = String.join(VALUE_SEPARATOR, values[c]);
                }
                out.add(line);
            } else {
                for (int d = 0; d < depth; d++) {
                    String[] line = new String[columns];
                    for (int c = 0; c < columns; c++) {
                        line[c] = d < values[c].length ? values[c][d] : "";
                    }
                    out.add(line);
                }
            }
        }
        return out.toArray(new String[0][]);
    }

    /**
     * Reads rows made by exportFromDecTable: the first row names the columns and must have as
     * many fields as the table has columns. Unless the format only appends, the table's rules are
     * removed first and its columns take the CSV's names.
     */
    public void importToDecTable(String[][] data) throws NdMetaphorModelException, NdDecTableExImImportException {
        if (data.length == 0) {
            throw new NdMetaphorModelException("The CSV data holds no header row");
        }
        String[] header = data[0];
        if (getColumnCount() != header.length) {
            throw new NdMetaphorModelException("The CSV data has " + header.length + " columns, the table has "
                + getColumnCount());
        }
        if (!formatInfo.isAppendOnly()) {
            if (getRowCount() > 1) {
                deleteRows(1, getRowCount() - 1);
            }
            for (int c = 0; c < header.length; c++) {
                renameColumn(c, header[c].trim());
            }
        }
        for (int i = 1; i < data.length; i++) {
            int row = getRowCount();
            insertRow(row);
            for (int c = 0; c < header.length && c < data[i].length; c++) {
                String field = data[i][c].trim();
                String[] values = split(field);
                replaceCellValues(new NdDecTableCellCoordinates(row, c), values);
            }
            // a following row with an empty first field continues the rule's cells (SPLIT_CELL_FORMAT)
            while (isSplit() && i + 1 < data.length && data[i + 1].length > 0 && data[i + 1][0].trim().isEmpty()) {
                i++;
                for (int c = 0; c < header.length && c < data[i].length; c++) {
                    if (!data[i][c].trim().isEmpty()) {
                        NdDecTableCellCoordinates at = new NdDecTableCellCoordinates(row, c);
                        String[] old = getCellValues(at);
                        String[] values = java.util.Arrays.copyOf(old, old.length + 1);
                        values[old.length] = data[i][c].trim();
                        replaceCellValues(at, values);
                    }
                }
            }
        }
    }

    private boolean isSplit() {
        return "SPLIT_CELL_FORMAT".equals(formatInfo.getExImFormatType());
    }

    private String[] split(String field) {
        if (isSplit()) {
            return new String[] { field };
        }
        String[] parts = field.split(VALUE_SEPARATOR, -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private int getRowCount() throws NdMetaphorModelException {
        return tableModel != null ? tableModel.getRowCount() : serverModel.getRowCount();
    }

    private int getColumnCount() throws NdMetaphorModelException {
        return tableModel != null ? tableModel.getColumnCount() : serverModel.getColumnCount();
    }

    private void deleteRows(int row, int count) throws NdMetaphorModelException {
        if (tableModel != null) {
            tableModel.deleteRows(row, count);
        } else {
            serverModel.deleteRows(row, count);
        }
    }


    private void renameColumn(int column, String name) throws NdMetaphorModelException {
        NdDecTableCellCoordinates at = new NdDecTableCellCoordinates(0, column);
        if (tableModel != null) {
            tableModel.updateHeader(at, name);
        } else {
            serverModel.updateHeader(at, name);
        }
    }

    private void insertRow(int row) throws NdMetaphorModelException {
        if (tableModel != null) {
            tableModel.insertRow(row);
        } else {
            serverModel.insertRow(row);
        }
    }

    private String[] getCellValues(NdDecTableCellCoordinates at) throws NdMetaphorModelException {
        return tableModel != null ? tableModel.getCellInfo(at.getRow(), at.getColumn()).getRenderingInfo().getValues()
            : serverModel.getCellValues(at, false);
    }

    private void replaceCellValues(NdDecTableCellCoordinates at, String[] values) throws NdMetaphorModelException {
        if (tableModel != null) {
            tableModel.replaceCellValuesForValueList(at, values, null);
        } else {
            serverModel.replaceCellValuesForValueList(at, values, null);
        }
    }
}
