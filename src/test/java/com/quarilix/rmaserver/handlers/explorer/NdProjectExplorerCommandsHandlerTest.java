/*
 * Seeds a Pricing project through NdActionsTestHost.pricing with four templates (plain, tree,
 * table and decision model) and a Variables instance named Applicant. It drives the explorer's
 * proj_expl_commands action with command ids 1, 30 and 37. Each new file is read back from the
 * repository folder on disk or opened in a view of its kind, to see what its editor shows. The
 * second test lists the filter templates, creates two filters, lists them, and is refused for a
 * template location that is not in the project. Each test builds its own host and stops it in a
 * finally block.
 */
package com.quarilix.rmaserver.handlers.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * New instances, decision trees and decision tables made from the project's templates through the explorer's
 * commands (proj_expl_commands), each opened afterwards in its editor; and new filters made from a filter template.
 */
class NdProjectExplorerCommandsHandlerTest {

    @TempDir
    Path dir;

    @Test
    void makesInstancesTreesAndTablesFromTemplatesAndOpensThem() throws Exception {
        // The null after Pricing/Rules stands where other callers pass the content for that path;
        // the rest are pairs of repository path and file content.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Rules", null,
            "Pricing/Templates/Discount", "<template name=\"Discount\" uuid=\"6f1c2b7e-3a55-4c1e-9d2a-1b2c3d4e5f60\">"
                + "<value name=\"comment\"/><value name=\"rate\" type=\"integer\">5</value></template>",
            "Pricing/Templates/Tree", "<template name=\"Tree\" uuid=\"0a9b8c7d-6e5f-4a3b-8c2d-1e0f9a8b7c6d\"><value name=\"comment\"/>"
                + "<value name=\"tree\"><value name=\"nodes\" list=\"true\"/></value><value name=\"conditionKeys\"/><value name=\"actionKeys\"/></template>",
            "Pricing/Templates/Table", "<template name=\"Table\" uuid=\"11111111-2222-4333-8444-555555555555\"/>",
            "Pricing/Templates/Model", "<template name=\"Model\" uuid=\"Rc1M1COHvQeYjgTsuRNKvNrISSG\" kind=\"decisionModel\">"
                + "<value name=\"views\" list=\"true\"/><template uuid=\"t-view\" name=\"View Template\"><value name=\"shape\">box</value>"
                + "</template></template>",
            "Pricing/Model/Applicant", "<instance template=\"Variables\"><variables list=\"true\"><variable><name>age</name>"
                + "<type>integer</type></variable><variable><name>grade</name><type>string</type></variable></variables></instance>");
        String viewId = NdActionsTestHost.view(session, "explorer", "/Pricing/project.properties").getViewId();
        // This host is built with rest, unlike the second test's; this test also posts to
        // /rest/blaze/tree/load.
        NdActionsTestHost host = NdActionsTestHost.rest(dir, session);
        // The try block makes sure the host is stopped even when an assertion fails partway
        // through.
        try {
            String made = host.act("proj_expl_commands", viewId, "commandId", "1", "elm_fileName", "Gold",
                "elm_templates", "/Pricing/Templates/Discount", "newFileLocation", "/Pricing/Rules");
            // The new entry's location joins newFileLocation and elm_fileName, so /Pricing/Rules
            // and Gold give /Pricing/Rules/Gold.
            assertTrue(made.contains("newEntryLocation=\"/Pricing/Rules/Gold\""), made);
            // The repository lives in dir/repository, so the entry /Pricing/Rules/Gold is the file
            // repository/Pricing/Rules/Gold.
            String gold = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Rules/Gold")), StandardCharsets.UTF_8);
            // The instance refers to its template by the template's uuid, in single quotes, and
            // takes rate 5 from the template's value.
            assertTrue(gold.contains("template='6f1c2b7e-3a55-4c1e-9d2a-1b2c3d4e5f60'") && gold.contains("<rate>5</rate>"), gold);
            // The editor view is opened with no location; the instance to edit is named by the
            // action that follows.
            String editor = NdActionsTestHost.view(session, "editor", null).getViewId();
            String opened = host.act("rma_edit_instance_action", editor, "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Rules/Gold");
            assertTrue(opened.contains("nodePath=\"rate\" nodeValue=\"5\""), opened);

            // Command 30 makes a decision tree; the condition and action variables come from the
            // Applicant instance as age:integer:age and grade:string:grade.
            host.act("proj_expl_commands", viewId, "commandId", "30", "elm_fileName", "Routing", "elm_templates",
                "/Pricing/Templates/Tree", "newFileLocation", "/Pricing/Rules", "description", "Routes orders",
                "ConditionVarsParam", "age:integer:age", "ActionVarsParam", "grade:string:grade");
            String tree = NdActionsTestHost.view(session, "dectree", null).getViewId();
            String routing = host.act("rma_edit_instance_action", tree, "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Rules/Routing");
            // The description is stored in the tree's comment field, and both variable names
            // appear among the node values.
            assertTrue(routing.contains("nodePath=\"comment\" nodeValue=\"Routes orders\"") && routing.contains("nodeValue=\"age\"")
                && routing.contains("nodeValue=\"grade\""), routing);
            // The tree view's id is passed as treeId. The reply starts with the HTTP status, so
            // 200 is checked as a prefix together with a node named Start.
            String loaded = host.send("POST", "/rest/blaze/tree/load", "application/json",
                "{\"cmdId\":\"load_tree_data\",\"treeId\":\"" + tree + "\"}");
            assertTrue(loaded.startsWith("200") && loaded.contains("\"name\":\"Start\""), loaded);

            // Command 37 makes a decision table with returntype int.
            host.act("proj_expl_commands", viewId, "commandId", "37", "elm_fileName", "Rates", "elm_templates",
                "/Pricing/Templates/Table", "newFileLocation", "/Pricing/Rules", "description", "Rates by level", "returntype", "int");
            String table = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Rules/Rates")), StandardCharsets.UTF_8);
            // The written table holds the description and an Action1 cell.
            assertTrue(table.contains("Rates by level") && table.contains("<cell>Action1</cell>"), table);
            String tableView = NdActionsTestHost.view(session, "dectable", null).getViewId();
            host.act("rma_edit_instance_action", tableView, "CommandCodeParam", "1", "InstancePathParam", "/Pricing/Rules/Rates");
            // The appletId joins the instance path and the table view's id with a colon.
            String info = host.act("metaphor_table_rpc", tableView, "appletId", "/Pricing/Rules/Rates:" + tableView, "commandName", "getTableInfo");
            // The new table reports exactly one column.
            assertTrue(info.contains("\"columnCount\":1"), info);

            // a decision model is seeded with its two views, made from the template's view part
            host.act("proj_expl_commands", viewId, "commandId", "1", "elm_fileName", "Approval",
                "elm_templates", "/Pricing/Templates/Model", "newFileLocation", "/Pricing/Rules");
            // Each of the two seeded views carries shape box, which comes from the nested View
            // Template inside the model template.
            String model = new String(Files.readAllBytes(dir.resolve("repository/Pricing/Rules/Approval")), StandardCharsets.UTF_8);
            assertTrue(model.contains("<id>Definitions</id><text>Graph</text>") && model.contains("<id>DRD-1</id><text>DRD-1</text>")
                && model.contains("<shape>box</shape>"), model);

            // a file that is not a template makes nothing
            String refused = host.act("proj_expl_commands", viewId, "commandId", "1", "elm_fileName", "Silver",
                "elm_templates", "/Pricing/Rules/Gold", "newFileLocation", "/Pricing/Rules");
            // Gold is an instance, not a template, and the refusal message names its location.
            assertTrue(refused.contains("No template at /Pricing/Rules/Gold"), refused);
        } finally {
            host.stop();
        }
    }

    @Test
    void makesFiltersFromAFilterTemplate() throws Exception {
        // Only Level Filter is marked kind="filter"; Discount is not.
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/Rules", null, "Pricing/Templates/Level Filter",
            "<template name=\"Level Filter\" kind=\"filter\"><value name=\"expression\"/></template>",
            "Pricing/Templates/Discount", "<template name=\"Discount\"/>");
        String viewId = NdActionsTestHost.view(session, "explorer", "/Pricing/project.properties").getViewId();
        NdActionsTestHost host = new NdActionsTestHost(dir, session);
        try {
            String templates = host.act("get_filter_templates", viewId);
            // The filter template listing includes Level Filter and leaves out the Discount
            // template.
            assertTrue(templates.contains("<location>/Pricing/Templates/Level Filter</location>") && !templates.contains("Discount<"), templates);
            // Both names contain a space, and each filter's location is the folder followed by the
            // name as given.
            for (String name : new String[] {"Gold only", "Silver only"}) {
                String made = host.act("create_new_filter", viewId, "newFilterDispName", name,
                    "filterTmplLocation", "/Pricing/Templates/Level Filter", "newFilterFolderLocation", "/Pricing/Rules");
                assertTrue(made.contains("<location>/Pricing/Rules/" + name + "</location>"), made);
            }
            String filters = host.act("get_filters", viewId);
            // The filter listing shows the template's display name along with both new filters.
            assertTrue(filters.contains("<displayName>Level Filter</displayName>") && filters.contains("Gold only")
                && filters.contains("Silver only"), filters);
            String refused = host.act("create_new_filter", viewId, "newFilterDispName", "Other",
                "filterTmplLocation", "/Pricing/Templates/None", "newFilterFolderLocation", "/Pricing/Rules");
            // A template location with no file is refused with this fixed message.
            assertTrue(refused.contains("The selected template is not in the project."), refused);
        } finally {
            host.stop();
        }
    }
}
