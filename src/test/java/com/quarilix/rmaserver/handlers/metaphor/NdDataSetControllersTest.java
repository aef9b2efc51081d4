/*
 * Tests the profiler's CSV upload and data set generation servlets against a decision table open
 * in a view, all over one host started for the class. The shared view holds two tables under
 * different applet ids: dt1 with two columns and two rules, and "empty" with one column and no
 * rules. Uploads report their outcome through the view's custom properties (status, error and the
 * kept data set), which the tests read directly. Generation answers a CSV whose every value comes
 * from the rules of the table, or the error text when the table has none.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;

import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The profiler's data set components as web.xml hosts them, for a decision table open in a view:
 * a CSV upload is bound to the table's columns and kept in the view (an empty file is refused),
 * and a generated data set draws its values from the table's rules.
 */
public class NdDataSetControllersTest {

    /**
     * One folder for the class; the repository and its project live under it.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * The same view serves every test, so an upload replaces the status and error that an earlier
     * upload left in its properties.
     */
    static NdRmaView view;

    @BeforeAll
    static void start() throws Exception {
        // The instance file itself has no table content; its columns and rules are added to the
        // models in memory below.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Risk", "<instance template=\"Decision Table\"></instance>");
        view = riskTable(session);
        // A second model under applet id "empty" in the same view, with one column and no rules,
        // for the "No conditions" case.
        MetaphorDecTableHelper.getTableModelForView(view, "empty").insertColumn(0, "age");
        // Extra servlets are given as class name and URL path pairs, next to the actions servlet.
        host = new NdActionsTestHost(dir, session, NdDataSetImportCSVController.class.getName(), "/rmaDataSetImportCSV",
            NdGenerateDatasetController.class.getName(), "/rmaGenerateDataset");
    }

    /** The decision table Pricing/Risk open in a view, with the rules (age 30, income 1000) and (age 45, income 2500). */
    static NdRmaView riskTable(NdRmaSession session) throws Exception {
        NdRmaView view = NdActionsTestHost.view(session, "dectable", "/Pricing/Risk");
        // The model is looked up by view and applet id, so dt1 and "empty" are kept apart within
        // the one view.
        FilteredTableModel table = MetaphorDecTableHelper.getTableModelForView(view, "dt1");
        table.insertColumn(0, "age");
        table.insertColumn(1, "income");
        String[][] rules = { { "30", "1000" }, { "45", "2500" } };
        // Row 0 holds the column names, so rule r goes to row r + 1: (30, 1000) at row 1 and (45,
        // 2500) at row 2; each value is written at placeholder index 0 of its cell.
        for (int r = 0; r < rules.length; r++) {
            table.insertRow(r + 1);
            for (int c = 0; c < 2; c++) {
                table.setCellFieldValue(new NdDecTableCellCoordinates(r + 1, c), 0, rules[r][c]);
            }
        }
        return view;
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Sends the file as a multipart part named "file" beside the viewId and appletId fields; the
     * answer text is split at its first space into the status code and the body.
     */
    private static String[] upload(String fileContent) throws Exception {
        return host.send("POST", "/rmaDataSetImportCSV", "multipart/form-data; boundary=XyZ", NdActionsTestHost.multipart("XyZ",
            "file", "records.csv", fileContent, "viewId", view.getViewId(), "appletId", "dt1"), null).split(" ", 2);
    }

    @Test
    public void keepsTheDataSetBoundToTheTableColumns() throws Exception {
        // The file's columns are in the reverse of the table's order, and its third record (900,
        // 61) matches no rule.
        String[] answer = upload("income,age\r\n1000,30\r\n2500,45\r\n900,61");
        Hashtable props = view.getViewProperties().getCustomProperties();
        // Status 1 means the data set was kept; on failure the message shows the body and the
        // stored error.
        assertEquals(Integer.valueOf(1), props.get("DataSetImportStatus"), answer[1] + " " + props.get("DataSetImportErr"));
        // The data set is kept under "viewPropertiesDataSetKey||" followed by the applet id.
        ProfileDataSet ds = (ProfileDataSet) props.get("viewPropertiesDataSetKey||dt1");
        // Three records: the header line is not counted.
        assertEquals(3, ds.getRecordCount());
        // the first bound field is the table's first column (age), whatever the file's order
        assertEquals("45", ((com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileRecord) ds.getRecord(1)).getFieldValue(0));
    }

    @Test
    public void refusesAnEmptyFile() throws Exception {
        // An empty file gets a non-200 answer, status -1 and an exception as the stored error.
        String[] answer = upload("");
        Hashtable props = view.getViewProperties().getCustomProperties();
        assertNotEquals("200", answer[0]);
        assertEquals(Integer.valueOf(-1), props.get("DataSetImportStatus"));
        assertEquals("The data set file is empty", ((Exception) props.get("DataSetImportErr")).getMessage());
    }

    @Test
    public void generatesRecordsFromTheValuesOfTheRules() throws Exception {
        // A GET with the view and applet ids; the body is CSV with CRLF line ends.
        String[] answer = host.get("/rmaGenerateDataset?viewId=" + view.getViewId() + "&appletId=dt1");
        String[] lines = answer[1].split("\r\n");
        assertEquals("age,income", lines[0], answer[1]);
        // The header line and 100 records.
        assertEquals(101, lines.length);
        for (int i = 1; i < lines.length; i++) {
            // Each field is checked on its own, so a record may mix values from the two rules, for
            // example 30,2500.
            assertTrue(lines[i].matches("(30|45),(1000|2500)"), lines[i]);
        }
    }

    @Test
    public void answersWithTheErrorForATableWithoutRules() throws Exception {
        // The "empty" table has a column but no rules, so the body is only the error text.
        String[] answer = host.get("/rmaGenerateDataset?viewId=" + view.getViewId() + "&appletId=empty");
        assertEquals("No conditions", answer[1]);
    }
}
