/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeProfiler, which is not
 * available to this build. A plain stand-in for the decision tree profiler: it reads the CSV data set it is given
 * (first line the column names) and answers from it, counting the records that reach each node of the tree given
 * (see evaluate); it runs no rules.
 */
package com.quarilix.template.metaphor.decjstree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NdDecJSTreeProfiler {

    /** The outcome of reading a CSV data set: its rows (header first), or why it cannot be used. */
    public static class CsvResultData {

        public enum Status { OK, FAIL }

        public Status status;
        public String[] messages;
        public String[][] data;
        public String fileName;
        public int totalRecordCount;
    }

    private final TimeZone timeZone;
    private final Locale locale;

    public NdDecJSTreeProfiler(TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone;
        this.locale = locale;
    }

    /** The rows of the CSV (header first); FAIL with a message when it has no header line. */
    public CsvResultData getValidCsvData(String tree, InputStream csv) throws IOException {
        List<String[]> rows = readCsv(csv);
        CsvResultData result = new CsvResultData();
        if (rows.isEmpty() || rows.get(0).length == 0 || rows.get(0)[0].trim().isEmpty()) {
            result.status = CsvResultData.Status.FAIL;
            result.messages = new String[] { "NoHeader", "The data set has no column names" };
            result.data = new String[0][];
        } else {
            result.status = CsvResultData.Status.OK;
            result.messages = new String[0];
            result.data = rows.toArray(new String[rows.size()][]);
            result.totalRecordCount = rows.size() - 1;
        }
        return result;
    }

    /**
     * The record count and the column names of the data set, and when the request holds a "tree" (its decision keys,
     * nodes and links, as the tree is saved) the number of records that reach each node ("nodes", by node key). A
     * record goes from a node to the first child whose values or bounds hold the record's value in the column of the
     * child's decision key (its path or name), else to its "Any other value" child; it reaches every action child.
     */
    public String evaluate(String request, InputStream csv) throws IOException {
        JSONObject req = new JSONObject(request);
        CsvResultData data = getValidCsvData(null, csv);
        if (data.status != CsvResultData.Status.OK) {
            throw new IOException(data.messages[1]);
        }
        JSONObject result = new JSONObject();
        result.put("totalRecordCount", data.totalRecordCount);
        result.put("columns", new JSONArray(data.data[0]));
        Object tree = req.opt("tree");
        if (tree != null) {
            result.put("nodes", countNodes(tree instanceof JSONObject ? (JSONObject) tree : new JSONObject(tree.toString()), data.data));
        }
        return result.toString();
    }

    private static JSONObject countNodes(JSONObject tree, String[][] rows) {
        Map<String, JSONObject> nodes = new LinkedHashMap<String, JSONObject>();
        for (Object n : tree.optJSONArray("nodes") == null ? new JSONArray() : tree.getJSONArray("nodes")) {
            nodes.put(((JSONObject) n).getString("key"), (JSONObject) n);
        }
        Map<String, List<String>> children = new HashMap<String, List<String>>();
        Set<String> linkedTo = new HashSet<String>();
        for (Object l : tree.optJSONArray("links") == null ? new JSONArray() : tree.getJSONArray("links")) {
            String from = ((JSONObject) l).getString("from");
            String to = ((JSONObject) l).getString("to");
            children.computeIfAbsent(from, k -> new ArrayList<String>()).add(to);
            linkedTo.add(to);
        }
        Map<String, Integer> columnOfLayer = new HashMap<String, Integer>();
        List<String> header = Arrays.asList(rows[0]);
        for (Object k : tree.optJSONArray("decisionKeys") == null ? new JSONArray() : tree.getJSONArray("decisionKeys")) {
            JSONObject key = (JSONObject) k;
            String path = key.optString("path", "");
            int column = header.indexOf(path);
            if (column < 0) {
                column = header.indexOf(key.optString("name", ""));
            }
            if (column < 0) {
                column = header.indexOf(path.substring(path.lastIndexOf('.') + 1));
            }
            columnOfLayer.put(key.optString("layerIdx", key.optString("layerId")), column);
        }
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (String key : nodes.keySet()) {
            counts.put(key, 0);
        }
        for (int r = 1; r < rows.length; r++) {
            for (String key : nodes.keySet()) {
                if (!linkedTo.contains(key)) {
                    walk(key, rows[r], nodes, children, columnOfLayer, counts);
                }
            }
        }
        return new JSONObject(counts);
    }

    private static void walk(String key, String[] row, Map<String, JSONObject> nodes, Map<String, List<String>> children,
        Map<String, Integer> columnOfLayer, Map<String, Integer> counts) {
        counts.put(key, counts.get(key) + 1);
        String otherwise = null;
        for (String child : children.getOrDefault(key, new ArrayList<String>())) {
            JSONObject node = nodes.get(child);
            if (node == null) {
                continue;
            }
            if (node.optBoolean("isAction")) {
                walk(child, row, nodes, children, columnOfLayer, counts);
            } else if (isOtherwise(node)) {
                otherwise = child;
            } else {
                Integer column = columnOfLayer.get(node.optString("layerIdx"));
                if (column != null && column >= 0 && column < row.length && holds(node, row[column].trim())) {
                    walk(child, row, nodes, children, columnOfLayer, counts);
                    return;
                }
            }
        }
        if (otherwise != null) {
            walk(otherwise, row, nodes, children, columnOfLayer, counts);
        }
    }

    private static boolean isOtherwise(JSONObject node) {
        JSONObject meta = node.optJSONObject("metaData");
        JSONArray values = node.optJSONArray("values");
        return (meta != null && meta.optBoolean("isDefault"))
            || (values != null && values.length() == 1 && "Any other value".equals(values.optString(0)));
    }

    /** Whether the node's values list the value, or its bounds (numbers, or "-infinity"/"infinity") hold it. */
    private static boolean holds(JSONObject node, String value) {
        JSONArray values = node.optJSONArray("values");
        if (values != null) {
            for (Object v : values) {
                if (value.equals(String.valueOf(v).trim()) || sameNumber(value, String.valueOf(v).trim())) {
                    return true;
                }
            }
            return false;
        }
        Double x = number(value);
        String left = node.optString("leftValue", null);
        String right = node.optString("rightValue", null);
        if (x == null || left == null || right == null) {
            return false;
        }
        Double l = "-infinity".equals(left) ? Double.NEGATIVE_INFINITY : number(left);
        Double h = "infinity".equals(right) ? Double.POSITIVE_INFINITY : number(right);
        return l != null && h != null && (node.optBoolean("leftInclusive") ? x >= l : x > l)
            && (node.optBoolean("rightInclusive") ? x <= h : x < h);
    }

    private static boolean sameNumber(String a, String b) {
        Double x = number(a);
        return x != null && x.equals(number(b));
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Sample data for the tree (its decision keys, nodes and links, as the tree is saved), as CSV: a header line naming
     * the variables its condition keys test (their path, else their name), then one record for each leaf of the tree
     * that reaches it (see evaluate): on each condition of the leaf's branch the record holds a value the condition
     * holds (its first value, a bound it includes, else a number between its bounds), elsewhere nothing.
     */
    public String createSampleData(String tree, String format) {
        JSONObject json = new JSONObject(tree);
        Map<String, JSONObject> nodes = new LinkedHashMap<String, JSONObject>();
        for (Object n : json.optJSONArray("nodes") == null ? new JSONArray() : json.getJSONArray("nodes")) {
            nodes.put(((JSONObject) n).getString("key"), (JSONObject) n);
        }
        Map<String, String> parents = new HashMap<String, String>();
        Set<String> inner = new HashSet<String>();
        for (Object l : json.optJSONArray("links") == null ? new JSONArray() : json.getJSONArray("links")) {
            parents.put(((JSONObject) l).getString("to"), ((JSONObject) l).getString("from"));
            inner.add(((JSONObject) l).getString("from"));
        }
        Set<String> conditionLayers = new HashSet<String>();
        for (String key : parents.keySet()) {
            if (nodes.containsKey(key) && !nodes.get(key).optBoolean("isAction")) {
                conditionLayers.add(nodes.get(key).optString("layerIdx"));
            }
        }
        List<String> layers = new ArrayList<String>();
        List<String> header = new ArrayList<String>();
        for (Object k : json.optJSONArray("decisionKeys") == null ? new JSONArray() : json.getJSONArray("decisionKeys")) {
            JSONObject key = (JSONObject) k;
            String layer = key.optString("layerIdx", key.optString("layerId"));
            if (conditionLayers.contains(layer) && !layers.contains(layer)) {
                layers.add(layer);
                header.add(key.optString("path", "").isEmpty() ? key.optString("name") : key.getString("path"));
            }
        }
        StringBuilder csv = new StringBuilder(String.join(",", header));
        for (String leaf : nodes.keySet()) {
            if (inner.contains(leaf) || !parents.containsKey(leaf)) {
                continue;
            }
            String[] record = new String[layers.size()];
            Arrays.fill(record, "");
            for (String key = leaf; parents.containsKey(key); key = parents.get(key)) {
                JSONObject node = nodes.get(key);
                int column = node == null || node.optBoolean("isAction") ? -1 : layers.indexOf(node.optString("layerIdx"));
                if (column >= 0) {
                    record[column] = sampleValue(node, siblings(key, parents, nodes));
                }
            }
            csv.append('\n').append(String.join(",", record));
        }
        return csv.toString();
    }

    private static List<JSONObject> siblings(String key, Map<String, String> parents, Map<String, JSONObject> nodes) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (Map.Entry<String, String> link : parents.entrySet()) {
            if (link.getValue().equals(parents.get(key)) && !link.getKey().equals(key) && nodes.containsKey(link.getKey())) {
                result.add(nodes.get(link.getKey()));
            }
        }
        return result;
    }

    /** A value the node's condition holds; for "Any other value", one none of its siblings holds. */
    private static String sampleValue(JSONObject node, List<JSONObject> siblings) {
        if (isOtherwise(node)) {
            for (int i = 0; ; i++) {
                String candidate = i == 0 ? "other" : "other" + i;
                boolean held = false;
                for (JSONObject sibling : siblings) {
                    held |= !isOtherwise(sibling) && holds(sibling, candidate);
                }
                if (!held) {
                    return candidate;
                }
            }
        }
        JSONArray values = node.optJSONArray("values");
        if (values != null) {
            return values.length() == 0 ? "" : String.valueOf(values.get(0)).trim();
        }
        String left = node.optString("leftValue", "-infinity");
        String right = node.optString("rightValue", "infinity");
        Double l = "-infinity".equals(left) ? null : number(left);
        Double h = "infinity".equals(right) ? null : number(right);
        double value;
        if (l != null && node.optBoolean("leftInclusive")) {
            value = l;
        } else if (h != null && node.optBoolean("rightInclusive")) {
            value = h;
        } else if (l != null && h != null) {
            value = h - l > 1 ? Math.floor(l) + 1 : (l + h) / 2;
        } else if (l != null) {
            value = Math.floor(l) + 1;
        } else if (h != null) {
            value = Math.ceil(h) - 1;
        } else {
            value = 0;
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static List<String[]> readCsv(InputStream csv) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        if (csv == null) {
            return rows;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(csv, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }
}
