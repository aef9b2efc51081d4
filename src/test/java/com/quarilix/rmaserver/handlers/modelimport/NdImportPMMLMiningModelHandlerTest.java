/*
 * Builds a session on a fresh repository with project Sales and the resource managers, uploads a
 * PMML file to the mining model import manager, and takes the context id from its JSON answer.
 * That id drives two import_pmml_mining_model requests in order: the summary, which must name the
 * target path, then entity creation, after which the file is read from the repository. A last
 * request with an id no upload was given must get the error text. Requests go straight to the
 * handler through HttpProxies, with no servlet host.
 */
package com.quarilix.rmaserver.handlers.modelimport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Importing a PMML mining model file: the upload into the mining model manager, then import_pmml_mining_model. */
class NdImportPMMLMiningModelHandlerTest {

    /**
     * An instance field, so each test gets its own empty repository.
     */
    @TempDir
    Path repo;

    /**
     * One continuous field, age, and a tree model named churn. The written file is later checked
     * for TreeModel.
     */
    private static final String PMML = "<?xml version=\"1.0\"?><PMML version=\"4.1\" xmlns=\"http://www.dmg.org/PMML-4_1\">"
        + "<DataDictionary numberOfFields=\"1\"><DataField name=\"age\" optype=\"continuous\" dataType=\"double\"/></DataDictionary>"
        + "<TreeModel modelName=\"churn\" functionName=\"classification\"/></PMML>";

    /** The session of user admin with project Sales open and the resource managers, as the application sets it up. */
    static NdRmaSession salesSession(Path repo) throws Exception {
        // The connection names the repository models and the user admin. The repository is rooted
        // directly at repo, so project files sit at repo/Sales/...
        NdRepositoryConnection connection = new NdRepositoryConnection();
        connection.setRepositoryName("models");
        connection.setUser("admin");
        NdRmaRepository repository = new NdRmaRepository(repo.toFile(), connection);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        // Project Sales is created in the repository and set as the session's open project.
        session.setProject(repository.createProject("Sales", null, true));
        // The resource managers are initialised and stored under RMA_RESOURCE_MANAGER, where the
        // import test fetches them.
        NdRmaResourceManagerFactory factory = new NdRmaResourceManagerFactory(session);
        factory.init();
        session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", factory);
        return session;
    }

    @Test
    void importsAModelFileIntoTheProjectAndRefusesAnUnknownContext() throws Exception {
        NdRmaSession session = salesSession(repo);
        NdRmaResourceManagerFactory factory = (NdRmaResourceManagerFactory) session.getSessionProperties()
            .getSessionProperty("RMA_RESOURCE_MANAGER");
        // The view is opened on the session before any request names its id.
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        // Raw Hashtables as saveResources takes them. Only targetDir is given, with no size cap.
        Hashtable file = new Hashtable();
        file.put("fileName", "churn.pmml");
        Hashtable props = new Hashtable();
        props.put("targetDir", "/Sales/models");
        String uploaded = factory.getPMMLMiningModelImportManager().saveResources(session.getProject(), new Hashtable[] {file},
            new InputStream[] {new ByteArrayInputStream(PMML.getBytes(StandardCharsets.UTF_8))}, props).getResponse();
        // find looks for the key anywhere in the answer. For example, "contextId":12 gives group 1
        // = 12, and the assert shows the whole answer if it is missing.
        Matcher id = Pattern.compile("\"contextId\":(\\d+)").matcher(uploaded);
        assertTrue(id.find(), uploaded);

        // The summary must name the path the file takes in the project, /Sales/models/churn.pmml.
        String summary = HttpProxies.text(new NdImportPMMLMiningModelHandler().execute(HttpProxies.actionRequest(
            session, "import_pmml_mining_model", view.getViewId(), "CommandCodeParam", "CMD_GET_PMML_MINING_MODEL_IMPORT_SUMMARY",
            "ImportContextIdParam", id.group(1))));
        assertTrue(summary.contains("/Sales/models/churn.pmml"), summary);

        // Uses the same context id as the summary. Success comes back as an XML status element.
        String created = HttpProxies.text(new NdImportPMMLMiningModelHandler().execute(HttpProxies.actionRequest(
            session, "import_pmml_mining_model", view.getViewId(), "CommandCodeParam", "CMD_CREATE_PMML_MINING_MODEL_ENTITIES",
            "ImportContextIdParam", id.group(1))));
        assertTrue(created.contains("<status>success</status>"), created);
        // Reads the file under repo to see that the model content was written.
        assertTrue(new String(Files.readAllBytes(repo.resolve("Sales/models/churn.pmml")), StandardCharsets.UTF_8).contains("TreeModel"));

        // An id no upload in this test was given. The answer must say the import context id is not
        // valid.
        String unknown = HttpProxies.text(new NdImportPMMLMiningModelHandler().execute(HttpProxies.actionRequest(
            session, "import_pmml_mining_model", view.getViewId(), "CommandCodeParam", "CMD_GET_PMML_MINING_MODEL_IMPORT_SUMMARY",
            "ImportContextIdParam", "99")));
        assertTrue(unknown.contains("The import context id is not valid"), unknown);
    }
}
