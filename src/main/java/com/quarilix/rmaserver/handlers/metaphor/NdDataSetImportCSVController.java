/*
 * Receives a multipart form upload, splits the body on its boundary line, and collects file parts
 * by file name and plain form fields by field name. The fields "viewId" and "appletId" select the
 * view and the table model the uploaded CSV file is parsed against. Import progress is recorded in
 * the view's custom properties: "DataSetImportStatus" is set to 0 on entry, to -1 together with
 * "DataSetImportErr" on failure, and to 1 once the parsed data set is stored under a key built
 * from the applet id.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.metaphor.profiler.AppletProfiler;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.rmaserver.util.parser.CsvParserFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class NdDataSetImportCSVController extends NdDefaultHttpServerComponent {
    /**
     * Marker strings used to locate headers and values inside each multipart part.
     */
    private static final String CONTENT_TYPE_HEADER = "Content-Type:";
    private static final String FILENAME_PARAM = "filename=\"";
    private static final String BACKSLASH = "\\";
    private static final String QUOTE = "\"";
    private static final String NAME_PARAM = "name=";
    private static final String CONTENT_DISPOSITION_HEADER = "Content-Disposition:";
    private static final String CRLF = "\r\n";

    /**
     * GET and POST are handled identically.
     */
    public void processHttpPost(NdHttpRequest req, NdHttpResponse resp, NdHttpSession session) throws NdHttpServerComponentException, IOException {
        processRequest(req, resp, session);
    }

    public void processHttpGet(NdHttpRequest req, NdHttpResponse resp, NdHttpSession session) throws NdHttpServerComponentException, IOException {
        processRequest(req, resp, session);
    }

    public void log(String message) {
        getContext().log(message);
    }

    public void log(String message, Throwable throwable) {
        getContext().log(message, throwable);
    }

    private void processRequest(NdHttpRequest req, NdHttpResponse resp, NdHttpSession session)
            throws NdHttpServerComponentException, IOException {
        NdHttpServletContext context = getContext();
        NdAjaxActionRequest nexEditRequest = new NdAjaxActionRequest(req, session, context);
        NdRmaSession rmaSession = (NdRmaSession) nexEditRequest
                .getAttribute("com.quarilix.rma.rmaSession");

        String reqBody = null;

        try {
            reqBody = req.getRequestBody();
        } catch (IOException e) {
            log(e.getMessage(), e);
            throwHttpServerException(e);
        }

        // The first line of the body is taken as the boundary; for a body starting "--abc\r\n" the
        // delimiter is "--abc". A body with no CRLF makes indexOf return -1 and substring throw.
        String delimeter = reqBody.substring(0, reqBody.indexOf(CRLF));
        String[] parts = split(reqBody, delimeter);
        Hashtable<String,String> files = new Hashtable<String,String>();
        Hashtable<String,String> fields = new Hashtable<String,String>();
        String fileName = null;

        for (int i = 0; i < parts.length; i++) {
            // A part carrying filename=" is treated as a file upload.
            if (parts[i].indexOf(FILENAME_PARAM) > -1) {
                String temp = parts[i].substring(parts[i].indexOf(FILENAME_PARAM)
                        + FILENAME_PARAM.length());
                // Cuts the value at its line end, then keeps the text after the last backslash up
                // to the closing quote, so C:\data\set.csv" yields set.csv; with no backslash
                // lastIndexOf gives -1 and the name starts at 0.
                temp = temp.substring(0, temp.indexOf(CRLF));
                fileName = temp.substring(temp.lastIndexOf(BACKSLASH) + 1,
                        temp.indexOf(QUOTE));
                int typeIndex = parts[i].indexOf(CONTENT_TYPE_HEADER);
                // Moves past the end of the Content-Type line, then past the blank line, so start
                // points at the first byte of the file content.
                int start = parts[i].indexOf(CRLF, typeIndex) + CRLF.length();
                start = parts[i].indexOf(CRLF, start) + CRLF.length();
                temp = parts[i].substring(start);
                // Drops only the final CRLF before the next boundary, keeping the file's own line
                // breaks.
                temp = temp.substring(0, temp.lastIndexOf(CRLF));
                // Parts with the same file name overwrite earlier ones, and fileName keeps the
                // last file part seen.
                files.put(fileName, temp);
            } else if (parts[i].indexOf(NAME_PARAM) > -1) {
                // skip the opening quote after name=
                String temp = parts[i].substring(parts[i].indexOf(NAME_PARAM)
                        + NAME_PARAM.length() + 1);
                // Stops one character before the line end to drop the closing quote, so
                // name="viewId" gives viewId.
                String formName = temp.substring(0, temp.indexOf(CRLF) - 1);
                int typeIndex = parts[i].indexOf(CONTENT_DISPOSITION_HEADER);
                // Skips the Content-Disposition line and the blank line after it.
                int start = parts[i].indexOf(CRLF, typeIndex) + CRLF.length();
                start = parts[i].indexOf(CRLF, start) + CRLF.length();
                // Only the first line of a field value is kept.
                int end = parts[i].indexOf(CRLF, start);
                temp = parts[i].substring(start, end);
                fields.put(formName, temp);
            }
        }

        importDataSet(rmaSession, files, fields, fileName);
    }

    private void importDataSet(NdRmaSession rmaSession, Hashtable fileHasTable, Hashtable fieldsHashTable,
                               String fileName)
            throws NdHttpServerComponentException {
        String viewID = (String) fieldsHashTable.get("viewId");
        NdRmaView view = rmaSession.getView(viewID);
        Hashtable props = (Hashtable) view.getViewProperties().getCustomProperties();
        // Marks the import as started before any lookup, so a failure below always overwrites a
        // known value.
        props.put("DataSetImportStatus", new Integer(0));
        Exception error = null;
        String decTableId = (String) fieldsHashTable.get("appletId");
        int numDimensions = 0;
        FilteredTableModel filteredTableModel = null;
        try {
            filteredTableModel = MetaphorDecTableHelper.getTableModelForView(view, decTableId);
            NdDecTableInfo decTInfo =
                filteredTableModel.getServerModel().getTableInfo();
            // The expected dimension count is the sum of column and row condition groups, e.g. 2
            // column groups and 1 row group give 3, which validateRowCount checks the data set
            // against.
            numDimensions = decTInfo.getColumnConditionGroupCount() +
                decTInfo.getRowConditionGroupCount();
        } catch (NdRMAException e) {
            props.put("DataSetImportErr", e);
            props.put("DataSetImportStatus", new Integer(-1));
            log(e.getMessage(), e);
            throwHttpServerException(e);
        } catch (NdRmaServerException e) {
            props.put("DataSetImportErr", e);
            props.put("DataSetImportStatus", new Integer(-1));
            log(e.getMessage(), e);
            throwHttpServerException(e);
        }
        // A request with no file part gives null content and takes the empty-file error path.
        String content = fileName == null ? null : (String) fileHasTable.get(fileName);
        // A missing file is reported the same way as an empty one.
        if (content == null || content.equals("")) {
            error = new Exception(NdStrings.lookup("EmptyDatasetFile"));
            props.put("DataSetImportErr", error);
            props.put("DataSetImportStatus", new Integer(-1));
            throwHttpServerException(error);
        }
        try {
            CsvParserFactory parserFactory = new CsvParserFactory();
            // getBytes uses the platform default charset, which the parser then reads back.
            ByteArrayInputStream contentInput = new ByteArrayInputStream(content.getBytes());
            // The parser is chosen from the file name and the table model, and its result is cast
            // to ProfileDataSet.
            ProfileDataSet ds = (ProfileDataSet) parserFactory.createParser(fileName, filteredTableModel).parse(contentInput);
            ds.validateRowCount(numDimensions);
            MetaphorDecTableHelper.validateRecordValues(filteredTableModel, ds);
            String sessionDataSetIdKey = "viewPropertiesDataSetKey||" + decTableId;
            // Any profiler attached to this applet is detached and its stored entry removed before
            // the new data set is saved, so the view no longer holds a profiler for this applet.
            AppletProfiler profiler = MetaphorDecTableHelper.findProfilerForApplet(view, decTableId);
            if (profiler != null)
                filteredTableModel.removeListener(profiler);
            String profileKey = "viewPropertiesProfilerKey||" + decTableId;
            props.remove(profileKey);
            props.put(sessionDataSetIdKey, ds);
            props.put("DataSetImportStatus", new Integer(1));
        } catch (Exception ex) {
            props.put("DataSetImportErr", ex);
            props.put("DataSetImportStatus", new Integer(-1));
            throwHttpServerException(ex);
        }
    }

    /**
     * Returns the pieces between occurrences of separator plus the remainder, so the result always
     * has at least one element; a body starting with the separator gives an empty first piece.
     */
    private static String[] split(String original, String separator) {
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while (index >= 0) {
            nodes.addElement(original.substring(0, index));
            // Only one character past the match is dropped, so for separator "--abc" the next
            // piece begins with "-abc"; the parsing above locates headers with indexOf, so that
            // prefix is passed over.
            original = original.substring(index + 1);
            index = original.indexOf(separator);
        }
        nodes.addElement(original);
        // Create split string array
        String[] result = new String[nodes.size()];
        // Always true, because the remainder is added after the loop.
        if (nodes.size() > 0) {
            nodes.copyInto(result);
        }
        return result;
    }
}
