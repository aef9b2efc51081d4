/*
 * Streams a repository export as a zip download, handling GET and POST alike, and records its
 * progress in the session properties so a separate status request can poll it. The request is
 * wrapped to find the session, and the download_option parameter picks the export type. A
 * RepositoryZipExporter then validates, supplies the Content-Disposition header and writes the zip
 * through a wrapper that adapts the response stream to OutputStream. The session property
 * exportWorkspaceStatus moves from in-progress to completed, cancelled or failed. On failure the
 * exception is stored beside it for the poller to report.
 */
package com.quarilix.rmaserver.handlers.daas.export;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerConstants;
import com.quarilix.rmaserver.handlers.NdActionConstants;
import com.quarilix.rmaserver.handlers.daas.config.RepositoryZipExporter;
import com.quarilix.rmaserver.server.NdAjaxActionRequest;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseOutputStream;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.OutputStream;

public class NdExportWorkspaceAsZipController extends NdDefaultHttpServerComponent implements NdActionConfigurationConstants, NdRmaServerConstants, NdActionConstants {

    private static final String UNKNOWN_CONTENT_TYPE = "application/x-unknown";

    /**
     * True only when the repository is version controlled and both its versioning type and
     * repository type equal 1; the status handler in this package calls it to fill
     * isRepositoryDownloadAllowed.
     */
    static boolean isRepositoryDownloadAllowed(final NdRmaRepository repository) {
        final boolean res;
        if (repository.isVersionControlled() && 1 == repository.getRepositoryVersioningType()
                && 1 == repository.getRepositoryType()) {
            res = true;
        } else {
            res = false;
        }
        return res;
    }

    /**
     * GET and POST run the same export, so the client may use either method.
     */
    @Override
    public void processHttpPost(final NdHttpRequest request, final NdHttpResponse response, final NdHttpSession session) throws NdHttpServerComponentException, IOException {
        exportWorkspace(request, response, session);
    }

    @Override
    public void processHttpGet(final NdHttpRequest request, final NdHttpResponse response, final NdHttpSession session) throws NdHttpServerComponentException, IOException {
        exportWorkspace(request, response, session);
    }

    /**
     * Both log overloads forward to the context, so export failures are written to the container
     * log.
     */
    public void log(final String message) {
        getContext().log(message);
    }

    public void log(final String message, final Throwable t) {
        getContext().log(message, t);
    }

    private void exportWorkspace(final NdHttpRequest request, final NdHttpResponse response, final NdHttpSession session) throws NdHttpServerComponentException, IOException {

        // Get the context
        final NdHttpServletContext context = getContext();
        // Wrap the request
        final NdAjaxActionRequest actionRequest = new NdAjaxActionRequest(request, session, context);
        // Get the NdRmaSession
        final NdRmaSession rmaSession = (NdRmaSession) actionRequest.getAttribute("com.quarilix.rma.rmaSession");
        // Without a session or repository the method returns before touching the response or the
        // status property, so any earlier status is left as it was.
        if (!isSessionWithRepository(rmaSession)) {
            return;
        }

        final NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();

        // Declared outside the try so the finally block can close it; it stays null if a failure
        // comes before the stream is opened.
        ResponseStreamWrapper responseStream = null;
        // These start with defaults because the catch block passes both to the download log even
        // when the failure happens before they are read.
        String componentName = "";
        int exportType = 0;
        try {
            // Get component name
            componentName = request.getParameter("component_name");

            final String downloadOption = request.getParameter("download_option");
            // download_workspace selects export type 2; any other value, including a missing
            // parameter, selects type 1, a project config export.
            if ("download_workspace".equals(downloadOption)) {
                exportType = 2;
            } else {
                // Project config export
                exportType = 1;
            }

            final RepositoryZipExporter exporter = new RepositoryZipExporter(rmaSession, exportType, null);
            // Validation runs before any header or status is set, so a rejected export leaves the
            // response untouched and is recorded as failed by the catch block.
            exporter.validate();

            // Set the content type
            response.setContentType(UNKNOWN_CONTENT_TYPE);
            // Set the content disposition header
            response.setHeader("Content-Disposition", exporter.getContentDisposition());

            // Set in-progress status before exporting
            sessionProperties.setSessionProperty("exportWorkspaceStatus", "exportWorkspaceInProgress");

            // Export workspace zip file to response outputStream
            responseStream = new ResponseStreamWrapper(response.getOutputStream());
            // The exporter writes the whole zip into the wrapper; in-progress was set first so a
            // poll during this write sees it.
            exporter.export(responseStream);
            // Set completed status
            if (sessionProperties != null) {
                // Reached only when export returns normally, and logs the download as successful
                // with the same component name and type.
                sessionProperties.setSessionProperty("exportWorkspaceStatus", "exportWorkspaceCompleted");
                NdRmaProjectEndpointsHelper.logDownloadWorkspaceChanges(rmaSession, componentName, exportType, true);
            }
        } catch (final Exception e) {
            // true if the client cancels the file download while it is in-progress.
            boolean cancelledByUser = false;

            // On Tomcat a cancellation by the user shows up as a ClientAbortException
            if (e instanceof NdRomException) {
                // A client abort is recognised only when it arrives wrapped in an NdRomException;
                // matching the class by name needs no Tomcat class at compile time. Every other
                // exception counts as a failure.
                final NdRomException romException = (NdRomException) e;
                final Throwable t = romException.getException();
                if (t != null) {
                    final String className = t.getClass().getName();
                    if ("org.apache.catalina.connector.ClientAbortException".equals(className)) {
                        cancelledByUser = true;
                    }
                }
            }

            // Cancellations are not logged as errors.
            if (!cancelledByUser) {
                log(NdWrappedExceptionSupport.getMessage(e), e);
            }
            if (sessionProperties != null) {
                try {
                    // Set the status
                    if (cancelledByUser) {
                        sessionProperties.setSessionProperty("exportWorkspaceStatus", "exportWorkspaceCancelled");
                    } else {
                        // The stored exception is what the status handler returns to the client;
                        // when its text contains the localised broken-pipe string, a plain
                        // Exception with the custom message is stored instead.
                        sessionProperties.setSessionProperty("exportWorkspaceStatus", "exportWorkspaceFailed");
                        // Replace a broken pipe exception with a clearer message for the client
                        final Exception exception = e.toString().contains(NdStrings.getString("BrokenPipe")) ? new Exception(NdStrings.getString("CustomMsgForBrokenPipeIOException")) : e;
                        sessionProperties.setSessionProperty("exportWorkspaceException", exception);
                        NdRmaProjectEndpointsHelper.logDownloadWorkspaceChanges(rmaSession, componentName, exportType, false);
                    }
                } catch (final Exception ee) {
                    // A failure while recording the status is logged and then passed to
                    // throwHttpServerException.
                    log(NdWrappedExceptionSupport.getMessage(ee), ee);
                    throwHttpServerException(ee);
                }
            }
        } finally {
            // Runs on every path, including early failures where responseStream is still null, and
            // closes the response stream through the wrapper.
            NdIOUtil.closeSafely(responseStream);
        }
    }

    private boolean isSessionWithRepository(final NdRmaSession rmaSession) {
        return rmaSession != null && rmaSession.hasRepository();
    }

    /**
     * Adapts the response stream to java.io.OutputStream, which the exporter takes; each call
     * forwards directly to the wrapped stream.
     */
    private static final class ResponseStreamWrapper extends OutputStream {

        private final NdHttpResponseOutputStream responseStream;

        ResponseStreamWrapper(final NdHttpResponseOutputStream stream) {
            // Rejects a null stream at construction, so the write methods need no check.
            NdBaseObject.advAssertNonNull(stream);
            this.responseStream = stream;
        }

        @Override
        public void write(final int ints) throws IOException {
            // A single byte goes out as a one-element array; only the low eight bits of the int
            // are kept, so 0x141 is written as 0x41.
            write(new byte[]{(byte) ints});
        }

        @Override
        public void write(final byte[] bytes) throws IOException {
            responseStream.write(bytes);
        }

        @Override
        public void write(final byte[] bytes, final int off, final int len) throws IOException {
            responseStream.write(bytes, off, len);
        }

        @Override
        public void flush() throws IOException {
            responseStream.flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the wrapper closes the response stream itself.
            responseStream.close();
        }
    }
}
