/*
 * Renames a project by moving it inside its repository under a new name, and answers with an XML
 * preferences list that describes the renamed project. When the session's current project, and
 * possibly the current view's entry, was the renamed one, both are pointed at the moved project. A
 * project opened only for the rename is handed to projectDispose afterwards. Any failure becomes
 * the response exception with status "error".
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdProjectRenameHandler extends NdAbstractActionHandler
    implements NdActionConfigurationConstants
{

    /**
     * Only "renameProject" is handled; any other action id returns the response document without a
     * status being set here.
     */
    public Document execute(NdActionRequest actionRequest)
        throws NdRmaServerException
    {
        NdRmaSession session = getRmaSession(actionRequest);
        NdRmaRepository repo = session.getRepository();
        NdAction action = actionRequest.getAction();
        String viewId = action.getViewId();
        if(!isSessionValid(actionRequest, session))
            return action.getDocumentForResponse();
        NdRmaProject project = null;
        try
        {
            if(action.getId().equals("renameProject"))
            {
                String projectPath = action.getRequestParameter("selected_project_path");
                String newName = action.getRequestParameter("newName");
                if(!NdRmaServiceSupport.isValueSignificant(projectPath))
                    throw new NdRMAException(NdStrings.getString("ProjectIsNotSecified"));
                boolean projectMatched = false;
                boolean viewMatched = false;
                NdRmaProject sourceProject;
                // The session's project counts as the source only when its location string equals
                // the requested path exactly; otherwise the project is opened from that path.
                if(session.getProject() != null && session.getProject().getLocation().toString().equals(projectPath))
                {
                    sourceProject = session.getProject();
                    projectMatched = true;
                    // The view is retargeted later only if its entry is the very same project
                    // object, compared by identity.
                    if(session.getView(viewId).getViewEntry() == sourceProject)
                        viewMatched = true;
                } else
                {
                    sourceProject = repo.openProject(NdLocationFactory.createLocation(projectPath));
                }
                if(sourceProject != null)
                {
                    // The destination is the source location with its last two external components
                    // removed, and newName is the name given to the moved project there.
                    NdRmaProject renamedProject = repo.moveProject(sourceProject, sourceProject.getLocation().removeLastExternalComponent().removeLastExternalComponent(), newName);
                    // The session's stored location string, its project and then the matching view
                    // are all switched to the renamed project, so later requests no longer see the
                    // old location.
                    if(projectMatched)
                    {
                        session.getSessionProperties().setProjectLocationAsString(renamedProject.getLocation().toString());
                        session.setProject(renamedProject);
                        if(viewMatched)
                            session.getView(viewId).setViewEntry(renamedProject);
                    } else
                    {
                        // a project not held by the session is released once the response is built
                        project = renamedProject;
                    }
                    // The response carries the path as it was requested, not the renamed location.
                    action.setResponseData(buildRenameResponse(session, projectPath, renamedProject));
                    action.setResponseStatus("success");
                } else
                {
                    // A null result from openProject is reported with the same message as a
                    // missing path.
                    throw new NdRMAException(NdStrings.getString("ProjectIsNotSecified"));
                }
            }
        }
        catch(Exception e)
        {
            action.setResponseExceptions((new Exception[] {
                e
            }));
            action.setResponseStatus("error");
        }
        finally
        {
            NdRmaServiceSupport.projectDispose(project);
        }
        return action.getDocumentForResponse();
    }

    /**
     * Builds a "list" root holding a "preferences" element and a "selected_project_path" element.
     * The preferences are CURRENT_PROJECT_NAME with the display name and lastModified and isNew
     * attributes, and IS_BUSINESS_USER_PROJECT as "true" or "false".
     */
    private Element buildRenameResponse(NdRmaSession session, String projectPath, NdRmaProject project)
        throws NdRMAException
    {
        Document resultDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element result = resultDocument.createElement("list");
        resultDocument.appendChild(result);
        Element preferences = resultDocument.createElement("preferences");
        result.appendChild(preferences);
        Element selectedProjectPath = resultDocument.createElement("selected_project_path");
        NdXPathUtils.setNodeValue(selectedProjectPath, projectPath);
        result.appendChild(selectedProjectPath);
        Element preference = resultDocument.createElement("preference");
        preference.setAttribute("name", "CURRENT_PROJECT_NAME");
        preferences.appendChild(preference);
        NdXPathUtils.setNodeValue(preference, project.getDisplayName());
        String lastMod = String.valueOf(project.getLastModifiedDate());
        // isNew is "true" for a version-controlled repository and stays an empty string otherwise.
        String isNew = "";
        if(session.getRepository().isVersionControlled())
            isNew = "true";
        preference.setAttribute("lastModified", lastMod);
        preference.setAttribute("isNew", isNew);
        preference = resultDocument.createElement("preference");
        preference.setAttribute("name", "IS_BUSINESS_USER_PROJECT");
        preferences.appendChild(preference);
        boolean isBusinessProject = NdProjectCreationHandler.isBusinessUserProject(project);
        NdXPathUtils.setNodeValue(preference, (new Boolean(isBusinessProject)).toString());
        return resultDocument.getDocumentElement();
    }
}
