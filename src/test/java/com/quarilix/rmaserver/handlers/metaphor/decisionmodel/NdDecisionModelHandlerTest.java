/*
 * Tests the decision model editor commands through the actions servlet on a model whose template
 * is itself a file of the project. The repository, project, session and view are built by hand:
 * the template file names its part templates with their uuids, and the instance refers to that
 * file by path. One host and view serve both tests. Each command is posted with the view id, and
 * its status and body come back joined, so checks can look at success or error together with the
 * JSON content.
 */
package com.quarilix.rmaserver.handlers.metaphor.decisionmodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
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
 * The decision model editor through the actions servlet (action handle_decision_model), on a model
 * with two input data nodes whose template (a template file of the project) names its part templates, from which
 * a part is added.
 */
public class NdDecisionModelHandlerTest {

    /**
     * One folder for the class; the repository root is created under it.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * The view on the loan model that every command addresses.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // The root sits at "repository" under the folder, the same place the host is given through
        // dir.
        File root = new File(dir.toFile(), "repository");
        NdRmaRepository repository = new NdRmaRepository(root, new NdRepositoryConnection());
        repository.createProject("Pricing", null, false);
        // The part templates' uuids are what ADD_PART's templateRef refers to, and what GET_MODEL
        // maps their names to.
        Files.write(new File(root, "Pricing/ModelTemplate").toPath(), ("<template name=\"Decision Model\">"
            + "<template uuid=\"t-input\" name=\"Input Data Template\"/><template uuid=\"t-decision\" name=\"Decision Template\"/>"
            + "</template>").getBytes(StandardCharsets.UTF_8));
        // Starts with no decision nodes and two input data nodes, applicant and income, each with
        // its own text.
        Files.write(new File(root, "Pricing/Loans").toPath(), ("<instance template=\"/Pricing/ModelTemplate\">"
            + "<name>Loan approval</name><decisionNodes list=\"true\"/><inputDataNodes list=\"true\">"
            + "<applicant><text>Applicant</text></applicant><income><text>Income</text></income></inputDataNodes>"
            + "</instance>").getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        // The repository is set before the project is opened and set on the session.
        session.setRepository(repository);
        NdRmaProject project = repository.openProject(NdLocationFactory.createLocation("/Pricing"));
        session.setProject(project);
        NdRmaView view = new NdRmaViewImpl(session, "decisionmodel");
        // The entry is set on the view before openView, so the view already shows the model when
        // the servlet looks it up.
        view.setViewEntry(project.lookupEntryByLocation(NdLocationFactory.createLocation("/Pricing/Loans")));
        session.openView(view);
        viewId = view.getViewId();
        // Built once session and view are ready, so the servlet serves this session.
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    /**
     * Joins status and body with a space, so one string can be checked for "success" or "error"
     * and for content.
     */
    private static String command(String... params) throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("handle_decision_model", viewId, params));
        return answer[0] + " " + answer[1];
    }

    @Test
    public void editsThePartsOfTheModelAndReadsItBack() throws Exception {
        // The model answer holds its name and maps each part template's name to its uuid.
        String model = command("commandName", "GET_MODEL");
        assertTrue(model.contains("success") && model.contains("\"name\":\"Loan approval\"")
            && model.contains("\"Input Data Template\":\"t-input\""), model);

        // The node path is the part's path within the model, and the data is JSON whose fields are
        // applied to the part.
        String updated = command("commandName", "UPDATE_PART", "nodePath", "inputDataNodes/income",
            "data", "{\"text\":\"Monthly income\"}");
        // The updated part is answered with its uniqueSrlName.
        assertTrue(updated.contains("\"text\":\"Monthly income\"") && updated.contains("\"uniqueSrlName\""), updated);
        command("commandName", "DELETE_PART", "nodePath", "inputDataNodes/applicant");
        // Adds under inputDataNodes from template t-input; the new part's uid starts with
        // "inputDataNodes/".
        String added = command("commandName", "ADD_PART", "nodePath", "inputDataNodes", "templateRef", "t-input",
            "data", "{\"text\":\"Credit score\"}");
        assertTrue(added.contains("\"uid\":\"inputDataNodes/") && added.contains("\"uniqueSrlName\""), added);

        // Reading the model again shows the update and the addition kept in the model.
        String read = command("commandName", "GET_MODEL");
        assertTrue(read.contains("Monthly income") && read.contains("Credit score"), read);
        // The quotes make the check match only a JSON value that is exactly Applicant, the deleted
        // part's text.
        assertFalse(read.contains("\"Applicant\""), read);
    }

    @Test
    public void refusesAnUnknownCommand() throws Exception {
        // A command name the handler does not know gives an error answer naming an invalid
        // command.
        String answer = command("commandName", "RENAME_MODEL");
        assertTrue(answer.contains("error") && answer.contains("Invalid decision model api command"), answer);
    }
}
