package com.quarilix.rmaserver.server.java.decjstree.json;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The decision tree JSON resource of the REST application (at /rest/blaze/tree), on a tree open in a view. */
class NdDecJSTreeJsonResourceTest {

    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        NdRmaSession session = NdActionsTestHost.pricing(dir,
            "Pricing/Discounts", "<instance template=\"Decision Tree\"><tree><nodes list=\"true\"/></tree></instance>");
        NdRmaView view = NdActionsTestHost.view(session, "dectree", "/Pricing/Discounts");
        view.setViewNodePath("tree");
        viewId = view.getViewId();
        host = NdActionsTestHost.rest(dir, session);
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    @Test
    void loadsTheTreeOfTheView() throws Exception {
        String answer = host.send("POST", "/rest/blaze/tree/load", "application/json",
            "{\"cmdId\":\"load_tree_data\",\"treeId\":\"" + viewId + "\"}");
        java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/h3_tree.txt"), answer.getBytes());
        assertTrue(answer.startsWith("200 "), answer);
    }
}
