/*
 * Runs the project handlers as the actions servlet would, calling execute directly on requests
 * from HttpProxies. The first test builds a project template on disk, lists the template
 * categories, creates Sales from it, asks for its entry point and has a second create with the
 * same name refused. The second test includes a sub project and checks the BOM files it reports,
 * then asks for a missing one. The third renames a project, deletes it, and sends a delete that
 * names no project.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.testutil.HttpProxies;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Project creation through its action handler, as the actions servlet runs it. */
class NdProjectCreationHandlerTest {

    @TempDir
    Path repositoryFolder;

    @Test
    void createsAProjectFromATemplateAndRefusesATakenName() throws Exception {
        // A template is a folder under Project Templates, here in category Standard with name
        // Rules, holding a template.properties beside the folders to copy.
        Path template = repositoryFolder.resolve("Project Templates/Standard/Rules");
        Files.createDirectories(template.resolve("rules"));
        Files.createDirectories(template.resolve("Setup"));
        Files.write(template.resolve("Setup/Start"), "<instance/>".getBytes(StandardCharsets.UTF_8));
        // configPages names Setup/Start relative to the template folder; the entry point check
        // below resolves it against the new project.
        Files.write(template.resolve("template.properties"),
            "displayName=Rules project\ndescription=A project of rules\nconfigPages=Setup/Start\n".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(new NdRmaRepository(repositoryFolder.toFile(), null));
        // as the repository initialization leaves it: the projects configured so far
        session.getSessionProperties().setConfiguredRMAProjectList(new java.util.ArrayList());
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String categories = HttpProxies.text(new NdProjectCreationHandler().execute(
            HttpProxies.actionRequest(session, "getProjectTemplateCategories", view.getViewId())));
        // The category listing gives each template by its repository location, starting at the
        // repository root.
        assertTrue(categories.contains("<projectTemplateLocation>/Project Templates/Standard/Rules</projectTemplateLocation>"), categories);

        String created = HttpProxies.text(new NdProjectCreationHandler().execute(
            HttpProxies.actionRequest(session, "createProject", view.getViewId(), "elm_projectName", "Sales",
                "elm_selectedProjectTemplate", "/Project Templates/Standard/Rules", "elm_projectDescription", "Sales rules")));
        assertTrue(created.contains("success"), created);
        // The template's rules folder now exists inside the new Sales folder on disk.
        assertTrue(Files.isDirectory(repositoryFolder.resolve("Sales/rules")));
        // Creating the project also made it the session's current project, located by its
        // properties file.
        assertEquals("/Sales/project.properties", session.getProject().getLocation().toString());
        // the template's first configuration page, in the project's folder
        String entryPoint = HttpProxies.text(new NdProjectCreationHandler().execute(HttpProxies.actionRequest(session,
            "getEntryPoint", view.getViewId(), "elm_selectedProjectTemplate", "/Project Templates/Standard/Rules")));
        // Setup/Start from configPages, placed in the project's folder /Sales, gives
        // /Sales/Setup/Start.
        assertTrue(entryPoint.contains("<configPagePath>/Sales/Setup/Start</configPagePath>"), entryPoint);

        String again = HttpProxies.text(new NdProjectCreationHandler().execute(
            HttpProxies.actionRequest(session, "createProject", view.getViewId(), "elm_projectName", "Sales",
                "elm_selectedProjectTemplate", "/Project Templates/Standard/Rules", "elm_projectDescription", "again")));
        // The second create with the same name is refused, and the message names the project.
        assertTrue(again.contains("A project named Sales already exists"), again);
    }

    @Test
    void includesASubProjectAndListsItsBoms() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repositoryFolder.toFile(), null);
        // Shared is made by the repository, then given a bom folder with one .xmlbom and one
        // .javabom file written straight to disk.
        repository.createProject("Shared", null, false);
        Files.createDirectories(repositoryFolder.resolve("Shared/bom"));
        Files.write(repositoryFolder.resolve("Shared/bom/order.xmlbom"), "<order id=\"1\"/>".getBytes(StandardCharsets.UTF_8));
        Files.write(repositoryFolder.resolve("Shared/bom/model.javabom"), "com.acme.Order\n".getBytes(StandardCharsets.UTF_8));
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        // Sales is the current project into which Shared is included.
        session.setProject(repository.createProject("Sales", null, true));
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String included = HttpProxies.text(new NdProjectCreationHandler().execute(HttpProxies.actionRequest(session,
            "includeSubProject", view.getViewId(), "projectLocation", "/Shared/project.properties")));
        // Both files are reported as xmlBom elements, the .javabom one included, each marked
        // externalBom and located under /Shared/bom; the check does not depend on their order.
        assertTrue(included.contains("<xmlBom externalBom=\"true\" location=\"/Shared/bom/model.javabom\">model.javabom</xmlBom>")
            && included.contains("<xmlBom externalBom=\"true\" location=\"/Shared/bom/order.xmlbom\">order.xmlbom</xmlBom>"), included);
        String missing = HttpProxies.text(new NdProjectCreationHandler().execute(HttpProxies.actionRequest(session,
            "includeSubProject", view.getViewId(), "projectLocation", "/Nowhere/project.properties")));
        // A location with no project behind it is answered with a message that names that
        // location.
        assertTrue(missing.contains("No project at /Nowhere/project.properties"), missing);
    }

    @Test
    void renamesAndDeletesAProject() throws Exception {
        NdRmaRepository repository = new NdRmaRepository(repositoryFolder.toFile(), null);
        repository.createProject("Sales", null, false);
        NdRmaSession session = new NdRmaSession();
        session.setRepository(repository);
        // As in the first test, the configured project list starts empty.
        session.getSessionProperties().setConfiguredRMAProjectList(new java.util.ArrayList());
        NdRmaView view = NdRmaViewFactory.createView(session);
        session.openView(view);

        String renamed = HttpProxies.text(new NdProjectRenameHandler().execute(HttpProxies.actionRequest(session,
            "renameProject", view.getViewId(), "selected_project_path", "/Sales", "newName", "Pricing")));
        assertTrue(renamed.contains("<status>success</status>"), renamed);
        // After the rename, /Pricing is a project location in the repository itself, not only in
        // the reply.
        assertTrue(repository.isExistingProjectLocation(com.quarilix.repository.naming.NdLocationFactory.createLocation("/Pricing")));

        String deleted = HttpProxies.text(new NdProjectDeleteHandler().execute(HttpProxies.actionRequest(session,
            "deleteProject", view.getViewId(), "selected_project_path", "/Pricing")));
        assertTrue(deleted.contains("<status>success</status>"), deleted);
        // Sales was the only project and was renamed to Pricing, so deleting Pricing leaves no
        // project locations at all.
        assertEquals(0, repository.getAllProjectLocations().length);

        String unnamed = HttpProxies.text(new NdProjectDeleteHandler().execute(HttpProxies.actionRequest(session,
            "deleteProject", view.getViewId())));
        // Without selected_project_path the delete handler answers with this message instead of
        // deleting anything.
        assertTrue(unnamed.contains("No project is specified"), unnamed);
    }
}
