/*
 * Answers the client polls that follow a workspace zip export. The exportWorkspaceStatus action
 * reads the status and exception that the zip controller stores in the session properties. It
 * returns the status as XML or the stored exception as an error, then resets a finished status so
 * it is reported once. The exportWorkspaceInfo action reports whether the user may download and
 * whether the repository permits it.
 */
package com.quarilix.rmaserver.handlers.daas.export;

import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdExportWorkspaceStatusCheckHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {

    @Override
    public Document execute(final NdActionRequest request) throws NdRmaServerException {

        final NdRmaSession rmaSession = getRmaSession(request);
        final NdAction action = request.getAction();

        // An invalid session returns the response document as the action currently holds it,
        // without reading or clearing any status.
        if (!isSessionValid(request, rmaSession)) {
            return action.getDocumentForResponse();
        }

        try {
            final String actionId = action.getId();
            if ("exportWorkspaceStatus".equals(actionId)) {
                final NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
                final String status = (String) sessionProperties.getSessionProperty("exportWorkspaceStatus");

                // A failed export is reported as an error carrying the exception the controller
                // stored, not as a status string.
                if ("exportWorkspaceFailed".equals(status)) {
                    final Exception exception = (Exception) sessionProperties.getSessionProperty("exportWorkspaceException");
                    action.setResponseExceptions(new Exception[]{exception});
                    action.setResponseStatus("error");
                } else {
                    // When responding the status, send the string. The status itself
                    // can be in-progress or completed.
                    final Document dataDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
                    final Element statusElement = dataDocument.createElement("exportWorkspaceStatus");
                    dataDocument.appendChild(statusElement);
                    // A missing status is reported as in-progress, which covers a poll that
                    // arrives before the controller has set anything; after a clear, the literal
                    // value cleared is returned.
                    final String responseStatus = status != null ? status : "exportWorkspaceInProgress";
                    statusElement.setTextContent(responseStatus);

                    action.setResponseData(dataDocument.getDocumentElement());
                    action.setResponseStatus("success");
                }
                // The clear happens after the response is built, so a completed, cancelled or
                // failed status reaches one poll and later polls get cleared; the stored exception
                // is dropped at the same time.
                if (status != null && (status.equals("exportWorkspaceCompleted") || status.equals("exportWorkspaceCancelled") || status.equals("exportWorkspaceFailed"))) {
                    // Clear  the status if completed, cancelled, or failed
                    sessionProperties.setSessionProperty("exportWorkspaceStatus", "cleared");
                    sessionProperties.removeSessionProperty("exportWorkspaceException");
                }
            } else if ("exportWorkspaceInfo".equals(actionId)) {
                final NdRmaRepository repository = rmaSession.getRepository();

                boolean isAdminUser;
                // Download is enabled only when the session has the export workspace command and
                // the user named by the connection argument is an admin; otherwise it is false
                // with no admin lookup.
                if (rmaSession.getSessionProperties().hasExportWorkspaceCommand()) {
                    final String user = rmaSession.getSessionProperties().getUserNameConnectionArgPropertyName();
                    isAdminUser = NdLcmHelper.isAdminUser(rmaSession, user);
                } else {
                    isAdminUser = false;
                }
                final Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
                final Element infoElement = doc.createElement("exportWorkspaceStatusInfo");
                doc.appendChild(infoElement);
                final String statusForResponse = String.valueOf(isAdminUser);
                final Element statusRootElement = doc.createElement("isDownloadEnabled");
                infoElement.appendChild(statusRootElement);
                statusRootElement.setTextContent(statusForResponse);

                // Calls the controller's package-private static check, true only for
                // version-controlled repositories whose versioning and repository types are both
                // 1.
                final boolean isRepositoryDownloadAllowed = NdExportWorkspaceAsZipController.isRepositoryDownloadAllowed(repository);
                final Element repositoryDownloadAllowedRootElement = doc.createElement("isRepositoryDownloadAllowed");
                infoElement.appendChild(repositoryDownloadAllowedRootElement);
                repositoryDownloadAllowedRootElement.setTextContent(String.valueOf(isRepositoryDownloadAllowed));

                action.setResponseData(doc.getDocumentElement());
                action.setResponseStatus("success");
            }
        } catch (final Exception e) {
            // Report any failure as an error response.
            action.setResponseExceptions(new Exception[]{e});
            // Any exception from either branch, including a failed cast of a stored property,
            // becomes an error response.
            action.setResponseStatus("error");
        }
        // An action id other than the two handled above reaches here with no data or status set by
        // this handler.
        return action.getDocumentForResponse();
    }
}
