/*
 * Serves an HTTP GET or POST that downloads the decision table behind a session view as a ZIP
 * file. handleRequest looks up the RMA session and the view named by the request parameters, then
 * builds the table model and an export target that reports to a logging status handler.
 * writeExportZip sets the download headers and streams two ZIP entries through a wrapper around
 * the response stream: a properties file of metadata from the target, then a CSV of the formatted
 * table rows. Each failure is logged through the servlet context and then passed to
 * throwHttpServerException.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImCSVTarget;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImConnectionInfo;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatInfo;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatter;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImStatusHandler;
import com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImUserInfo;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdURLEncoder;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseOutputStream;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * HTTP component whose GET and POST both run the same export path, so callers may use either
 * method.
 */
public class NdDecTableExImCSVController extends NdDefaultHttpServerComponent {

    private static final String ZIP_CONTENT_TYPE              = "application/zip";
    private static final String CONTENT_DISPOSITION_HEADER    = "Content-Disposition";


    @Override
    public void processHttpPost(final NdHttpRequest aRequest, final NdHttpResponse aResponse,
                                final NdHttpSession aSession) throws NdHttpServerComponentException, IOException {
        handleRequest(aRequest, aResponse, aSession);
    }


    @Override
    public void processHttpGet(final NdHttpRequest aRequest, final NdHttpResponse aResponse,
                               final NdHttpSession aSession) throws NdHttpServerComponentException, IOException {
        handleRequest(aRequest, aResponse, aSession);
    }


    /**
     * Writes to the servlet context log; the nested status handler also logs through this method.
     */
    public void log(final String message) {
        getContext().log(message);
    }


    public void log(final String message, final Throwable throwable) {
        getContext().log(message, throwable);
    }


    /**
     * Reads the view, applet, format and comment parameters only when decTableImExp equals EXPORT,
     * ignoring case. For any other value they stay null and no ZIP is written.
     */
    private void handleRequest(final NdHttpRequest request, final NdHttpResponse response,
                               final NdHttpSession session) throws NdHttpServerComponentException {
        final NdHttpServletContext context = getContext();

        final NdAjaxActionRequest ajaxRequest = new NdAjaxActionRequest(request, session, context);
        // The RMA session is read as a request attribute under this fixed key, not as a request
        // parameter.
        final NdRmaSession rmaSession = (NdRmaSession) ajaxRequest.getAttribute("com.quarilix.rma.rmaSession");

        String viewId = null;
        final String impExp = request.getParameter("decTableImExp");

        String exportFormat = null;
        String exportComments = null;
        String appletId = null;
        if (impExp.equalsIgnoreCase("EXPORT")) {
            exportFormat = request.getParameter("exportFormat");
            exportComments = request.getParameter("exportComments");
            viewId = request.getParameter("viewId");
            appletId = request.getParameter("appletId");
        }

        final NdRmaView view = rmaSession.getView(viewId);
        final NdRmaEntry viewEntry = view.getViewEntry();
        String displayName = null;
        try {
            // The view entry's display name later becomes both the download file name and the base
            // name of the two ZIP entries.
            displayName = viewEntry.getDisplayName();
        } catch (final NdRMAException e) {
            log(e.getMessage(), e);
            throwHttpServerException(e);
        }

        // Create view/values model
        NdDecTableModel model = null;

        try {
            // The model comes from the view and the applet id, and is switched out of read-only
            // mode before the export target is built around it.
            model = MetaphorDecTableHelper.getTableModelForView(view, appletId);
            model.setReadOnly(false);
        } catch (final NdRMAException e) {
            log(e.getMessage(), e);
            throwHttpServerException(e);
        } catch (final NdRmaServerException e) {
            log(e.getMessage(), e);
            throwHttpServerException(e);
        }

        // User info gets an empty first value, the current time and the comments the caller
        // supplied.
        final NdDecTableExImUserInfo userInfo = new NdDecTableExImUserInfo("", new Date(), exportComments);
        final NdDecTableExImConnectionInfo connectionInfo = new NdDecTableExImConnectionInfo("", "", "", "", "");
        final NdDecTableExImFormatInfo formatInfo = new NdDecTableExImFormatInfo();
        // The default format attributes are set before the requested format type, so the type
        // chosen by the caller is applied on top of those defaults.
        formatInfo.setExImFormatAttributes();
        formatInfo.setExImFormatType(exportFormat);
        // Create status handler
        final StatusLogHandler statusHandler = new StatusLogHandler(0);
        final NdDecTableExImCSVTarget target = new NdDecTableExImCSVTarget(connectionInfo, userInfo, formatInfo, model,
            null, statusHandler);

        // Execute it
        if (impExp.equalsIgnoreCase("EXPORT")) {
            writeExportZip(target, formatInfo, model, statusHandler, displayName, response, request);
        }
    }

    /**
     * Wrapper to make the HTTPOutputStream usable from common util methods.
     *
     */
    private static final class ResponseOutputStreamWrapper extends OutputStream {
        /**
         * Every call is forwarded to this response stream; the wrapper keeps no buffer of its own.
         */
        private final NdHttpResponseOutputStream responseStream;

        ResponseOutputStreamWrapper(final NdHttpResponseOutputStream aStream) {
            NdBaseObject.advAssertNonNull(aStream);
            this.responseStream = aStream;
        }


        @Override
        public void write(final int b) throws IOException {
            // The single-byte write puts the low eight bits of the int into a one-byte array and
            // sends it through the array write.
            final byte[] buffer = new byte[1];
            buffer[0] = (byte) b;
            write(buffer);
        }


        @Override
        public void write(final byte[] data) throws IOException {
            responseStream.write(data);
        }


        @Override
        public void write(final byte[] data, final int offset, final int length) throws IOException {
            responseStream.write(data, offset, length);
        }


        @Override
        public void flush() throws IOException {
            responseStream.flush();
        }


        @Override
        public void close() throws IOException {
            // Closing the wrapper also closes the response stream, so closing the ZIP stream ends
            // the response body.
            responseStream.close();
        }
    }

    /**
     * The headers are set before the output stream is opened, so they go out ahead of the ZIP
     * bytes. The properties entry is written before the CSV entry.
     */
    private void writeExportZip(final NdDecTableExImCSVTarget target, final NdDecTableExImFormatInfo formatInfo,
                                final NdDecTableModel model, final NdDecTableExImStatusHandler statusHandler,
                                final String displayName, final NdHttpResponse response, final NdHttpRequest request)
                                    throws NdHttpServerComponentException {
        ZipOutputStream zipOut = null;
        final String userAgent = null;
        String contentDispositionHeader;
        String zipName = displayName;
        // When needsUnicodeEncoding returns false, the header uses the extended filename* form
        // with the name percent-encoded as UTF-8. Otherwise it uses a plain quoted filename.
        // Either way ".zip" is appended.
        if (!needsUnicodeEncoding(zipName)) {
            contentDispositionHeader = "attachment; filename*=utf-8''" + NdURLEncoder.encodeForUTF8(zipName) + ".zip";
        } else {
            contentDispositionHeader = "attachment; filename=\"" + zipName + ".zip\"";
        }
        response.setContentType(ZIP_CONTENT_TYPE);
        response.setHeader(CONTENT_DISPOSITION_HEADER, contentDispositionHeader);

        try {
            final OutputStream oStream = new ResponseOutputStreamWrapper(response.getOutputStream());

            zipOut = new ZipOutputStream(oStream);

            // First export the properties sheet
            final Properties metaData = new Properties();
            target.writeMetaDataToProperties(metaData);

            // Unless the system property allows non-ASCII characters in entry names, the entry
            // base name is rebuilt from the display name by NdIOUtil. The header set above keeps
            // the original name.
            if (!NdSystemProperties.isRetainNonAsciiCharsInZipEntryName()) {
                zipName = NdIOUtil.replaceUnicodeCharsInName(displayName);
            }
            try {
                // Metadata is serialised into memory first, so the whole properties text can be
                // written as one complete ZIP entry.
                final ByteArrayOutputStream oStr = new ByteArrayOutputStream();
                // On runtimes older than 1.6, Properties.save writes ISO 8859-1 text with escapes.
                // On newer runtimes store(Writer, String) is looked up by reflection and given a
                // UTF-8 writer.
                if (NdSystemProperties.isJavaVersionLessThan(NdSystemProperties.JAVA_VERSION_16)) {
                    metaData.save(oStr, NdStrings.lookup("ExportedPropertiesComments"));
                } else {
                    // Try storing in utf-8 without using JDK 1.6 features by using reflection.
                    try {
                        final OutputStreamWriter writ = new OutputStreamWriter(oStr, "UTF8");
                        final Method m = Properties.class.getMethod("store", Writer.class, String.class);
                        m.invoke(metaData, writ, NdStrings.lookup("ExportedPropertiesComments"));
                        // The writer must be flushed here or encoded characters still held in its
                        // buffer would be missing from the byte array.
                        writ.flush();
                    } catch (final Exception e) {
                        metaData.save(zipOut, NdStrings.lookup("ExportedPropertiesComments")); // Don't attempt writing utf-8 if the environment doesn't support it.
                    }
                }
                oStr.flush();
                // For example, a display name of "Rates" gives the entries "Rates.properties" and
                // "Rates.csv".
                addZipEntry(zipOut, zipName + ".properties", oStr.toByteArray());
            } catch (final IOException e) {
                log(e.getMessage(), e);
                throwHttpServerException(e);
            }

            // Export into string array
            final NdDecTableExImFormatter formatter = formatInfo.getFormatter(model);
            Object[][] exportDataRows = null;

            try {
                // The formatter built for the model returns the table as a two-dimensional array
                // of rows and cells.
                exportDataRows = formatter.exportFromDecTable();
            } catch (final NdMetaphorModelException e) {
                // Level 2 puts the error label in front of the text. setMessage only stores the
                // message and does not log it.
                statusHandler.setMessage(e.getMessage(), 2);
                throwHttpServerException(e);
            }

            // Convert string array to a single CSV string
            final String csvString = NdDecTableExImCSVTarget.string2DArrayToCSV(exportDataRows, ",");

            addZipEntry(zipOut, zipName + ".csv", csvString.getBytes("UTF8"));

            // finish writes the ZIP central directory and closes any open entry. The close in the
            // finally block still runs, so the response stream is closed on both success and
            // failure.
            zipOut.finish();
        } catch (final IOException e) {
            log(e.getMessage(), e);
            throwHttpServerException(e);

        } finally {
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (final IOException e) {
                    // A failure while closing is only logged, so an exception thrown earlier is
                    // not replaced by it.
                    log(e.getMessage(), e);
                }
            }
        }

    }


    /**
     * Each entry is compressed with DEFLATED. putNextEntry closes the entry that was open before
     * it, so repeated calls write entries one after another.
     */
    private void addZipEntry(final ZipOutputStream zipOut, final String entryPath, final byte[] data)
            throws IOException {

        final ZipEntry entry = new ZipEntry(entryPath);

        entry.setMethod(ZipEntry.DEFLATED);
        zipOut.putNextEntry(entry);
        zipOut.write(data);
        zipOut.flush();
    }


    /**
     * Searches the name for any character outside printable ASCII (0x20 to 0x7E) and returns true
     * only when a match was made and its toString equals the literal "'null'". If the pattern
     * fails to compile, the error is logged and the method returns false.
     */
    private boolean needsUnicodeEncoding(final String aName) {
        NdRegularExpression regEx = null;
        NdRegExMatch regExMatch = null;
        try {
            regEx = new NdRegularExpression("[^\\x20-\\x7E]", null);
            regExMatch = regEx.match(aName);
        } catch (final NdRegExSyntaxException syntaxException) {
            log(syntaxException.getMessage(), syntaxException);
        }
        if (regExMatch != null && regExMatch.toString().equals("'null'")) {
            return true;
        }
        return false;

    }

    /**
     * Status handler that stores one message with its level and logs it through the servlet
     * context when it is shown. Levels map to labels: 0 is fine, 1 warning, 2 error and 10 none,
     * with unknown levels treated as fine.
     */
    class StatusLogHandler implements NdDecTableExImStatusHandler {

        private int minLevel;

        private String operationName = "OfflineOperation";
        private String message       = "";

        /**
         * Starts at -1, which is below any minimum of 0 or more, so calling showMessage before any
         * message is set logs nothing.
         */
        private int messageLevel     = -1;


        public StatusLogHandler(final int aLogLevelMin) {
            this.minLevel = aLogLevelMin;
            // The constructor logs the minimum level it was given, using that level's label.
            log(NdStrings.formatOne("InitStatusMsgHandler", levelLabel(aLogLevelMin)));
        }


        /**
         * Show message
         */
        public void showMessage() {
            if (messageLevel >= minLevel) {
                // The logged line is the level label, " : ", the localised status text for the
                // operation name, and then the message. For example, after setMessage("bad row",
                // 2) the line reads as the error level label, then the OfflineOperationStatus
                // text, then the error label and "bad row".
                final String msg = levelLabel(messageLevel) + " : " + NdStrings.lookup(operationName + "Status") + message;
                log(msg);
            }
        }


        @Override
        public void setMessage(final String aMessage, final int aLogLevel) {
            messageLevel = aLogLevel;
            message = aMessage;
            // Only levels 1 and 2 get a label in front of the text; any other level keeps the text
            // unchanged.
            switch (messageLevel) {
                case 1:
                    message = NdStrings.lookup("WarningLabel") + message;
                    break;
                case 2:
                    message = NdStrings.lookup("ErrorLabel") + message;
                    break;
            }
        }


        /**
         * Unlike setMessage, this sets no warning or error label before logging.
         */
        public void showMessage(final String aMessage, final int aLogLevel) {
            messageLevel = aLogLevel;
            message = aMessage;
            showMessage();
        }


        /**
         * Always answers yes after logging the question, so no operation waits on a user reply.
         */
        public boolean showQuestion(final String question, final int type) {
            showMessage(question, type);
            return true;
        }


        public String getOperationName() {
            return operationName;
        }


        public void setOperationName(final String anOperationName) {
            this.operationName = anOperationName;
        }


        public int getMinLevel() {
            return minLevel;
        }


        private String levelLabel(final int level) {
            String label = "";
            switch (level) {
                case 10:
                    label = NdStrings.lookup("LogLevelNONE");
                    break;
                case 2:
                    label = NdStrings.lookup("LogLevelERROR");
                    break;
                case 1:
                    label = NdStrings.lookup("LogLevelWARNING");
                    break;
                case 0:
                    label = NdStrings.lookup("LogLevelFINE");
                    break;
                default:
                    label = NdStrings.lookup("LogLevelFINE");
                    break;
            }
            return label;
        }

    }
}
