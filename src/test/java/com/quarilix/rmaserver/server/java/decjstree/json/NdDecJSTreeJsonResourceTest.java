package com.quarilix.rmaserver.server.java.decjstree.json;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading and saving a decision tree through the REST application, on a tree instance opened in a view of the
 * signed-in user's session.
 */
public class NdDecJSTreeJsonResourceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir, "Pricing/TreeTemplate", "<template name=\"DiscountTree\"/>",
            "Pricing/Discounts", "<instance template=\"/Pricing/TreeTemplate\"><tree><nodes list=\"true\"/></tree></instance>");
        viewId = NdActionsTestHost.view(session, "dectree", null).getViewId();
        host = NdActionsTestHost.rest(dir, session);
        // the tree opened in the view, as the browser client opens it
        host.post(NdActionsTestHost.action("rma_edit_instance_action", viewId, "CommandCodeParam", "1",
            "InstancePathParam", "/Pricing/Discounts"));
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    public void loadsANewTreeAndSavesIt() throws Exception {
        String loaded = host.send("POST", "/rest/blaze/tree/load", "application/json",
            "{\"cmdId\":\"load_tree_data\",\"treeId\":\"" + viewId + "\"}");
        assertTrue(loaded.startsWith("200") && loaded.contains("\"name\":\"Start\"") && loaded.contains("\"type\":\"root\""), loaded);
        String saved = host.send("POST", "/rest/blaze/tree/save", "application/json", "{\"cmdId\":\"save_tree_data\",\"treeId\":\""
            + viewId + "\",\"treeDataModel\":{\"actions\":[],\"decisionKeys\":[],\"nodes\":[],\"links\":[]}}");
        assertTrue(saved.startsWith("200") && saved.contains("Save successful."), saved);
    }

    @Test
    public void answersAnErrorForATreeNoViewHolds() throws Exception {
        String answer = host.send("POST", "/rest/blaze/tree/load", "application/json", "{\"cmdId\":\"load_tree_data\",\"treeId\":\"view999\"}");
        assertTrue(answer.startsWith("500") && answer.contains("An internal error occurred."), answer);
    }
}
