package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImCSVTarget;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatInfo;
import com.quarilix.template.metaphor.hmi.MetaphorInstanceLoader;

import org.junit.jupiter.api.Test;

/**
 * The decision table as the editor's handler builds it: a FilteredMetaphorModel over the base
 * model of the applet's instance. Columns are added, a CSV is imported, a cell edited, rows added
 * and deleted, and the table exported again.
 */
public class FilteredMetaphorModelTest {

    /**
     * Loads the applet's instance from the session and wraps the base model in the filter. Two
     * calls with the same session and applet see the same stored instance, which the reopen check
     * relies on.
     */
    private static FilteredMetaphorModel openTable(NdRmaSession session, String appletId) throws Exception {
        NdDecTableRmaServerModel base = NdDecTableModelFactory.createDecTableRmaServerModel(session);
        NdDecTableModelFactory.setDecTableInstance(base, new MetaphorInstanceLoader().getInstantiationElement(session,
            appletId, "com.quarilix.application.decTableInstance:"));
        return new FilteredMetaphorModel(base);
    }

    @Test
    public void editsRowsAndCellsAndExportsWhatWasImported() throws Exception {
        NdRmaSession session = new NdRmaSession();
        FilteredMetaphorModel table = openTable(session, "applet1");
        // Columns go in before the import: importToDecTable refuses CSV data whose column count
        // differs from the table's.
        table.insertColumn(0, "age");
        table.insertColumn(1, "risk");

        NdDecTableExImFormatInfo format = new NdDecTableExImFormatInfo();
        format.setExImFormatAttributes();
        NdDecTableExImCSVTarget target = new NdDecTableExImCSVTarget(null, null, format, table, null, null);
        // The header line counts as a row, and the quoted field keeps its semicolon inside one
        // value.
        String[][] csv = target.getTableDataFromFile("age,risk\r\n18,low\r\n65,\"high;very high\"\r\n");
        target.importSanityCheck(csv, false);
        format.getFormatter(table.getServerModel()).importToDecTable(csv);
        // Filters are cleared so getRowCount counts every row: the column-name row plus the two
        // imported rules gives 3.
        table.clearFilters();
        assertEquals(3, table.getRowCount());

        // edit a cell, add a rule after the first one, delete the last rule
        table.setCellFieldValue(new NdDecTableCellCoordinates(1, 1), 0, "medium");
        // Row 0 holds the column names. The new rule lands at row 2, so the 65 rule moves to row 3
        // and the delete below removes it, leaving (18, medium) and (40, empty).
        table.insertRow(2);
        table.setCellFieldValue(new NdDecTableCellCoordinates(2, 0), 0, "40");
        table.deleteRows(3, 1);

        // the model reopened for the same applet in the same session shows the edits
        FilteredMetaphorModel reopened = openTable(session, "applet1");
        assertEquals(3, reopened.getRowCount());
        // The empty risk of the new rule exports as an empty field; every line, the last included,
        // ends in CRLF.
        assertEquals("age,risk\r\n18,medium\r\n40,\r\n",
            NdDecTableExImCSVTarget.string2DArrayToCSV(format.getFormatter(reopened).exportFromDecTable(), ","));
        assertArrayEquals(new String[] { "age", "risk" }, reopened.getColumnNames());
    }

    @Test
    public void refusesACsvWhoseColumnsDoNotMatchTheTable() throws Exception {
        FilteredMetaphorModel table = openTable(new NdRmaSession(), "applet2");
        table.insertColumn(0, "age");
        NdDecTableExImFormatInfo format = new NdDecTableExImFormatInfo();
        format.setExImFormatAttributes();
        String[][] csv = { { "age", "risk" }, { "18", "low" } };
        NdMetaphorModelException e = assertThrows(NdMetaphorModelException.class,
            () -> format.getFormatter(table.getServerModel()).importToDecTable(csv));
        // The message gives the CSV's column count first, then the table's.
        assertEquals("The CSV data has 2 columns, the table has 1", e.getMessage());
    }

    @Test
    public void readsTheCellsUpToTheLastRowOfTheTable() throws Exception {
        FilteredMetaphorModel table = openTable(new NdRmaSession(), "applet3");
        table.insertColumn(0, "age");
        table.insertColumn(1, "risk");
        // Two empty rules at rows 1 and 2, under the column-name row.
        table.insertRow(1);
        table.insertRow(2);
        table.setCellFieldValue(new NdDecTableCellCoordinates(2, 0), 0, "65");
        // a page asked from the first rule for more rows than there are gets every rule left
        NdCellInfoWrapper[][] cells = table.getCellsInRange(1, 10, 0, 2);
        // Two rows of two cells: table rows 1 and 2, columns 0 and 1.
        assertEquals(2, cells.length);
        assertEquals(2, cells[1].length);
    }
}
