/*
 * Drives the decision tree REST endpoints against a live session. start writes a repository with a
 * tree template, a tree instance and a schema BOM, opens a dectree view, builds the REST host and
 * posts the edit-instance action, so later loads and saves can name that view as treeId. Every
 * answer is a string of a three-digit status, a space and the body, so bodies are read from index
 * 4. The tests share the view, and a save in one is what a later load sees, which is why
 * saveAndLoad stores TREE before loading. FSML conversion and sample data take tree JSON directly.
 */
package com.quarilix.rmaserver.server.java.decjstree.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdActionsTestHost;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Loading and saving a decision tree through the REST application, on a tree instance opened in a view of the
 * signed-in user's session, and profiling the saved tree against an uploaded data set; a tree converted to FSML and
 * its sample data.
 */
public class NdDecJSTreeJsonResourceTest {

    /**
     * Static, so the repository files stay in place for the host and session shared by all tests.
     */
    @TempDir
    static Path dir;

    static NdActionsTestHost host;
    /**
     * The signed-in session the views are opened in; saveAndLoadColorTree opens further views in
     * it.
     */
    static NdRmaSession session;
    /**
     * The view holding /Pricing/Discounts, used as treeId by most tests; the color trees use views
     * of their own, and the missing-view check uses none.
     */
    static String viewId;

    @BeforeAll
    static void start() throws Exception {
        // pricing takes pairs of path and content; the instance refers to the template by its
        // repository path and starts with an empty node list.
        session = NdActionsTestHost.pricing(dir, "Pricing/TreeTemplate", "<template name=\"DiscountTree\"/>",
            "Pricing/Discounts", "<instance template=\"/Pricing/TreeTemplate\"><tree><nodes list=\"true\"/></tree></instance>",
            // an XML schema BOM: an enumeration, and a class whose property of that type has a value list
            "Pricing/bom/vehicle.xmlbom", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:simpleType name=\"Color\"><xs:restriction base=\"xs:string\"><xs:enumeration value=\"Red\"/>"
                + "<xs:enumeration value=\"Blue\"/></xs:restriction></xs:simpleType><xs:complexType name=\"Vehicle\"><xs:sequence>"
                + "<xs:element name=\"color\" type=\"Color\"/></xs:sequence></xs:complexType></xs:schema>");
        // Opened before the host is built, so the edit action posted below can name its id.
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
        // A freshly opened instance with no saved nodes still loads with a root node named Start.
        String loaded = host.send("POST", "/rest/blaze/tree/load", "application/json",
            "{\"cmdId\":\"load_tree_data\",\"treeId\":\"" + viewId + "\"}");
        assertTrue(loaded.startsWith("200") && loaded.contains("\"name\":\"Start\"") && loaded.contains("\"type\":\"root\""), loaded);
        // An empty model, with no actions, keys, nodes or links, saves successfully.
        String saved = host.send("POST", "/rest/blaze/tree/save", "application/json", "{\"cmdId\":\"save_tree_data\",\"treeId\":\""
            + viewId + "\",\"treeDataModel\":{\"actions\":[],\"decisionKeys\":[],\"nodes\":[],\"links\":[]}}");
        assertTrue(saved.startsWith("200") && saved.contains("Save successful."), saved);
    }

    /** Start -> age < 18 -> "Junior", Start -> age >= 18 -> "Adult", as the web client sends it. */
    static final String TREE = "{\"actions\":[],\"decisionKeys\":["
        + "{\"name\":\"Start\",\"displayName\":\"Start\",\"layerIdx\":\"0\",\"type\":\"root\"},"
        + "{\"name\":\"age\",\"displayName\":\"age\",\"layerIdx\":\"1\",\"type\":\"integer\",\"path\":\"age\"},"
        + "{\"name\":\"Action\",\"displayName\":\"Action\",\"layerIdx\":\"2\",\"type\":\"string\",\"path\":\"segment\"}],"
        + "\"nodes\":[{\"key\":\"100\",\"name\":\"Start\",\"displayName\":\"Start\",\"layerIdx\":\"0\"},"
        + "{\"key\":\"101\",\"name\":\"< 18\",\"displayName\":\"< 18\",\"layerIdx\":\"1\",\"leftValue\":\"-infinity\",\"rightValue\":\"18\"},"
        + "{\"key\":\"102\",\"name\":\">= 18\",\"displayName\":\">= 18\",\"layerIdx\":\"1\",\"leftValue\":\"18\",\"leftInclusive\":true,\"rightValue\":\"infinity\"},"
        + "{\"key\":\"103\",\"name\":\"Junior\",\"displayName\":\"Junior\",\"layerIdx\":\"2\",\"isAction\":true},"
        + "{\"key\":\"104\",\"name\":\"Adult\",\"displayName\":\"Adult\",\"layerIdx\":\"2\",\"isAction\":true}],"
        + "\"links\":[{\"from\":\"100\",\"to\":\"101\"},{\"from\":\"100\",\"to\":\"102\"},"
        + "{\"from\":\"101\",\"to\":\"103\"},{\"from\":\"102\",\"to\":\"104\"}]}";

    /** Saves TREE in the view and gives back "status answer" of loading it again. */
    static String saveAndLoad() throws Exception {
        // Saving replaces whatever an earlier test stored in the shared view, so the load that
        // follows sees TREE whatever ran before.
        String saved = host.send("POST", "/rest/blaze/tree/save", "application/json",
            "{\"cmdId\":\"save_tree_data\",\"treeId\":\"" + viewId + "\",\"treeDataModel\":" + TREE + "}");
        assertTrue(saved.startsWith("200") && saved.contains("Save successful."), saved);
        return host.send("POST", "/rest/blaze/tree/load", "application/json",
            "{\"cmdId\":\"load_tree_data\",\"treeId\":\"" + viewId + "\"}");
    }

    @Test
    public void savesATreeWithNodesAndLoadsItBack() throws Exception {
        String loaded = saveAndLoad();
        // the conditions with their bounds, the actions and the keys saved; each node under the branch it was linked to
        assertTrue(loaded.startsWith("200") && loaded.contains("\"name\":\"< 18\"") && loaded.contains("\"rightValue\":\"18\"")
            && loaded.contains("\"name\":\">= 18\"") && loaded.contains("\"leftValue\":\"18\"")
            && loaded.contains("\"name\":\"Junior\"") && loaded.contains("\"name\":\"Adult\"")
            && loaded.contains("\"name\":\"age\"") && loaded.contains("\"type\":\"integer\"")
            && loaded.contains("\"path\":\"segment\"") && loaded.contains("\"actionType\":\"string\""), loaded);
        // substring(4) drops the status and the space in front of the JSON body.
        JSONObject answer = new JSONObject(loaded.substring(4));
        // parents maps a node key to the key it is linked from, and names maps each key to its
        // node name; together they turn links into name pairs, whatever keys the loaded tree uses.
        Map<String, String> parents = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        for (Object link : answer.getJSONArray("links"))
            parents.put(((JSONObject) link).getString("to"), ((JSONObject) link).getString("from"));
        for (Object node : answer.getJSONArray("nodes"))
            names.put(((JSONObject) node).getString("key"), ((JSONObject) node).getString("name"));
        // Only linked nodes get an entry, so the root, which is no link's target, is left out;
        // with TREE this gives four pairs.
        Map<String, String> branches = new HashMap<>();
        for (Map.Entry<String, String> node : names.entrySet())
            if (parents.containsKey(node.getKey()))
                branches.put(node.getValue(), names.get(parents.get(node.getKey())));
        assertEquals(Map.of("< 18", "Start", ">= 18", "Start", "Junior", "< 18", "Adult", ">= 18"), branches);
    }

    @Test
    public void countsTheRecordsOfAnUploadedDataSetThatReachEachNodeOfTheSavedTree() throws Exception {
        // Keys come from the reloaded tree, because the stats answer is looked up by those keys
        // below.
        JSONObject tree = new JSONObject(saveAndLoad().substring(4));
        // The upload is a multipart body with boundary XyZ: a CSV of three ages, 12, 30 and 45,
        // with empty segments, plus empty JSON upload parameters.
        String uploaded = host.send("POST", "/rest/blaze/tree/data/resource", "multipart/form-data; boundary=XyZ",
            NdActionsTestHost.multipart("XyZ", "uploadFiles", "people.csv", "age,segment\n12,\n30,\n45,\n", "uploadParams", "{}"));
        assertTrue(uploaded.startsWith("200") && uploaded.contains("\"status\":\"OK\""), uploaded);
        // The context id in the upload answer ties the data set to the profiling command that
        // follows.
        String contextId = String.valueOf(new JSONObject(uploaded.substring(4)).getInt("contextId"));
        // addDataProfiling answers 204 with no body; it is sent before the stats request so that
        // the counts below are taken over this data set.
        String added = host.send("POST", "/rest/blaze/tree/data/" + contextId, "application/json", "{\"command\":\"addDataProfiling\"}");
        assertTrue(added.startsWith("204"), added);

        // The stats request carries the reloaded tree under the key tree.
        String stats = host.send("POST", "/rest/blaze/tree/stats", "application/json", new JSONObject().put("tree", tree).toString());
        assertTrue(stats.startsWith("200"), stats);
        Map<String, Integer> reached = new HashMap<>();
        // counts maps node keys to record counts; the loop turns them into node names.
        JSONObject counts = new JSONObject(stats.substring(4)).getJSONObject("nodes");
        for (Object node : tree.getJSONArray("nodes"))
            reached.put(((JSONObject) node).getString("name"), counts.getInt(((JSONObject) node).getString("key")));
        // Tracing the three ages: all reach Start, 12 goes below 18 to Junior, and 30 and 45 take
        // the at-least-18 branch to Adult, which gives 3, 1, 2, 1 and 2.
        assertEquals(Map.of("Start", 3, "< 18", 1, ">= 18", 2, "Junior", 1, "Adult", 2), reached);
    }

    /** Saves a tree on Vehicle.color, a key of the type given, in a tree instance of its own, and loads it again. */
    static JSONObject saveAndLoadColorTree(String instance, String keyType) throws Exception {
        // Each call writes a separate instance, so the color trees share no instance or view with
        // the main tree or with each other.
        NdActionsTestHost.write(new java.io.File(dir.toFile(), "repository"), "Pricing/" + instance,
            "<instance template=\"/Pricing/TreeTemplate\"><tree><nodes list=\"true\"/></tree></instance>");
        // A new view for this instance, opened and pointed at it as start does for the main
        // instance.
        String view = NdActionsTestHost.view(session, "dectree", null).getViewId();
        host.post(NdActionsTestHost.action("rma_edit_instance_action", view, "CommandCodeParam", "1", "InstancePathParam", "/Pricing/" + instance));
        // Derives the color tree from TREE by text replacement: the age key becomes color on
        // Vehicle.color with the given type, and the two range conditions become the value lists
        // Red and Blue. The replace targets must match TREE's text exactly, or a replacement
        // leaves the text unchanged.
        String tree = TREE.replace("{\"name\":\"age\",\"displayName\":\"age\",\"layerIdx\":\"1\",\"type\":\"integer\",\"path\":\"age\"}",
                "{\"name\":\"color\",\"displayName\":\"color\",\"layerIdx\":\"1\",\"type\":\"" + keyType + "\",\"path\":\"Vehicle.color\"}")
            .replace("\"name\":\"< 18\",\"displayName\":\"< 18\",\"layerIdx\":\"1\",\"leftValue\":\"-infinity\",\"rightValue\":\"18\"",
                "\"name\":\"Red\",\"displayName\":\"Red\",\"layerIdx\":\"1\",\"values\":[\"Red\"]")
            .replace("\"name\":\">= 18\",\"displayName\":\">= 18\",\"layerIdx\":\"1\",\"leftValue\":\"18\",\"leftInclusive\":true,\"rightValue\":\"infinity\"",
                "\"name\":\"Blue\",\"displayName\":\"Blue\",\"layerIdx\":\"1\",\"values\":[\"Blue\"]");
        String saved = host.send("POST", "/rest/blaze/tree/save", "application/json",
            "{\"cmdId\":\"save_tree_data\",\"treeId\":\"" + view + "\",\"treeDataModel\":" + tree + "}");
        assertTrue(saved.startsWith("200") && saved.contains("Save successful."), saved);
        String loaded = host.send("POST", "/rest/blaze/tree/load", "application/json", "{\"cmdId\":\"load_tree_data\",\"treeId\":\"" + view + "\"}");
        assertTrue(loaded.startsWith("200"), loaded);
        return new JSONObject(loaded.substring(4));
    }

    @Test
    public void savesTreesKeyedOnAnEnumerationAndOnAValueListAndLoadsTheirItems() throws Exception {
        // Each row holds the instance name, the key type sent and the key type expected back: an
        // enum key stays enum, and a string key on a property with a value list comes back as
        // string-valuelist.
        for (String[] tree : new String[][] { { "ColorsByEnum", "enum", "enum" }, { "ColorsByList", "string", "string-valuelist" } }) {
            JSONObject answer = saveAndLoadColorTree(tree[0], tree[1]);
            JSONObject key = null;
            for (Object k : answer.getJSONArray("decisionKeys"))
                if ("color".equals(((JSONObject) k).getString("name")))
                    key = (JSONObject) k;
            // The key's constraints list the schema's values in order, Red then Blue, and neither
            // the key nor any node carries errors.
            assertTrue(key != null && tree[2].equals(key.getString("type"))
                && "[\"Red\",\"Blue\"]".equals(key.getJSONArray("constraints").toString()) && key.isNull("errors"), answer.toString());
            for (Object node : answer.getJSONArray("nodes"))
                assertTrue(((JSONObject) node).isNull("errors"), answer.toString());
        }
    }

    @Test
    public void answersAnErrorForATreeNoViewHolds() throws Exception {
        // view999 names no open view, so the load fails with status 500 and a generic message.
        String answer = host.send("POST", "/rest/blaze/tree/load", "application/json", "{\"cmdId\":\"load_tree_data\",\"treeId\":\"view999\"}");
        assertTrue(answer.startsWith("500") && answer.contains("An internal error occurred."), answer);
    }

    @Test
    public void convertsTheTreeToFsmlWithItsConditionsAndActions() throws Exception {
        // The format query parameter selects FSML, and the body is TREE itself rather than a
        // command wrapping a treeId.
        String answer = host.send("POST", "/rest/blaze/tree/as?format=fsml", "application/json", TREE);
        assertTrue(answer.startsWith("200"), answer);
        // The FSML comes back as an XML string in the tree field and is parsed so that XPath can
        // check it.
        Document fsml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(new JSONObject(answer.substring(4)).getString("tree"))));
        XPath x = XPathFactory.newInstance().newXPath();
        // The < 18 node has a condition on the variable age with high bound 18, not inclusive,
        // since TREE sets no inclusive flag for it.
        assertEquals("age < 18 false", x.evaluate("concat(//node[@name='< 18']/condition/@variable, ' < ', "
            + "//node[@name='< 18']/condition/@high, ' ', //node[@name='< 18']/condition/@highInclusive)", fsml));
        // The >= 18 node has low bound 18, inclusive, from leftInclusive true in TREE.
        assertEquals("age >= 18 true", x.evaluate("concat(//node[@name='>= 18']/condition/@variable, ' >= ', "
            + "//node[@name='>= 18']/condition/@low, ' ', //node[@name='>= 18']/condition/@lowInclusive)", fsml));
        // The leaf under >= 18 sets segment, the path of the Action key, to Adult.
        assertEquals("segment=Adult", x.evaluate("concat(//node[@name='>= 18']/node/action/@variable, '=', "
            + "//node[@name='>= 18']/node/action/@value)", fsml));
    }

    @Test
    public void makesSampleDataWithARecordReachingEachLeaf() throws Exception {
        String answer = host.send("POST", "/rest/blaze/tree/data-sample?format=csv", "application/json", TREE);
        assertTrue(answer.startsWith("200"), answer);
        // One record per leaf: 17 reaches Junior as the last integer below the exclusive bound 18,
        // and 18 reaches Adult as the inclusive low bound; only the age column appears.
        assertEquals("age\n17\n18", new JSONObject(answer.substring(4)).getString("sampleData"));
    }
}
