package com.quarilix.rmaserver.handlers.query;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewImpl;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Comparing versions of an instance, the visual diff and the cross-reference query through the
 * actions servlet, on project "Pricing" with the instance Rules/Discounts and a search query.
 */
public class NdCompareAndCrossReferenceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static NdRmaSession session;
    static NdRmaProject project;

    @BeforeAll
    static void start() throws Exception {
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        new File(root, "Pricing/Rules").mkdirs();
        new File(root, "Pricing/Queries").mkdirs();
        Files.write(new File(root, "Pricing/Rules/Discounts").toPath(),
            "<instance template=\"Discount Table\"><level>Gold</level></instance>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Pricing/Queries/FindGold").toPath(),
            "<query template=\"Search Query\"><searchText>Gold</searchText></query>".getBytes(StandardCharsets.UTF_8));
        session = new NdRmaSession();
        session.setRepository(repository);
        project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static String view(String location) throws Exception {
        NdRmaView view = new NdRmaViewImpl(session, "compare");
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation(location)));
        session.openView(view);
        return view.getViewId();
    }

    @Test
    public void comparesTwoVersionsOfAnInstance() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        String[] answer = host.post(NdActionsTestHost.action("compare_instance_versions", viewId,
            "instancePath", "/Pricing/Rules/Discounts", "versionCompareId1", "1", "versionCompareId2", "2"));
        assertTrue(answer[1].contains("<visualDiff>") && answer[1].contains("targetVersion=\"1\"")
            && answer[1].contains("targetVersion=\"2\""), answer[1]);
        assertTrue(answer[1].contains("instancePath=\"/Pricing/Rules/Discounts\"") && answer[1].contains("nodeValue=\"Gold\""), answer[1]);
        String[] diff = host.post(NdActionsTestHost.action("compare_instance_versions_diffId", viewId,
            "diffId", "0", "versionCompareId1", "1", "versionCompareId2", "2", "instancePath", "/Pricing/Rules/Discounts"));
        assertTrue(diff[1].contains("success"), diff[1]);
    }

    @Test
    public void refusesToCompareAVersionWithItself() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        String[] answer = host.post(NdActionsTestHost.action("compare_instance_versions", viewId,
            "instancePath", "/Pricing/Rules/Discounts", "versionCompareId1", "2", "versionCompareId2", "2"));
        assertTrue(answer[1].contains("There are no previous versions to compare."), answer[1]);
    }

    @Test
    public void visualDiffRefusesAQueryThatIsNoComparison() throws Exception {
        String viewId = view("/Pricing/Queries/FindGold");
        String[] answer = host.post(NdActionsTestHost.action("visual_diff", viewId));
        assertTrue(answer[1].contains("The query is not a comparison query."), answer[1]);
    }

    @Test
    public void crossReferenceQueryRefusesAnUnknownEntry() throws Exception {
        String viewId = view("/Pricing/Rules/Discounts");
        String[] answer = host.post(NdActionsTestHost.action("runXRefQuery", viewId, "location", "/Pricing/Rules/Missing"));
        assertTrue(answer[1].contains("error") && answer[1].contains("/Pricing/Rules/Missing"), answer[1]);
    }
}
