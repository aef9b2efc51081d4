/*
 * Carries out the deleteProject action: after a session check it reads the selected project path
 * and an optional flag that allows a versioned project to be deleted. It resolves the project
 * either as the one already open in the session or by opening it from the repository, then deletes
 * it. A deleted session project is also cleared from the session, its view and the stored project
 * location. The response echoes the path on success, or holds the caught exception and an error
 * status.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdProjectDeleteHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {

    /**
     * True only when the location's first path component is exactly "Business User Projects"
     * (case-sensitive); a null location or one with no components gives false instead of failing
     * on the array index.
     */
    private static boolean isBusinessUserProjectLocation(NdLocation location) {
        if (location == null || location.getComponents().length == 0) {
            return false;
        }

        return location.getComponents()[0].equals("Business User Projects");
    }


    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException {
        NdRmaSession rmaSession = getRmaSession(request);
        NdRmaRepository repository = rmaSession.getRepository();
        NdAction action = request.getAction();

        NdRmaView view = rmaSession.getView(action.getViewId());

        // An invalid session returns the response document with no status or data set here.
        if (!isSessionValid(request, rmaSession)) {
            return action.getDocumentForResponse();
        }

        try {
            // Any other action id leaves the response untouched and falls through to return it.
            if (action.getId().equals("deleteProject")) {  //$NON-NLS-1$
                String selectedProjectPath = action.getRequestParameter("selected_project_path");  //$NON-NLS-1$

                // A missing or insignificant path throws, and the catch below turns that into an
                // error response.
                if (!NdRmaServiceSupport.isValueSignificant(selectedProjectPath)) {
                    throw new NdRMAException(NdStrings.getString("ProjectIsNotSecified")); //$NON-NLS-1$
                }

                String allowDeleteVersionedParam = action.getRequestParameter("allow_delete_versioned_project"); //$NON-NLS-1$
                boolean allowDeleteVersioned = false;
                // Without the parameter the flag stays false; with it, new Boolean yields true
                // only for "true" in any letter case, so "yes" or "1" count as false.
                if (allowDeleteVersionedParam != null) {
                    allowDeleteVersioned = new Boolean(allowDeleteVersionedParam);
                }

                NdRmaProject project = null;
                boolean isSessionProject = false;
                NdRmaProject projectToDelete = rmaSession.getProject();

                // reuse the project already open in the session if it is the one being deleted
                if (projectToDelete != null && selectedProjectPath.toString().equals(projectToDelete.getLocation().toString())) {
                    project = projectToDelete;
                    isSessionProject = true;
                } else {
                    project = repository.openProject(selectedProjectPath);
                }

                boolean isBkmProject = false;
                // The BKM flag needs both the host setting and a location under Business User
                // Projects; for example, components ["Business User Projects", "Loans"] qualify
                // only when BKM hosting is enabled.
                if (rmaSession.getSessionProperties().isBKMHostEnabled() && isBusinessUserProjectLocation(project.getLocation())) {
                    isBkmProject = true;

                }

                repository.deleteProject(project, allowDeleteVersioned, isBkmProject);

                // Session state is cleared only after deleteProject returns, so a failed delete
                // leaves the open project in place.
                if (isSessionProject) {
                    rmaSession.setProject(null);
                    view.setViewEntry(null);
                    rmaSession.getSessionProperties().setProjectLocationAsString("");
                }

                action.setResponseData(buildProjectPathResponse(rmaSession, selectedProjectPath));
                action.setResponseStatus("success");
            }
        } catch (Exception e) {
            // Any Exception raised inside the try, checked or runtime, is reported in the response
            // instead of propagating.
            action.setResponseExceptions(new Exception[]{e});
            action.setResponseStatus("error");
        }

        return action.getDocumentForResponse();
    }


    /**
     * Creates a new DOM document whose only child is a selected_project_path element holding the
     * path text; appending it makes it the document element, which is what gets returned.
     */
    private Element buildProjectPathResponse(NdRmaSession rmaSession, String projectPath) throws NdRMAException {
        Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element element = document.createElement("selected_project_path");
        NdXPathUtils.setNodeValue(element, projectPath);
        document.appendChild(element);
        return document.getDocumentElement();
    }
}
