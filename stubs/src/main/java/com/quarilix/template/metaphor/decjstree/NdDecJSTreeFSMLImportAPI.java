/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeFSMLImportAPI, which is not
 * available to this build. A plain stand-in for the decision tree to FSML conversion: it reads the tree's JSON (its
 * decision keys, nodes and links, as the tree editor saves it) and builds the FSML tree from it: the decision keys,
 * then the root node with each node's children under it; a condition node carries its condition on the variable of
 * its layer's key (its bounds, its values, or otherwise="true" for "Any other value"), an action node assigns its
 * name to the variable of its layer's key:
 *   <fsml><decisionTree>
 *     <decisionKeys><decisionKey layer="1" name="age" variable="age" type="integer"/>...</decisionKeys>
 *     <node key="100" name="Start">
 *       <node key="101" name="&lt; 18"><condition variable="age" low="-infinity" high="18" lowInclusive="false" highInclusive="false"/>
 *         <node key="103" name="Junior"><action variable="segment" value="Junior"/></node></node>...
 *     </node></decisionTree></fsml>
 */
package com.quarilix.template.metaphor.decjstree;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdDecJSTreeFSMLImportAPI {

    public String convertDecJSTreeToFSML(String decJSTree) throws Exception {
        JSONObject tree = new JSONObject(decJSTree);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element decisionTree = (Element) doc.appendChild(doc.createElement("fsml")).appendChild(doc.createElement("decisionTree"));

        Element keys = (Element) decisionTree.appendChild(doc.createElement("decisionKeys"));
        Map<String, String> variableOfLayer = new HashMap<String, String>();
        for (Object k : array(tree, "decisionKeys")) {
            JSONObject key = (JSONObject) k;
            String layer = key.optString("layerIdx", key.optString("layerId"));
            String variable = key.optString("path", "").isEmpty() ? key.optString("name") : key.getString("path");
            variableOfLayer.put(layer, variable);
            Element e = (Element) keys.appendChild(doc.createElement("decisionKey"));
            e.setAttribute("layer", layer);
            e.setAttribute("name", key.optString("name"));
            e.setAttribute("variable", variable);
            e.setAttribute("type", key.optString("type"));
        }

        Map<String, JSONObject> nodes = new LinkedHashMap<String, JSONObject>();
        for (Object n : array(tree, "nodes")) {
            nodes.put(((JSONObject) n).getString("key"), (JSONObject) n);
        }
        Map<String, List<String>> children = new HashMap<String, List<String>>();
        Set<String> linkedTo = new HashSet<String>();
        for (Object l : array(tree, "links")) {
            children.computeIfAbsent(((JSONObject) l).getString("from"), k -> new ArrayList<String>()).add(((JSONObject) l).getString("to"));
            linkedTo.add(((JSONObject) l).getString("to"));
        }
        for (String key : nodes.keySet()) {
            if (!linkedTo.contains(key)) {
                decisionTree.appendChild(node(doc, key, nodes, children, variableOfLayer, false));
            }
        }

        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    private static Element node(Document doc, String key, Map<String, JSONObject> nodes, Map<String, List<String>> children,
        Map<String, String> variableOfLayer, boolean conditional) {
        JSONObject node = nodes.get(key);
        Element e = doc.createElement("node");
        e.setAttribute("key", key);
        e.setAttribute("name", node.optString("name"));
        String variable = variableOfLayer.getOrDefault(node.optString("layerIdx"), "");
        if (node.optBoolean("isAction")) {
            Element action = (Element) e.appendChild(doc.createElement("action"));
            action.setAttribute("variable", variable);
            action.setAttribute("value", node.optString("name"));
        } else if (conditional) {
            Element condition = (Element) e.appendChild(doc.createElement("condition"));
            condition.setAttribute("variable", variable);
            JSONObject meta = node.optJSONObject("metaData");
            JSONArray values = node.optJSONArray("values");
            if ((meta != null && meta.optBoolean("isDefault"))
                || (values != null && values.length() == 1 && "Any other value".equals(values.optString(0)))) {
                condition.setAttribute("otherwise", "true");
            } else if (values != null) {
                for (Object v : values) {
                    condition.appendChild(doc.createElement("value")).setTextContent(String.valueOf(v));
                }
            } else {
                condition.setAttribute("low", node.optString("leftValue", "-infinity"));
                condition.setAttribute("high", node.optString("rightValue", "infinity"));
                condition.setAttribute("lowInclusive", String.valueOf(node.optBoolean("leftInclusive")));
                condition.setAttribute("highInclusive", String.valueOf(node.optBoolean("rightInclusive")));
            }
        }
        for (String child : children.getOrDefault(key, new ArrayList<String>())) {
            if (nodes.containsKey(child)) {
                e.appendChild(node(doc, child, nodes, children, variableOfLayer, true));
            }
        }
        return e;
    }

    private static JSONArray array(JSONObject tree, String name) {
        return tree.optJSONArray(name) == null ? new JSONArray() : tree.getJSONArray(name);
    }
}
