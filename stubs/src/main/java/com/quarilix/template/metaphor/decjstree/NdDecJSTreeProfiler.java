/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeProfiler, which is not
 * available to this build. A plain stand-in for the decision tree profiler: it reads the CSV data set it is given
 * (first line the column names) and answers from it; it evaluates no rules.
 */
package com.quarilix.template.metaphor.decjstree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** The record count and the column names of the data set, as JSON. */
    public String evaluate(String request, InputStream csv) throws IOException {
        new JSONObject(request);
        CsvResultData data = getValidCsvData(null, csv);
        if (data.status != CsvResultData.Status.OK) {
            throw new IOException(data.messages[1]);
        }
        JSONObject result = new JSONObject();
        result.put("totalRecordCount", data.totalRecordCount);
        result.put("columns", new JSONArray(data.data[0]));
        return result.toString();
    }

    /** A CSV header line naming the variables the tree tests (its "variable" values), in order. */
    public String createSampleData(String tree, String format) {
        Set<String> names = new LinkedHashSet<String>();
        Matcher m = Pattern.compile("\"variable\"\\s*:\\s*\"([^\"]+)\"").matcher(tree == null ? "" : tree);
        while (m.find()) {
            names.add(m.group(1));
        }
        return String.join(",", names);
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
