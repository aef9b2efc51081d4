/*
 * Posts the folder, admin folder, template, instance, item and object model picker actions to one
 * shared host, over a Pricing project. The project holds the folders Rules, Rules/Archive and
 * Tables and the files Rules/Discounts and Templates/Discount Template. Each test inspects the XML
 * body in element 1 of the answer, mostly for location elements. Listing tests check which
 * locations appear and which are left out. Refusal tests check for an error in the body.
 */
package com.quarilix.rmaserver.handlers.pickers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The folder, admin folder and template pickers through the actions servlet, over a project
 * "Pricing" holding the folders Rules (with Rules/Archive and the file Rules/Discounts) and Tables.
 */
public class NdPickersTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // Alternating path and content pairs; a null content makes a folder, text makes a file.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Rules/Archive", null, "Pricing/Tables", null,
            "Pricing/Rules/Discounts", "<rule/>", "Pricing/Templates/Discount Template", "<template name=\"Discount\"/>");
        // A "pickers" view with no path, whose id every request carries.
        viewId = NdActionsTestHost.view(session, "pickers", null).getViewId();
        host = new NdActionsTestHost(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void folderPickerListsTheFoldersUnderALocation() throws Exception {
        // With no location, the folder picker lists the project itself.
        String[] top = host.post(NdActionsTestHost.action("get_folders", viewId));
        assertTrue(top[1].contains("<location>/Pricing</location>"), top[1]);
        // The children of /Pricing include Rules and Tables.
        top = host.post(NdActionsTestHost.action("get_folders", viewId, "location", "/Pricing"));
        assertTrue(top[1].contains("<location>/Pricing/Rules</location>") && top[1].contains("<location>/Pricing/Tables</location>"), top[1]);
        String[] rules = host.post(NdActionsTestHost.action("get_folders", viewId, "location", "/Pricing/Rules"));
        assertTrue(rules[1].contains("<location>/Pricing/Rules/Archive</location>"), rules[1]);
        // The Rules listing holds only its folder Archive, not the file Discounts.
        assertFalse(rules[1].contains("Discounts"), rules[1]);
    }

    @Test
    public void folderPickerRefusesALocationOutsideTheProject() throws Exception {
        // A location outside the project must be answered with an error.
        String[] answer = host.post(NdActionsTestHost.action("get_folders", viewId, "location", "/Elsewhere/Folder"));
        assertTrue(answer[1].contains("error"), answer[1]);
    }

    @Test
    public void adminFolderPickerListsTheFoldersOfAProject() throws Exception {
        // The admin variant also takes the project's properties file as projectLocation.
        String[] answer = host.post(NdActionsTestHost.action("get_lcm_folders", viewId,
            "location", "/Pricing", "projectLocation", "/Pricing/project.properties"));
        assertTrue(answer[1].contains("<location>/Pricing/Rules</location>") && answer[1].contains("<location>/Pricing/Tables</location>"), answer[1]);
    }

    @Test
    public void templatePickerListsTheTemplatesAndTheirFolders() throws Exception {
        // Lists the template file and its folder, and nothing under Rules.
        String[] answer = host.post(NdActionsTestHost.action("get_templates", viewId));
        assertEquals("200", answer[0]);
        assertTrue(answer[1].contains("<location>/Pricing/Templates/Discount Template</location>")
            && answer[1].contains("<location>/Pricing/Templates</location>"), answer[1]);
        assertFalse(answer[1].contains("/Pricing/Rules"), answer[1]);
    }

    @Test
    public void instancePickerListsTheInstancesInAFolder() throws Exception {
        // Lists the file in the folder and reports success.
        String[] answer = host.post(NdActionsTestHost.action("get_instances", viewId, "location", "/Pricing/Rules"));
        assertTrue(answer[1].contains("<location>/Pricing/Rules/Discounts</location>"), answer[1]);
        assertTrue(answer[1].contains("success"), answer[1]);
    }

    @Test
    public void itemPickerListsTheProjectItsEntitiesComeFrom() throws Exception {
        String[] answer = host.post(NdActionsTestHost.action("item_picker", viewId, "commandName", "getAllItems"));
        // The root names the project by name and by location; it has no named objects and no vars.
        assertTrue(answer[1].contains("<itemPickerRoot>") && answer[1].contains("name=\"Pricing\"")
            && answer[1].contains("location=\"/Pricing\""), answer[1]);
        assertTrue(answer[1].contains("<namedObjects/>") && answer[1].contains("<vars/>"), answer[1]);
    }

    @Test
    public void itemPickerRefusesAClassRequestWithoutAClass() throws Exception {
        // getItemsForClass without a class must fail, naming classType-name.
        String[] answer = host.post(NdActionsTestHost.action("item_picker", viewId, "commandName", "getItemsForClass"));
        assertTrue(answer[1].contains("error") && answer[1].contains("classType-name"), answer[1]);
    }

    @Test
    public void objectModelPickerListsTheRequestedObjectModels() throws Exception {
        // requestedObjectModels is a JSON array of name and type pairs; "array of integer" is
        // reported as an array whose base type is integer.
        String[] answer = host.post(NdActionsTestHost.action("object_model_picker", viewId, "commandName", "getAllItems",
            "requestedObjectModels", "[{\"name\":\"customer\",\"type\":\"Customer\"},{\"name\":\"scores\",\"type\":\"array of integer\"}]"));
        assertTrue(answer[1].contains("name=\"customer\"") && answer[1].contains("type=\"Customer\""), answer[1]);
        assertTrue(answer[1].contains("name=\"scores\"") && answer[1].contains("isTypeArray=\"true\"")
            && answer[1].contains("baseType=\"integer\""), answer[1]);
    }

    @Test
    public void objectModelPickerReportsAnObjectModelWithoutAType() throws Exception {
        // An entry without "type" must give an error status.
        String[] answer = host.post(NdActionsTestHost.action("object_model_picker", viewId, "commandName", "getAllItems",
            "requestedObjectModels", "[{\"name\":\"customer\"}]"));
        assertTrue(answer[1].contains("<status>error</status>"), answer[1]);
    }
}
