/*
 * Handles the explorer's project actions: listing the sub-projects of a multi-project, resetting
 * the project view, and switching the session to a chosen project. execute dispatches on the
 * action id and updates the shared session state (current project, session properties and views).
 * It writes into the action's response document either a data element with a success status or the
 * caught exceptions with an error status. The one local project picked for release is disposed in
 * the finally block. The first switch records the project left under a session key, and later
 * listings reopen that project.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryExcludedPathsFilter;
import com.quarilix.rma.NdRmaEntryExclusionFilter;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NdProjectSwitchHandler is a concrete subclass of NdAbstractActionHandler that performs the 'Select Project' actions of the RMA Explorer. 
 */
public class NdProjectSwitchHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {
	
	/**
	 * Session property key for the location of the project the user first switched away from;
	 * select_project writes it once and list_projects reads it to reopen that multi-project.
	 */
	private final String parentProjectPathKey = "_PARENT_PROJECT_PATH";
	private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());
	
    /**
     * This method switches an open project in the current RMA view to any other project.
     * An XML document containing the switch project result is added to the response Document.
     */
	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException {
		NdRmaSession rmaSession = getRmaSession(request);
		NdAction action = request.getAction();
		String viewId = action.getViewId();
		NdRmaView view = null;
		// Names the project the finally block disposes. Each path reassigns it to what this call
		// must release: a project opened only for this request, or the project just left after a
		// switch.
		NdRmaProject currentOpenedProject = null;
		// True only between opening a different project and finishing its instance checks; while
		// it is true, the catch blocks leave the session's project and view untouched, because the
		// session still holds the old project.
		boolean isSwitchPending = false;
		// An invalid session returns the response document as it stands, before the try block, so
		// nothing is disposed.
		if(! isSessionValid(request, rmaSession) ) return action.getDocumentForResponse();
		try {
			view = rmaSession.getView(viewId);
			NdRmaRepository repository = rmaSession.getRepository();
			NdRmaProject currentProject = rmaSession.getProject();
			Element responseDataElement = null;
			if (action.getId().equals("list_projects")){				
				// Set by the first project switch; when present, the listing uses that original
				// project rather than the one currently selected.
				NdLocation currentMultiProjectLoation = (NdLocation)rmaSession.getSessionProperties().getSessionProperty(this.parentProjectPathKey);
				NdRmaProject multiProject = null;
				if(currentMultiProjectLoation != null) {
					// A project opened here only to read its sub-projects is handed to finally for
					// disposal, whereas the session's own project on the other branch is left
					// open.
					multiProject = repository.openProject(currentMultiProjectLoation);
					currentOpenedProject = multiProject;
				}
				else {
					multiProject = currentProject;
				}
				
				if (multiProject.isMultiProject() == false) {
					throw new NdRMAException(NdStrings.getString("NotAMultiProject"));
				}
				// With a null path the filter only applies when the session is in a multi-project
				// environment or exactly one project is configured.
				NdRmaEntryExclusionFilter exclusionFilter = this.getExclusionFilter(request, null);
				multiProject.getEntryFilterManager().setEntryExclusionFilter(exclusionFilter);
				NdRmaSubProject [] projectList = multiProject.getSubProjects();
				responseDataElement = buildProjectListElement(projectList, currentProject);
			}
			else if(action.getId().equals("reset_project_view")) {
				// Disposes the project shown in the view and detaches it from both the view and
				// the session; a view with no entry changes nothing.
				NdRmaEntry entry = view.getViewEntry();
				if(entry != null) {
					if(entry instanceof NdRmaProject) {
						try {
							logger.info("Closed project: "+entry.getDisplayName() + " ("+ currentProject.getLocation()+")");
							((NdRmaProject) entry).dispose();
						} catch (NdRMAException e) {
							throw new NdRmaServerException(e);
						}
						view.setViewEntry(null);
					}
					// The session project is cleared whenever the view had an entry, even one that
					// is not a project.
					rmaSession.setProject(null);
				}
				// Returns without setting response data or a status.
				return action.getDocumentForResponse();
			}
			else if(action.getId().equals("select_project")) {
				//project view does not exist -- create a project view
				if(view == null) {
					// The new view id is written back into the action so the response refers to
					// the view actually used.
					String id = this.createProjectView(rmaSession);
					view = rmaSession.getView(id);
					action.setViewId(id);
				}
				
				String selectedProjectPath = (String)action.getRequestParameter("selected_project_path");
				
				if(! NdRmaServiceSupport.isValueSignificant(selectedProjectPath)) {
					throw new NdRMAException(NdStrings.getString("ProjectIsNotSecified"));
				}
				
				NdLocation selectedProjectLocation = NdLocationFactory.createLocation(selectedProjectPath);
				if(! repository.isExistingProjectLocation(selectedProjectLocation)) {
					//check whether the project from where user comes is the deleted project just now. If it is, need to set to null
					if(currentProject != null && selectedProjectPath.equals(currentProject.getLocation().toString())) {
						currentOpenedProject = currentProject;
						rmaSession.getSessionProperties().setProjectLocationAsString("");
						rmaSession.setProject(null);
						view.setViewEntry(null);
					}
					
					throw new NdRMAException(NdStrings.formatWithOne("ProjectDeleted", (NdLocation)selectedProjectLocation));
				}
				else {
					String selectedInstancePath = (String)action.getRequestParameter("selected_instance_path");
					String applicationType = (String)action.getRequestParameter("APPLICATION_TYPE");
					String currentEditorViewId = (String)action.getRequestParameter("currentEditorViewId");
					NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
					// A request without APPLICATION_TYPE falls back to "RMA".
					if(applicationType!=null)
						sessionProperties.setApplicationType(applicationType);
					else
						sessionProperties.setApplicationType("RMA");
					boolean isProjectAlreadyOpen = false;
					NdRmaProject oldProject = currentProject;
					if(oldProject != null ) {
						// Only a different path opens a new project; the same path keeps the
						// already open instance.
						if(! oldProject.getLocation().toString().equals(selectedProjectPath)) {						
							currentProject  = repository.openProject(selectedProjectLocation);
							currentOpenedProject = currentProject;
							isSwitchPending = true;
							logger.info("Opened project: "+currentProject.getDisplayName() + "("+ currentProject.getLocation()+")");
							if(selectedInstancePath != null) {
								// The instance is checked against a cloned session that carries
								// the new project, so if the lookup fails or finds a deleted
								// instance, the real session still holds the old project and the
								// thrown error disposes the new one in finally.
								NdRmaSession clonedRmaSession = rmaSession.cloneSession();
								clonedRmaSession.setProject(currentProject);
								NdRmaEntry selectedInstance = NdRmaAuthorizationSupport.authorizedLookupByLocation(clonedRmaSession, selectedInstancePath);
								if( selectedInstance == null ) {
									currentOpenedProject = currentProject;
									throw new NdRMAException(NdStrings.getString("NoAuthorizationOrUpdateWorkspace"));
								}
								else {
									if(NdRmaServiceSupport.isDeleted(selectedInstance)) {
										currentOpenedProject = currentProject;
										throw new NdRMAException(NdStrings.formatWithOne("InstanceDeleted", (String)selectedInstance.getDisplayName()));
									}
								}
								//check if switched project has the same instance opened in editor. If it has, need to close it
								NdRmaView currentEditorView = rmaSession.getView(currentEditorViewId);
								// An editor entry that is not a project is cleaned up, since it
								// belongs to the project being left.
								if(currentEditorView != null) {						    	
									NdRmaEntry currentEditorViewEntry = currentEditorView.getViewEntry();
									if(! (currentEditorViewEntry instanceof NdRmaProject))
										NdRmaSessionSupport.handleViewEntryCleanup(currentEditorViewEntry, currentEditorView);
								}
								// The instance is already verified, so nulling the path skips the
								// second lookup below.
								selectedInstancePath = null;
							}
							
							// The switch is committed: the old project becomes the one disposed in
							// finally, and its exclusion filter is removed first.
							isSwitchPending = false;
							currentOpenedProject = oldProject;
							oldProject.getEntryFilterManager().setEntryExclusionFilter(null);
					        
					        view.getViewProperties().getCustomProperties().clear();
					        
					        //when the user switches to another project, then we need to remember the old project from which he comes from.
					        //here it is the parent project
					        if(rmaSession.getSessionProperties().getSessionProperty(this.parentProjectPathKey) == null) {
								rmaSession.getSessionProperties().setSessionProperty(this.parentProjectPathKey, oldProject.getLocation());
							}
						}
						else {
							// On the same path the project counts as already open only when the
							// request names an editor view; the flag then suppresses the BTL sync
							// and the reset on a failed lookup.
							if(currentEditorViewId!= null)
					        	isProjectAlreadyOpen = true;
						}
					}
					
					// With no prior project this is the first selection; the project opened here
					// is not marked for disposal, so it stays as the session's project.
					if( currentProject == null) {						
						currentProject  = repository.openProject(selectedProjectLocation);						
					}
						
					// Must precede getExclusionFilter, which reads session.getProject() to update
					// the excluded paths.
					rmaSession.setProject(currentProject);
						
					NdRmaEntryExclusionFilter exclusionFilter = this.getExclusionFilter(request, selectedProjectPath);
					currentProject.getEntryFilterManager().setEntryExclusionFilter(exclusionFilter);
					sessionProperties.setProjectLocationAsString(selectedProjectPath);
					// The multi-project flag is cleared only after the filter is built, so the
					// filter decision above still sees the previous flag value.
					sessionProperties.setMultiProjectEnvironment(false);
					view.setViewEntry(currentProject);
					// Still non-null only when no switch happened, since a switch checks and nulls
					// the path.
					if( selectedInstancePath != null) {
						NdRmaEntry selectedInstance = NdRmaAuthorizationSupport.authorizedLookupByLocation(rmaSession, selectedInstancePath);
						if( selectedInstance == null ) {
							// Unless the project was already open, a failed lookup detaches the
							// session project and view and marks the project for disposal.
							if (!isProjectAlreadyOpen) {
								currentOpenedProject = rmaSession.getProject();
								rmaSession.setProject(null);
								view.setViewEntry(null);
							}
							throw new NdRMAException(NdStrings.getString("NoAuthorizationOrUpdateWorkspace"));
						}
						else {
							if(NdRmaServiceSupport.isDeleted(selectedInstance))
								throw new NdRMAException(NdStrings.formatWithOne("InstanceDeleted", (String)selectedInstance.getDisplayName()));
						}
						
					}
					responseDataElement = buildPreferencesElement(rmaSession.getProject(), isProjectAlreadyOpen, rmaSession);

					//here we should update BTL if it needs sync
					if(! isProjectAlreadyOpen && NdDMPUtil.isDMPEnabled()) {
						NdBTLSyncSupport syncSupport = new NdBTLSyncSupport();
						String results = syncSupport.processBTLSync(rmaSession);
						Document responseDoc = responseDataElement.getOwnerDocument();
						Element syncResultElement = responseDoc.createElement("syncResults");
						NdXPathUtils.setNodeValue(syncResultElement, results);
						Element responseElement = responseDoc.getDocumentElement();
						responseElement.appendChild(syncResultElement);		
					}
				}
			}
			
			// An unrecognised action id reaches here with null data and still reports success.
			action.setResponseData(responseDataElement);
			action.setResponseStatus("success");
			return action.getDocumentForResponse();
		} catch (NdRMAException e) {
			// An authorization failure wrapped in NdRMAException detaches the session project and
			// view and replaces whatever was marked for disposal with that project, unless a
			// switch was pending.
			if(!isSwitchPending && e.getException() instanceof NdPromAuthorizationException) {
				currentOpenedProject = rmaSession.getProject();
				rmaSession.setProject(null);
				view.setViewEntry(null);
			}
			action.setResponseExceptions(new Exception[] {e});
			action.setResponseStatus("error");
		}catch ( NdXPathException  e) {
			action.setResponseExceptions(new Exception[] {e});												
			action.setResponseStatus("error");
		} catch ( NdWrappedRuntimeException e) {
			// The original throwable is unwrapped and reported in place of the runtime wrapper,
			// and the same authorization reset applies.
			Throwable exception = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
			if(!isSwitchPending && exception instanceof NdPromAuthorizationException) {
				currentOpenedProject = rmaSession.getProject();
				rmaSession.setProject(null);
				view.setViewEntry(null);
			}
			action.setResponseExceptions(new Throwable [] { exception});
			action.setResponseStatus("error");
		} finally {
			NdRmaServiceSupport.projectDispose(currentOpenedProject);
		}
		// Reached only after one of the exceptions above was caught and recorded.
		return action.getDocumentForResponse();
	}
	
	/**
	 * Registers a new view in the session showing the session's current project, which may be null
	 * here, and returns its id.
	 */
	private String createProjectView(NdRmaSession rmaSession) {
		NdRmaView projectView = NdRmaViewFactory.createView(rmaSession);
        rmaSession.openView(projectView);
    	projectView.setViewEntry(rmaSession.getProject());
        return projectView.getViewId();
	}
	
	/**
	 * Scans the configured projects and builds a filter from the first match whose exclusion list
	 * is non-empty; a null or empty configured list, or no such match, yields null. Example: with
	 * projects at /a and /b, path /b and no multi-project flag, /a is skipped and /b supplies the
	 * filter.
	 */
	private NdRmaEntryExclusionFilter getExclusionFilter(NdActionRequest request, String currentProjectPath) throws NdRmaServerException {
		NdRmaEntryExcludedPathsFilter exclusionFilter = null;
		NdRmaSession session = getRmaSession(request);
		List projectList = session.getSessionProperties().getConfiguredRMAProjectList();
		
		if(projectList != null && projectList.size() >0) {
			Object currentProjectObj = null;
			Vector exclusionList = null;
			NdRmaSessionProperties sessionProperties = session.getSessionProperties();
			NdProjectInfo projectInfo;
			//now iterate over the list of projects			
			String projectPath;
			int projectListSize = projectList.size();
			for(int i=0; i<projectListSize; i++) {
				projectInfo = (NdProjectInfo) projectList.get(i);
				projectPath = projectInfo.getLocation();
				//need to decide whether we are in single project or multi-project environment
				if (sessionProperties.isMultiProjectEnvironment() || projectList.size() == 1 || (projectPath != null && projectPath.equals(currentProjectPath))) {
					exclusionList = projectInfo.getExclusionList();
					if (exclusionList != null && exclusionList.size() > 0) { 
							//update the exclusion list information - this is primarily needed for multi-project environment
							exclusionList = this.getUpdatedExcludedPaths(session.getProject(), exclusionList, sessionProperties.isDaaSEnabled(), false);
							exclusionFilter = new NdRmaEntryExcludedPathsFilter(exclusionList, sessionProperties.isDaaSEnabled(), sessionProperties.isBKMHostEnabled());
							// Stops at the first usable match, so later projects never replace its
							// filter.
							break;
						} 					
					}				
			}
		}
		return exclusionFilter;
	}

	/**
	 * Each entry is named by display name, with the location as its text. The entry whose location
	 * equals currentProject's is marked current="true". A null currentProject marks no entry.
	 */
	private Element buildProjectListElement(NdRmaSubProject [] projectList, NdRmaProject currentProject) throws NdXPathException, NdRMAException{
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element procjectListElement = doc.createElement("project-list");
		doc.appendChild(procjectListElement);
		for(int i=0;i<projectList.length;i++) {
			Element projectElement = doc.createElement("project");
			projectElement.setAttribute("name",projectList[i].getDisplayName());
			if(currentProject != null && currentProject.getLocation().equals(projectList[i].getLocation())) {				
				projectElement.setAttribute("current","true");
			}
			doc.getDocumentElement().appendChild(projectElement);
			// The location's string form is the element text, while the current marker above
			// compares the location objects themselves.
			NdXPathUtils.setNodeValue(projectElement, projectList[i].getLocation().toString());
		}
		
		return doc.getDocumentElement();
	}
	
	/**
	 * Builds a "preferences" root with four named preference children whose text values are
	 * strings, for example IS_PROJECT_ALREADY_OPEN with "false".
	 */
	private Element buildPreferencesElement(NdRmaProject project, boolean isProjectAlreadyOpen, NdRmaSession session) throws NdXPathException, NdRMAException {
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element procjectListElement = doc.createElement("preferences");
		doc.appendChild(procjectListElement);
		Element projectNamePrefElement = doc.createElement("preference");
		projectNamePrefElement.setAttribute("name","CURRENT_PROJECT_NAME");
		doc.getDocumentElement().appendChild(projectNamePrefElement);
		NdXPathUtils.setNodeValue(projectNamePrefElement, project.getDisplayName());
		
		Element projectOpennedPrefElement = doc.createElement("preference");
		projectOpennedPrefElement.setAttribute("name","IS_PROJECT_ALREADY_OPEN");
		doc.getDocumentElement().appendChild(projectOpennedPrefElement);
		NdXPathUtils.setNodeValue(projectOpennedPrefElement, String.valueOf(isProjectAlreadyOpen));
		
		Element isBusinessUserProjectPrefElement = doc.createElement("preference");
		isBusinessUserProjectPrefElement.setAttribute("name","IS_BUSINESS_USER_PROJECT");
		doc.getDocumentElement().appendChild(isBusinessUserProjectPrefElement);
		boolean isBusinessUserProject = NdProjectCreationHandler.isBusinessUserProject(project);		
		NdXPathUtils.setNodeValue(isBusinessUserProjectPrefElement, new Boolean(isBusinessUserProject).toString());
		// Full access defaults to true and is narrowed only when authorization is enabled and a
		// project is present.
		boolean hasFullAccessPermission = true;
		if(session.getSessionProperties().isAuthorizationEnabled() && project != null) {
			project.getDescription();
			hasFullAccessPermission = NdRmaAuthorizationSupport.isModifiableEntry(project);
		}
				
		Element hasFullAccessPermissionPrefElement = doc.createElement("preference");
		hasFullAccessPermissionPrefElement.setAttribute("name","HAS_FULL_ACCESS_PERMISSION");
		doc.getDocumentElement().appendChild(hasFullAccessPermissionPrefElement);
		NdXPathUtils.setNodeValue(hasFullAccessPermissionPrefElement, new Boolean(hasFullAccessPermission).toString());
		
		return doc.getDocumentElement();
	}
	
	
}
