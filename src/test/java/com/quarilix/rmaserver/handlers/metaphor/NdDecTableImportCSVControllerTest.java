/*
 * Hosts the CSV import and export controllers under two paths in one shared host. The host runs
 * over a Pricing project with an empty decision table, to which setup adds the columns "customer"
 * and "discount". importCsv uploads a multipart form and polls the "ImportTask" custom property of
 * the view until its status leaves 0. A status of 1 means success and -1 an error with a message.
 * All tests use the same view and table, and each import replaces its rules.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The decision table CSV import and export, through the components as web.xml hosts them: the
 * upload replaces the rules of the table open in the view, the import task the view keeps reports
 * the outcome, and the export gives the rules back as a zip of a .properties and a .csv file.
 */
public class NdDecTableImportCSVControllerTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static NdRmaView view;

    @BeforeAll
    static void start() throws Exception {
        // One instance holding an empty decision table.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Discounts", "<instance template=\"Decision Table\"></instance>");
        view = NdActionsTestHost.view(session, "dectable", "/Pricing/Discounts");
        // The table of applet "dt1" in the view; its two columns match the CSV header
        // "customer,discount".
        FilteredTableModel table = MetaphorDecTableHelper.getTableModelForView(view, "dt1");
        table.insertColumn(0, "customer");
        table.insertColumn(1, "discount");
        // Extra arguments are class name and path pairs for the hosted controllers.
        host = new NdActionsTestHost(dir, session, NdDecTableImportCSVController.class.getName(), "/rmaDecTableImportCSV",
            NdDecTableExImCSVController.class.getName(), "/rmaDecTableExImCSV");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /** Uploads the file and waits for the import task to end; gives its status and error message. */
    private static Object[] importCsv(String content) throws Exception {
        // The boundary "Bnd" must match in the content type and in the built body; REPLACE makes
        // each upload overwrite the earlier rules.
        host.send("POST", "/rmaDecTableImportCSV", "multipart/form-data; boundary=Bnd", NdActionsTestHost.multipart("Bnd", "file",
            "rules.csv", content, "viewId", view.getViewId(), "appletId", "dt1", "imp_datafile_format", "DEFAULT",
            "imp_additional_options", "REPLACE"));
        NdDecTableImportCSVController.ImportTask task = null;
        // Up to 200 polls of 25 ms, about 5 seconds; the loop treats status 0 as still running.
        for (int i = 0; i < 200; i++) {
            task = (NdDecTableImportCSVController.ImportTask) view.getViewProperties().getCustomProperties().get("ImportTask");
            if (task != null && task.getStatus() != 0) {
                break;
            }
            Thread.sleep(25);
        }
        return new Object[] { task.getStatus(), task.getErrorMessage() };
    }

    @Test
    public void replacesTheRulesOfTheTable() throws Exception {
        // A header and two data lines. The assertions expect 3 rows, with gold at row 1 and silver
        // at row 2.
        Object[] outcome = importCsv("customer,discount\r\ngold,10\r\nsilver,5\r\n");
        assertEquals(1, outcome[0], String.valueOf(outcome[1]));
        FilteredTableModel table = MetaphorDecTableHelper.getTableModelForView(view, "dt1");
        assertEquals(3, table.getRowCount());
        assertEquals("silver", table.getCellInfo(2, 0).getRenderingInfo().getText());
        assertEquals("10", table.getCellInfo(1, 1).getRenderingInfo().getText());
    }

    @Test
    public void importsTheCellsWithoutTheirMarkup() throws Exception {
        // The cell "<b>gold</b>" must be stored as the bare text "gold".
        assertEquals(1, importCsv("customer,discount\r\n<b>gold</b>,10\r\n")[0]);
        assertEquals("gold", MetaphorDecTableHelper.getTableModelForView(view, "dt1").getCellInfo(1, 0).getRenderingInfo().getText());
    }

    @Test
    public void exportsTheImportedRules() throws Exception {
        // The cell "5;7" must survive the round trip unchanged.
        importCsv("customer,discount\r\ngold,10\r\nsilver,5;7\r\n");
        Object[] answer = host.exchange("GET", "/rmaDecTableExImCSV?decTableImExp=EXPORT&exportFormat=DEFAULT"
            + "&exportComments=monthly&appletId=dt1&viewId=" + view.getViewId(), null, null, null);
        String csv = null;
        String properties = null;
        // The .csv entry goes to csv; any other entry is taken as the properties file.
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream((byte[]) answer[1]))) {
            for (java.util.zip.ZipEntry e; (e = zip.getNextEntry()) != null;) {
                String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                if (e.getName().endsWith(".csv")) {
                    csv = text;
                } else {
                    properties = text;
                }
            }
        }
        // The export must reproduce the imported text exactly, CRLF line ends included.
        assertEquals("customer,discount\r\ngold,10\r\nsilver,5;7\r\n", csv);
        // The exportComments parameter must appear as a comments entry.
        assertTrue(properties.contains("comments=monthly"), properties);
    }

    @Test
    public void reportsAnEmptyFile() throws Exception {
        // An empty upload ends with status -1 and this message.
        Object[] outcome = importCsv("");
        assertEquals(-1, outcome[0]);
        assertEquals("CSV import: The CSV file is empty", outcome[1]);
    }
}
