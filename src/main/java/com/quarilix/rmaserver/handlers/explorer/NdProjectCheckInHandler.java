/*
 * Serves project check-in requests. execute validates the session, clones it and dispatches on the
 * action id to NdProjectCommandSupport: config check-in plus unversioned BOMs, a checked-in status
 * query, cancel check-out, or a whole-project check-in that may first open the project named by
 * selected_project_path. It then answers with a preferences XML element describing the session's
 * current project. Failures become an error status, not a thrown exception, and a project opened
 * here is disposed in finally.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Class NdProjectCheckInHandler does the check in of the project files.
 */
public class NdProjectCheckInHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {
	
	/** The command support. */
	private NdProjectCommandSupport commandSupport;
	
	/* (non-Javadoc)
	 * @see com.quarilix.rmaserver.handlers.NdAbstractActionHandler#execute(com.quarilix.rmaserver.handlers.NdActionRequest)
	 */
	@Override
	public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {
		NdRmaSession finalRmaSession = null;
		NdRmaSession rmaSession = getRmaSession(actionRequest);
		NdAction action = actionRequest.getAction();
		if (isSessionValid(actionRequest, rmaSession)) {
			// Created on the first valid request and reused by later requests on this handler.
			if (commandSupport == null) {
				commandSupport = new NdProjectCommandSupport();
			}
			// The project switch and the response both use this cloned session rather than
			// rmaSession.
			finalRmaSession = rmaSession.cloneSession();
			NdRmaRepository repository = finalRmaSession.getRepository();
			NdRmaProject sessionPrj = null;
		    // Set only by the isProjectCheckedIn action when the project is not yet an instance
		    // version; it adds projectIsNew and isRmaCreated to the response.
		    boolean isProjectNewElement = false;
		    String checkInMessage = action.getRequestParameter("checkInMessage");
		    try {
			    NdRmaProject prj = finalRmaSession.getProject();
			    action.getViewId();
				// checkInProjectFile takes this branch only for an instance-version project; for a
				// never-checked-in project the same id falls through to the full project check-in
				// below.
				if (action.getId().equals("checkInProjectFile") && NdRmaSessionSupport.isInstanceVersion(prj)) {
					commandSupport.checkInProjectConfig(finalRmaSession, action, checkInMessage);
					commandSupport.checkInUnversionedBoms(rmaSession, action, checkInMessage);
				} else if (action.getId().equals("isProjectCheckedIn")) {
					isProjectNewElement = !commandSupport.isProjectCheckedIn(prj);
				} else if (action.getId().equals("cancelCheckOutProjectFile")) {
					commandSupport.cancelCheckOutProjectConfig(finalRmaSession, action);
				} else if (action.getId().equals("checkInProject") || action.getId().equals("checkInProjectFile")) {
					// Defaults to the session project and is replaced when selected_project_path
					// names another location or the session has no project.
					NdRmaProject projectTarget = prj;
		    		String projectPath = action.getRequestParameter("selected_project_path");
		    		if (projectPath != null) {
		    			if ((prj == null) || !prj.getLocation().toString().equals(projectPath)) {
		    				projectTarget = repository.openProject(NdLocationFactory.createLocation(projectPath));
		    				// Kept so the finally block disposes only a project opened here; it
		    				// stays null when the session's own project is used.
		    				sessionPrj = projectTarget;
		    				finalRmaSession.getSessionProperties().setProjectLocationAsString(projectPath);
		    				finalRmaSession.setProject(projectTarget);
		    			}
			    	} else if (projectTarget == null) {
			    		// With no path and no session project there is nothing to check in.
			    		throw new NdRMAException(NdStrings.getString("ProjectIsNotSecified"));
			    	}
		    		// An already checked-in target is skipped, so a repeated request only rebuilds
		    		// the response.
		    		boolean isProjectCheckedIn = commandSupport.isProjectCheckedIn(projectTarget);
		    		if (!isProjectCheckedIn) {
		    			commandSupport.checkInProject(finalRmaSession, action, checkInMessage);
		    		}
		    	}
			    // Reads the project from the cloned session, so after a switch it describes the
			    // newly opened project.
			    action.setResponseData(buildProjectResponse(finalRmaSession, isProjectNewElement));
		    	action.setResponseStatus("success");
		    } catch(Exception e) {
		    	action.setResponseExceptions(new Exception[]{e});
		    	action.setResponseStatus("error");
		    } finally {
		    	NdRmaServiceSupport.projectDispose(sessionPrj);
		    }
	    }
		// Invalid sessions reach here too, with no dispatch done.
		return action.getDocumentForResponse();
	}
	
	/**
	 * Builds the project response.
	 *
	 * @param finalRmaSession the final rma session
	 * @param isProjectNewElement the is project new element
	 * @return the element
	 * @throws NdRMAException the nd rma exception
	 */
	private Element buildProjectResponse(NdRmaSession finalRmaSession,
			boolean isProjectNewElement) throws NdRMAException {
		// The project must be non-null; the result is the root of a new preferences document
		// holding the name preference, the optional new-project flags and selected_project_path.
		NdRmaProject project = finalRmaSession.getProject();
		Document prefDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element prefElement = prefDoc.createElement("preferences");
		prefDoc.appendChild(prefElement);
		
		Element projectNameElement = prefDoc.createElement("preference");
		projectNameElement.setAttribute("name", "CURRENT_PROJECT_NAME");
		prefDoc.getDocumentElement().appendChild(projectNameElement);
		NdXPathUtils.setNodeValue(projectNameElement , project.getDisplayName());
		if(isProjectNewElement) {
			Element projectNewElement = prefDoc.createElement("projectIsNew");
			NdXPathUtils.setNodeValue(projectNewElement , "true");
			prefElement.appendChild(projectNewElement);
			boolean isRmaCreated = NdProjectCreationHandler.isBusinessUserProject(project);
			Element rmaCreatedElement = prefDoc.createElement("isRmaCreated");
			NdXPathUtils.setNodeValue(rmaCreatedElement , String.valueOf(isRmaCreated));
			prefElement.appendChild(rmaCreatedElement);
		}
		Element projPathElement = prefDoc.createElement("selected_project_path");
		NdXPathUtils.setNodeValue(projPathElement , project.getLocation().toString());
		prefElement.appendChild(projPathElement);
		return prefDoc.getDocumentElement();
	}
}
