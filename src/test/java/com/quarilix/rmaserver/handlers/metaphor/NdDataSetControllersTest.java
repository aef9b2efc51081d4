package com.quarilix.rmaserver.handlers.metaphor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

    @TempDir
    static Path dir;

    static NdComponentTestHost host;
    static NdRmaView view;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        Files.write(new File(root, "Pricing/Risk").toPath(),
            "<instance template=\"Decision Table\"></instance>".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        view = new NdRmaViewImpl(session, "dectable");
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation("/Pricing/Risk")));
        session.openView(view);

        FilteredTableModel table = MetaphorDecTableHelper.getTableModelForView(view, "dt1");
        table.insertColumn(0, "age");
        table.insertColumn(1, "income");
        table.insertRow(1);
        table.setCellFieldValue(new NdDecTableCellCoordinates(1, 0), 0, "30");
        table.setCellFieldValue(new NdDecTableCellCoordinates(1, 1), 0, "1000");
        table.insertRow(2);
        table.setCellFieldValue(new NdDecTableCellCoordinates(2, 0), 0, "45");
        table.setCellFieldValue(new NdDecTableCellCoordinates(2, 1), 0, "2500");
        MetaphorDecTableHelper.getTableModelForView(view, "empty").insertColumn(0, "age");
        host = new NdComponentTestHost(dir, session, NdDataSetImportCSVController.class.getName(), "/rmaDataSetImportCSV",
            NdGenerateDatasetController.class.getName(), "/rmaGenerateDataset");
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    private static String[] upload(String fileContent) throws Exception {
        return host.send("/rmaDataSetImportCSV", null, NdComponentTestHost.multipart("XyZ", "records.csv", fileContent,
            "viewId", view.getViewId(), "appletId", "dt1"), "multipart/form-data; boundary=XyZ");
    }

    @Test
    public void keepsTheDataSetBoundToTheTableColumns() throws Exception {
        String[] answer = upload("income,age\r\n1000,30\r\n2500,45\r\n900,61");
        Hashtable props = view.getViewProperties().getCustomProperties();
        assertEquals(Integer.valueOf(1), props.get("DataSetImportStatus"), answer[1] + " " + props.get("DataSetImportErr"));
        ProfileDataSet ds = (ProfileDataSet) props.get("viewPropertiesDataSetKey||dt1");
        assertEquals(3, ds.getRecordCount());
        // the first bound field is the table's first column (age), whatever the file's order
        assertEquals("45", ((com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileRecord) ds.getRecord(1)).getFieldValue(0));
    }

    @Test
    public void refusesAnEmptyFile() throws Exception {
        String[] answer = upload("");
        Hashtable props = view.getViewProperties().getCustomProperties();
        assertNotEquals("200", answer[0]);
        assertEquals(Integer.valueOf(-1), props.get("DataSetImportStatus"));
        assertEquals("The data set file is empty", ((Exception) props.get("DataSetImportErr")).getMessage());
    }

    @Test
    public void generatesRecordsFromTheValuesOfTheRules() throws Exception {
        String[] answer = host.send("/rmaGenerateDataset", "viewId=" + view.getViewId() + "&appletId=dt1", null, null);
        String[] lines = answer[1].split("\r\n");
        assertEquals("age,income", lines[0], answer[1]);
        assertEquals(101, lines.length);
        for (int i = 1; i < lines.length; i++) {
            assertTrue(lines[i].matches("(30|45),(1000|2500)"), lines[i]);
        }
    }

    @Test
    public void answersWithTheErrorForATableWithoutRules() throws Exception {
        String[] answer = host.send("/rmaGenerateDataset", "viewId=" + view.getViewId() + "&appletId=empty", null, null);
        assertEquals("No conditions", answer[1]);
    }
}
