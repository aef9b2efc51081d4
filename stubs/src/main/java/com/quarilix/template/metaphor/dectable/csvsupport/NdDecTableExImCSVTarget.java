/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImCSVTarget, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.util.data.csv.NdCsvParser;

import java.util.Properties;

public class NdDecTableExImCSVTarget {
    private final NdDecTableExImConnectionInfo connectionInfo;
    private final NdDecTableExImUserInfo userInfo;
    private final NdDecTableExImFormatInfo formatInfo;
    private final Object model;
    private final NdDecTableExImStatusHandler statusHandler;
    private boolean sanityCheckResult;

    public NdDecTableExImCSVTarget(NdDecTableExImConnectionInfo connectionInfo, NdDecTableExImUserInfo userInfo,
        NdDecTableExImFormatInfo formatInfo, NdDecTableRmaServerModel model, Object options,
        NdDecTableExImStatusHandler statusHandler) {
        this(connectionInfo, userInfo, formatInfo, (Object) model, statusHandler);
    }

    public NdDecTableExImCSVTarget(NdDecTableExImConnectionInfo connectionInfo, NdDecTableExImUserInfo userInfo,
        NdDecTableExImFormatInfo formatInfo, NdDecTableModel model, Object options,
        NdDecTableExImStatusHandler statusHandler) {
        this(connectionInfo, userInfo, formatInfo, (Object) model, statusHandler);
    }

    public NdDecTableExImCSVTarget(NdDecTableExImConnectionInfo connectionInfo, NdDecTableExImUserInfo userInfo,
        NdDecTableExImFormatInfo formatInfo, NdDecTableModel model, NdDecTableExImStatusHandler statusHandler) {
        this(connectionInfo, userInfo, formatInfo, (Object) model, statusHandler);
    }

    private NdDecTableExImCSVTarget(NdDecTableExImConnectionInfo connectionInfo, NdDecTableExImUserInfo userInfo,
        NdDecTableExImFormatInfo formatInfo, Object model, NdDecTableExImStatusHandler statusHandler) {
        this.connectionInfo = connectionInfo;
        this.userInfo = userInfo;
        this.formatInfo = formatInfo;
        this.model = model;
        this.statusHandler = statusHandler;
    }

    /** Splits CSV text into rows of fields. */
    public String[][] getTableDataFromFile(String csvText) {
        return NdCsvParser.parseString(csvText == null ? "" : csvText);
    }

    /**
     * The data must hold a header row of non-empty column names and at least one rule row, and no
     * row may have more fields than the header. A failure is reported to the status handler at
     * error level when asked to.
     */
    public void importSanityCheck(String[][] data, boolean report) {
        String problem = null;
        if (data == null || data.length == 0) {
            problem = "The CSV file is empty";
        } else if (data.length < 2) {
            problem = "The CSV file holds no rule rows";
        } else {
            for (int c = 0; c < data[0].length && problem == null; c++) {
                if (data[0][c].trim().isEmpty()) {
                    problem = "Column " + (c + 1) + " of the header row has no name";
                }
            }
            for (int r = 1; r < data.length && problem == null; r++) {
                if (data[r].length > data[0].length) {
                    problem = "Row " + (r + 1) + " has " + data[r].length + " fields, the header has " + data[0].length;
                }
            }
        }
        sanityCheckResult = problem == null;
        if (problem != null && report && statusHandler != null) {
            statusHandler.showMessage(problem, 2);
        }
    }

    public boolean getSanityCheckResult() {
        return sanityCheckResult;
    }

    /** Who exported, when, with which comments and format. */
    public void writeMetaDataToProperties(Properties properties) {
        if (userInfo != null) {
            properties.setProperty("userName", String.valueOf(userInfo.getUserName()));
            properties.setProperty("date", String.valueOf(userInfo.getDate()));
            properties.setProperty("comments", userInfo.getComments() == null ? "" : userInfo.getComments());
        }
        if (connectionInfo != null) {
            properties.setProperty("projectURL", String.valueOf(connectionInfo.getProjectURL()));
            properties.setProperty("targetURL", String.valueOf(connectionInfo.getTargetURL()));
        }
        if (formatInfo != null) {
            properties.setProperty("format", String.valueOf(formatInfo.getExImFormatType()));
        }
    }

    /** Joins rows of fields into CSV text; fields holding the separator, quotes or line breaks are quoted. */
    public static String string2DArrayToCSV(Object[][] rows, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object[] row : rows) {
            for (int c = 0; c < row.length; c++) {
                if (c > 0) {
                    sb.append(separator);
                }
                String f = row[c] == null ? "" : row[c].toString();
                if (f.contains(separator) || f.contains("\"") || f.contains("\n") || f.contains("\r")) {
                    f = "\"" + f.replace("\"", "\"\"") + "\"";
                }
                sb.append(f);
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }
}
