/*
 * Serves life-cycle (LCM) requests by dispatching on the CommandCodeParam request parameter. It
 * can read or create the LCM process of one instance, change its state, apply one state to a list
 * of locations, and check in or update entries before listing pending processes. It can also count
 * pending approvals per project or report whether author changes exist. execute stores the session
 * and its user in fields that later methods read, so execute must run first on each request. Every
 * reply is a DOM "data" element whose "json-data" child holds the JSON text in a CDATA section.
 */
package com.quarilix.rmaserver.handlers.lcm;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdLcmProcessStatusCode;
import com.quarilix.rmaserver.data.bean.NdLcmProcessView;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.ThreadTimeZone;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Command handler that deals with life cycle management
 *  
 */
public class NdLcmHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants
{	
	/**
	 * Set by execute from the session's "userObject" property. checkAuthorChanges,
	 * buildVersionInfo and both LCM state commands read it, so they only work after execute has
	 * filled it for the current request.
	 */
	private NdSecrtyUser user;
	/**
	 * Current request's session, assigned at the start of execute. updateApprovedTime,
	 * _executeCheckin, _executeUpdate and the UPDATE_CMD refresh read this field rather than a
	 * parameter, which makes a handler instance hold per-request state.
	 */
	private NdRmaSession session;

	/**
	 * Both fields stay null until execute assigns them.
	 */
	public NdLcmHandler()
	{
		super();
		this.user = null;
		this.session = null;		
	}
		
	/**
	 * Executes command.
	 * @param actionRequest The request to handle.
	 * @return The root node of the document for the response.
	 */	
	@Override
	public Document execute(NdActionRequest actionRequest) throws NdRmaServerException
	{
		// The session is stored in the field before the validity check, so it is set even when the
		// request is rejected.
		this.session = getRmaSession(actionRequest);
		NdAction action = actionRequest.getAction();
		// For an invalid session the response document is returned as it is, without a status and
		// without reading the user.
		if(!isSessionValid(actionRequest, session))
		{
			return action.getDocumentForResponse();
		}
		
		// The session property is cast to NdIRmaUser and dereferenced on the next line, so a valid
		// session is expected to carry a "userObject".
		NdIRmaUser rmaUser = (NdIRmaUser)session.getSessionProperties().getSessionProperty("userObject");		
		//Get the beanObject for User.
		this.user = rmaUser.getNativeBeanUserObject();				
		// A missing or blank command code throws before the try block, so this exception reaches
		// the caller instead of being recorded on the action.
		String commandCode = action.getRequestParameter("CommandCodeParam");
		if(commandCode == null || commandCode.trim().length() == 0)
		{
			throw new NdRmaServerException(NdStrings.formatWithOne("MissingRequestParameter", "CommandCodeParam"));
		}
		try
		{
			// Codes are compared ignoring case, so "getlcmstates" selects the same branch as
			// "getLCMStates".
			if(commandCode.equalsIgnoreCase("getLCMStates"))
			{
				_execGetLcmStateCommand(session, action);
			}
			else if(commandCode.equalsIgnoreCase("changeLCMState"))
			{
				_execChangeLcmStatesCommand(session, action);
			}
			else if(commandCode.equalsIgnoreCase("VIEW_CMD"))
			{
				// VIEW_CMD, CHECK_IN_CMD, UPDATE_CMD and task_list share one path.
				// buildVersionInfo reads CommandCodeParam again to decide whether each entry is
				// checked in or updated, and reads PageViewRequested to choose the listing.
				setVersionInfoResponse(session, action);
			}
			else if(commandCode.equalsIgnoreCase("CHECK_IN_CMD"))
			{
				setVersionInfoResponse(session, action);
			}
			else if(commandCode.equalsIgnoreCase("UPDATE_CMD"))
			{
				setVersionInfoResponse(session, action);
			}
			else if(commandCode.equalsIgnoreCase("GET_PENDING_APPROVALS_COMMAND"))
			{
				getPendingApprovals(session, action);
			}
			else if(commandCode.equalsIgnoreCase("GET_HAS_AUTHOR_MADE_CHANGES"))
			{
				checkAuthorChanges(session, action);
			}
			else if(commandCode.equalsIgnoreCase("task_list"))
			{
				setVersionInfoResponse(session, action);
			}
			else
			{
				// Remaining codes become a bulk state change. APPROVE_CMD and REJECT_CMD look up
				// status ids by name in NdLcmCache, while APPROVAL_REQUESTED_CMD uses the literal
				// id "3", which changeLocationStates also tests for.
				String lcmStatusId = null;
				if(commandCode.equalsIgnoreCase("APPROVE_CMD"))
				{
					lcmStatusId = NdLcmCache.getLcmStatusIdByName("APPROVED").toString();
				}
				else if(commandCode.equalsIgnoreCase("REJECT_CMD"))
				{
					lcmStatusId = NdLcmCache.getLcmStatusIdByName("REWORK").toString();
				}
				else if(commandCode.equalsIgnoreCase("APPROVAL_REQUESTED_CMD"))
				{
					lcmStatusId = "3";
				}
				changeLocationStates(session, action, lcmStatusId);
			}
		}	
		catch(NdRmaServerException rse)
		{			
			// Only NdRmaServerException is caught and recorded; any other exception propagates out
			// of execute.
			action.addResponseException(rse);		
		}
		// The status starts as "error" and becomes "success" only if the action holds no
		// exceptions. That includes exceptions the helpers recorded through setResponseExceptions
		// without throwing.
		action.setResponseStatus("error");
		if(!action.hasResponseExceptions())
		{
			action.setResponseStatus("success");
		}
		return action.getDocumentForResponse();	
	}

	
	/**
	 * Reads project names from the request, collects the user's role ids and asks the DAO for
	 * pending-approval rows for those projects. The rows are returned as a JSON array. When the
	 * session has no user object, no response data is set.
	 */
	private void getPendingApprovals(NdRmaSession session, NdAction action) throws NdRmaServerException
	{
		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
		NdIRmaUser rmaUser = (NdIRmaUser)session.getSessionProperties().getSessionProperty("userObject");
		
		String ids = "";
		if(rmaUser != null)
		{
			//Get the beanObject for User.
			NdSecrtyUser user = rmaUser.getNativeBeanUserObject();	
			// Project names come from the project-list/project elements of the request body.
			Element in = action.getRequestData();
			try 
			{
				//Retrieve the projects 
				Element[] projectNodes = NdXPathUtils.getNodeList(in, "project-list/project");
				ArrayList<String> projectNames = new ArrayList<String>();
				for (int f = 0; f < projectNodes.length; f++) 
				{
					// The text of each project element is its first child node's value.
					projectNames.add(projectNodes[f].getFirstChild().getNodeValue());					
				}
				Set roleSet = user.getSecrtyUserRole();
				List<Long> roleids = new ArrayList<Long>();
				// Role ids are gathered so that canApproveOwnRequests can turn them into the
				// boolean the DAO query takes.
				for (int f = 0; f < roleSet.toArray().length; f++) 
				{
					roleids.add(((NdSecrtyUserRole)roleSet.toArray()[f]).getUserRoleId());					
				}
				
				NdILcmDao dao = NdDataAccessorFactory.getLCMDao();
				
				// The user party id is passed to the DAO as a string.
				List<Object[]> results = dao.getProjectPendingApprovalCount(user.getUserPartyId().toString(), repositoryName, 
						projectNames, NdLcmHelper.canApproveOwnRequests(roleids));
				
				//return the json string.
				String jsonString = getJsonString(results);
				
				//add the jsonString to <json-data> node.
				Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();			
				Element data = doc.createElement("data");			 			
				Element jsondata= doc.createElement("json-data");
				
				// CDATA lets the JSON text keep its quotes and brackets without XML escaping.
				jsondata.appendChild(doc.createCDATASection(jsonString.toString()));
				data.appendChild(jsondata);
				doc.appendChild(data);
				action.setResponseData(data);
			}
			catch(NdXPathException ex)
			{
				throw new NdRmaServerException(ex);
			}
		}	
	}

	/**
	 * Applies one target state to every locations/entry location in the request. It then updates
	 * the approved time once and answers with the listing from buildVersionInfo. Only when the
	 * status id is "3" is the tip version id of each location looked up; for any other state a
	 * null version is passed.
	 */
	private void changeLocationStates(NdRmaSession session, NdAction action, String receivedLCMStatusId)	throws NdRmaServerException {
		//getting parameters from request
		String loginId = session.getSessionProperties().getProjectLocationAsString();
		List newStateIdList = new ArrayList();
		// The id must be a numeric string; for example "3" becomes the Long 3 that getStateByIds
		// expects in a list.
		newStateIdList.add(Long.valueOf(receivedLCMStatusId));

		Element in = action.getRequestData();

		try {
			Element[] nodeList = NdXPathUtils.getNodeList(in, "locations/entry");
			
			String repositoryName = NdLcmUtils.getRepositoryName(session.getProject().getRepository());
			
			for (int i = 0; i < nodeList.length; i++) 
			{

				// Each location is the text of one entry element.
				String requestedInstanceLocation = nodeList[i].getFirstChild().getNodeValue();
				
				String requestedVersionId = null;
				
				if (receivedLCMStatusId.equals("3")) 
				{
					requestedVersionId = NdLcmHelper.getTipVersionId(session, requestedInstanceLocation);
				}

				// The comments, DAO and state list are fetched again on each pass but hold the
				// same values for every location.
				String parentComments = action.getRequestParameter("comments");
				NdILcmDao dao = NdDataAccessorFactory.getLCMDao();
				NdLcmProcess requestedLcmProcess = dao.getLcmProcess(requestedInstanceLocation, loginId, repositoryName);
				List<NdLcmProcessStatusCode> newStateList = dao.getStateByIds(newStateIdList);
				
				try 
				{
					// Any failure, runtime ones included, is rethrown as NdRmaServerException
					// carrying only the message. The loop stops there, and later locations are not
					// processed.
					NdLcmHelper.changeToState(session, newStateList.get(0),requestedLcmProcess, requestedVersionId, parentComments, true);
				} catch (Exception e) 
				{
					throw new NdRmaServerException(e.getMessage());
				}
			}

			// Reached only if every location changed without an exception.
			updateApprovedTime(receivedLCMStatusId);

		} catch (NdXPathException nxpee) {
			throw new NdRmaServerException(nxpee);
		}
		// The response carries the refreshed listing rather than a per-location result.
		setVersionInfoResponse(session, action);

	}
	
	/**
     * <p>update LastApprovedDate
     * 
     * @param receivedLCMStatusId
     * 
     */
	private void updateApprovedTime(String receivedLCMStatusId)
	{
		// Only when DMP is enabled is the project's approved time updated, and the project comes
		// from the session field.
		if(NdDMPUtil.isDmpEnabled())
		{
			NdLcmHelper.updateApprovedTime(session.getProject());
		}
	}
	
	private void setVersionInfoResponse(NdRmaSession session, NdAction action) throws NdRmaServerException
	{
		// The data element is returned even if building it recorded exceptions, so it may be
		// partly filled.
		Element dataNode = buildVersionInfo(session, action);
		action.setResponseData(dataNode);		
	}
	

	/**
	 * Asks the DAO for the checker list with the fixed code "maker_activity_list", the
	 * checker-activity flag set, the own-request flag false and 0 as maximum entries, over the
	 * current project's root directories. It replies with JSON {"authorChangesAvailable": true}
	 * when any row comes back, and false otherwise.
	 */
	private void checkAuthorChanges(NdRmaSession session, NdAction action) throws NdRmaServerException
	{
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		NdRmaProject rmaProject = session.getProject();
		String repositoryName = NdLcmUtils.getRepositoryName(rmaProject.getRepository());
		// The project location string is placed in rootDirList, but the query below takes its
		// roots from getRootDirLocations.
		String loginId = rmaProject.getLocation().toString();
		Long userPartId = user.getUserPartyId();
		List<String> rootDirList = new ArrayList<String>();
		rootDirList.add(loginId);
		String commandcode = "maker_activity_list";
		boolean checkerActivity = true;
		int maxentries = 0;
		
		// The query filters by role unique names, not role ids.
		Set roleSet = user.getSecrtyUserRole();
		List<String> userRoles = new ArrayList<String>();
		for(NdSecrtyUserRole ru : (Set<NdSecrtyUserRole>)roleSet)
		{
			userRoles.add(ru.getRoleUniqueName());
		}
		
		//get results from lcm db
		List<NdLcmProcess> results = lcmDao.getCheckerList(userPartId, 
				commandcode,
				NdLcmUtils.getRootDirLocations(rmaProject),
				checkerActivity,
				repositoryName,
				false,
				userRoles,
				maxentries);
		JSONObject result = new JSONObject();
		try
		{
			// A null or empty result reports false.
			if(results!=null && results.size()>0)
			{
				result.put("authorChangesAvailable", true);
			}
			else
			{
				result.put("authorChangesAvailable", false);
			}
		}
		catch(JSONException e)
		{
			// A JSONException is recorded on the action, and the possibly empty object is still
			// written as the reply.
			NdRmaServerException ndException = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] {ndException});
		}
		
		_setJsonData(action, result.toString());
	}
	
	/**
	 * Optionally checks in or updates each requested entry, then queries LCM processes for the
	 * chosen view and resolves user and state names. It returns a data element holding a JSON
	 * array of process views, a versionInfoEntries element and a location element listing the
	 * distinct project locations. Errors are recorded on the action rather than thrown, and the
	 * data element is returned in any case.
	 */
	private Element buildVersionInfo(NdRmaSession session, NdAction action) throws NdRmaServerException
	{
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();			
		Element data = doc.createElement("data");			 			
		Element jsondata= doc.createElement("json-data");
		Element lcmViewEntries = doc.createElement("versionInfoEntries");
		
		// nodeList stays null when the request has no body or the XPath fails, which skips the
		// per-entry step but still builds the listing.
		Element[] nodeList = null;
		try
		{
			//read the requested <entry> nodes
			Element in = action.getRequestData();
			if(in != null)
			{
				nodeList = NdXPathUtils.getNodeList(in, "locations/entry");
			}
		}
		catch(NdXPathException ndE)
		{
			// An XPath error is recorded, and building continues with no entries.
			NdRmaServerException ndException = new NdRmaServerException(ndE);
			action.setResponseExceptions(new Exception[] {ndException});
		}
		
		try
		{
			String commandCode = action.getRequestParameter("CommandCodeParam");
			
			//location
			Element locationElement = null;
			
			//project locations
			Hashtable projectLocationHT = new Hashtable();

			NdRmaFile lcmFile = null;
			
			if(nodeList!=null)
			{			
				// iterate the entries and execute respective command.
				for(int i=0;i<nodeList.length;i++)
				{
					// Each location is the text of one entry element.
					String location = nodeList[i].getFirstChild().getNodeValue();
					boolean isJsonFile = false;
					// Any location containing a dot is flagged and kept out of the project set.
					// For example "/p/inst.s1" is excluded, while "/p/dir" is kept.
					if(location.indexOf(".") > -1)
					{
						isJsonFile = true;
					}
					
					NdRmaEntry entry = NdRmaAuthorizationSupport.authorizedLookupByLocation(session, location);						
					
					// A location that is not found or not authorized is skipped for APPROVE_CMD
					// and REJECT_CMD. For any other code it throws, the generic catch records the
					// error, and the rest of the listing is not built.
					if (entry == null)
					{
						if(!commandCode.equalsIgnoreCase("APPROVE_CMD") && !commandCode.equalsIgnoreCase("REJECT_CMD"))
						{
							throw new NdRmaServerException(NdStrings.formatWithOne(
									"EntryNotFound", location));
						}
					}
					else
					{
						
						String projectLocation ;
						// For a file, the project location is its parent directory; for any other
						// entry it is the entry's own location.
						if(entry instanceof NdRmaFile)
						{
							projectLocation = entry.getParentDirectory().getLocation().toString();
						}
						else
						{
							projectLocation = entry.getLocation().toString();
						}
						// Check-in and update run per entry, before the process query, so the
						// listing reflects their results.
						if(commandCode.equalsIgnoreCase("CHECK_IN_CMD"))
						{							
							_executeCheckin(action, entry);
						}
						
						if(commandCode.equalsIgnoreCase("UPDATE_CMD"))
						{							
							_executeUpdate(action, entry);
						}
						
						if(!projectLocationHT.containsKey(projectLocation) && isJsonFile == false)
						{
							projectLocationHT.put(projectLocation, projectLocation);
						}						
					}
				}
				
				// After every entry has been updated, the view's project is refreshed once. A
				// refresh failure is recorded and building goes on.
				if(commandCode.equalsIgnoreCase("UPDATE_CMD"))
				{
					String viewId = action.getViewId();					
					// The view is taken from the session field using the action's view id.
					NdRmaProject rmaProject = (NdRmaProject)this.session.getView(viewId).getViewEntry();
					try
					{
						rmaProject.refresh();
					}
					catch(NdRMAException rmaE) 
					{
						NdRmaServerException ndException = new NdRmaServerException(rmaE);
						action.setResponseExceptions(new Exception[] {ndException});
					}
				}
			}
			//Get the beanObject for User.
			Long userPartId = user.getUserPartyId();
			// PageViewRequested chooses the listing below and is dereferenced without a null
			// check.
			String pageViewRequested = action.getRequestParameter("PageViewRequested");
			//Get the projectLocation.
			NdRmaProject rmaProject = session.getProject();
			String loginId = "";
			String repositoryName = "";
			// With no open project, loginId stays empty and the repository name comes from the
			// session's repository.
			if(rmaProject!=null)
			{
				repositoryName = NdLcmUtils.getRepositoryName(rmaProject.getRepository());
				loginId = rmaProject.getLocation().toString();
			}
			else
			{
				repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
			}
			
			// Role ids feed canApproveOwnRequests, and role unique names go to the DAO filter.
			Set roleSet = user.getSecrtyUserRole();
			List<Long> roleids = new ArrayList<Long>();
			List<String> userRoles = new ArrayList<String>();
			
			for(NdSecrtyUserRole ru : (Set<NdSecrtyUserRole>)roleSet)
			{
				roleids.add(ru.getUserRoleId());
				userRoles.add(ru.getRoleUniqueName());
			}
			
			//the task list view takes its maximum number of entries from the session
			int maxentries = -1;
			List<String> rootDirList = new ArrayList<String>();
			boolean checkerActivity = false;
			if(pageViewRequested.equalsIgnoreCase("task_list"))
			{
				maxentries = session.getSessionProperties().getMaxAllowedTaskEntries();
				if(maxentries < 0)
				{
					maxentries = 0;
				}
				// In a DMP user session only the session's project location is searched; otherwise
				// every configured project location is searched.
				if(NdDMPUtil.isDmpUserSession())
				{
					rootDirList.add(session.getSessionProperties().getProjectLocationAsString());
				}
				else
				{
					List<NdProjectInfo> rmaProjectLoactions = session.getSessionProperties().getConfiguredRMAProjectList();
					if(rmaProjectLoactions!=null && rmaProjectLoactions.size()>0)
					{
						for(int n=0;n<rmaProjectLoactions.size();n++)
						{
							NdProjectInfo rpl = rmaProjectLoactions.get(n);
							rootDirList.add(rpl.getLocation());
						}
					}
				}
			}
			else
			{
				// Any other view covers all root directories of the current project and sets the
				// checker-activity flag.
				List<String> rootDirLocations = NdLcmUtils.getRootDirLocations(rmaProject);
				//getting for all projects.
				rootDirList.addAll(rootDirLocations);
				checkerActivity = true;
			}
			
			List<NdLcmProcess> results = new ArrayList<NdLcmProcess>();
			NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
			// With no root directories the query is skipped and the listing is empty.
			if(rootDirList.size()>0)
			{
				//get results from lcm db
				results = lcmDao.getCheckerList(userPartId, 
						pageViewRequested,
						rootDirList,
						checkerActivity,
						repositoryName,
						NdLcmHelper.canApproveOwnRequests(roleids),
						userRoles,
						maxentries);
			}
			
			ArrayList<NdLcmProcess> lcmViewEntryList = new ArrayList<NdLcmProcess>();
			ArrayList<Long> userIds = new ArrayList<Long>();
			Hashtable uidToNameHash = new Hashtable();
			ArrayList<Long> lcmStateIds = new ArrayList<Long>();
			Hashtable sidToNameHash = new Hashtable();
			Hashtable projectsHash = new Hashtable();
			try
			{
				// Each process needs its project to look up its entry. The session's open project
				// is reused when the locations match, then any project this loop already opened,
				// and otherwise the project is opened only if access is authorized.
				for(int r=0;r<results.size();r++)
				{
					NdLcmProcess lcmEntry = results.get(r);
					
					String instanceLocation = lcmEntry.getInstanceLocation();
					String rmaProjectLocation = lcmEntry.getProjectLocation();
					NdRmaProject p = null;
					// if a project is open, use that
					if (session.getProject() != null && rmaProjectLocation.equals(session.getProject().getLocation().toString()))
					{
						p = session.getProject();
					}
					// use a project that has previously been opened by this method
					else
					{
						p = (NdRmaProject)projectsHash.get(rmaProjectLocation);
						if(p == null)
						{
							// only open project if it has been authorized
							try
							{
								if (NdRmaServiceSupport.isProjectAccessAuthorized(session.getRepository(), NdLocationFactory.createLocation(rmaProjectLocation)))
								{
									// the project is authorized, open it
									p = session.getRepository().openProject(NdLocationFactory.createLocation(rmaProjectLocation));
									// Projects opened here are cached so that each is opened once,
									// and the finally block disposes of them. The session's own
									// project is never placed here, so it is not disposed.
									projectsHash.put(rmaProjectLocation, p);
								}
							}
							catch(Exception e){}
						}
					}
					// Without a project the entry is null. The process is then left out of both
					// lists, but its user and state ids are still gathered below.
					NdRmaEntry lcmEntryFile = p == null ? null : NdRmaAuthorizationSupport.authorizedLookupByLocation(p, instanceLocation);
					
					//Get VersionInfo for newly changed files
					if(!pageViewRequested.equalsIgnoreCase("task_list")
							&& lcmEntryFile!=null && 
								lcmEntryFile.getSubType() != 14)
					{
						// Process actions are cleared before the entry is serialised for these
						// views.
						lcmEntry.setLcmProcessActions(null);
						try
						{
							_executeUpdate(action, lcmEntryFile);
							// The name and sub type are refreshed only when the update succeeds;
							// an NdRMAException leaves them unchanged.
							lcmEntry.setInstanceName(lcmEntryFile.getDisplayName());
							lcmEntry.setInstanceSubType(String.valueOf(lcmEntryFile.getSubType()));
						}
						catch(NdRMAException rmae)
						{
							
						}
						Element lcmViewEntry = NdLcmHelper.addVersionInfoEntry(session, lcmEntryFile, doc);
						lcmViewEntry.setAttribute("lcmProcessId", lcmEntry.getLcmProcessId().toString());
						lcmViewEntry.setAttribute("processStateId", lcmEntry.getProcessStatusId().toString());
						lcmViewEntry.setAttribute("instanceSubType", String.valueOf(lcmEntryFile.getSubType()));
						
						if(lcmViewEntry!=null)
						{
							lcmViewEntries.appendChild(lcmViewEntry);
						}
					}
					
					//don't add the redundent entries
					if(lcmEntryFile!=null && lcmEntryFile.getSubType()!=14)
					{
						lcmEntry.setInstanceName(lcmEntryFile.getDisplayName());
						lcmViewEntryList.add(lcmEntry);
					}
					
					// Each hashtable serves as a seen-set with an empty placeholder and later maps
					// ids to names. For example, processes updated by users 7, 7 and 9 give
					// userIds [7, 9] and a single name query.
					Long uid = lcmEntry.getLastUpdatedUserPartyId();
					if(uid !=null)
					{
						if(uidToNameHash.get(uid)==null)
						{
							userIds.add(uid);
							uidToNameHash.put(uid, "");
						}
					}
					
					Long sid = lcmEntry.getProcessStatusId();
					if(sid !=null)
					{
						if(sidToNameHash.get(sid)==null)
						{
							lcmStateIds.add(sid);
							sidToNameHash.put(sid, "");
						}
					}
					
				}
			}
			finally
			{
				 // Runs even when the loop throws, so every project this method opened is
				 // disposed.
				 Enumeration enumKey = projectsHash.keys();
			      NdRmaProject p = null;
			      while(enumKey.hasMoreElements()) 
			      {
		 	         Object key = enumKey.nextElement();
		 	         p = (NdRmaProject)projectsHash.get((String)key);
		 	         p.dispose();
		 	         p = null;
			      }
			}
			
			// Each row is read as [id, name] and overwrites the placeholder for that id.
			if(userIds.size()>0)
			{
				List<Object[]> userNameResults = lcmDao.getProcessUserNames(userIds);
				for(int p=0;p<userNameResults.size();p++)
				{
					Object[] arrObj = (Object[])userNameResults.get(p);
					uidToNameHash.put(arrObj[0], arrObj[1]);	
				}
			}
			
			// State names are resolved the same way, one query for all distinct status ids.
			if(lcmStateIds.size()>0)
			{
				List<Object[]> stateNameResults = lcmDao.getProcessStateNames(lcmStateIds);
				for(int p=0;p<stateNameResults.size();p++)
				{
					Object[] arrObj = (Object[])stateNameResults.get(p);
					sidToNameHash.put(arrObj[0], arrObj[1]);	
				}
			}
			
			
			
			
			//return the json string.
			jsondata.appendChild(doc.createCDATASection(getJsonString(toProcessViews(lcmViewEntryList, uidToNameHash, sidToNameHash))));
			data.appendChild(jsondata);
			data.appendChild(lcmViewEntries);
			
			//construct root node for each project
			Element locations = doc.createElement("location");
			// One entry element per distinct project location. Hashtable enumeration order is
			// unspecified, so the entries come in no fixed order.
			Enumeration projlocations = projectLocationHT.keys();
			while(projlocations.hasMoreElements()) 
			{
				Element projectLocation = doc.createElement("entry");
				Object key = projlocations.nextElement();
				NdXPathUtils.setNodeValue(projectLocation, key.toString());
				locations.appendChild(projectLocation);
			}
			data.appendChild(locations);
			// The document root is attached only when the whole block succeeds, but data is
			// returned either way.
			doc.appendChild(data);			
		}
		catch(NdWrappedRuntimeException nwrte)
		{
			// Wrapped runtime errors and all other exceptions are recorded on the action instead
			// of propagating.
			NdRmaServerException ndException = new NdRmaServerException(nwrte);
			action.setResponseExceptions(new Exception[] {ndException});
		}
		catch(Exception e)
		{
			NdRmaServerException ndException = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] {ndException});
		}
		return data;
	}
	
	/**
	 * Copies each process into a view bean. The last-updated time is converted from GMT to the
	 * thread's time zone and formatted with the thread's locale. User and state names come from
	 * the hashtables, so an id missing from them yields a null name.
	 */
	private ArrayList toProcessViews(ArrayList<NdLcmProcess> lcmViewEntryList, Hashtable uidToNameHash, Hashtable sidToNameHash)
	{
		ArrayList lcmProcessViews = new ArrayList();
		NdLcmProcess lp = null;
		NdLcmProcessView pv = null;
		for(int i=0;i<lcmViewEntryList.size();i++)
		{
			lp = lcmViewEntryList.get(i);
			pv = new NdLcmProcessView();
			pv.setLcmProcessId(lp.getLcmProcessId());
			pv.setInstanceLocation(lp.getInstanceLocation());
			pv.setInstanceSubType(lp.getInstanceSubType());
			pv.setProcessStatusId(lp.getProcessStatusId());
			pv.setStatusId(lp.getStatusId());
			pv.setComments(lp.getComments());
			pv.setLastUpdatedUserPartyId(lp.getLastUpdatedUserPartyId());
			pv.setVersion(lp.getVersion());
			pv.setProjectLocation(lp.getProjectLocation());
			pv.setProjectDisplayName(lp.getProjectDisplayName());
			pv.setLastUpdatedDateStr(NdLcmUtils.formatDate(NdLcmUtils.convertGMTDateToOtherTimeZone(lp.getLastUpdatedDttm(), ThreadTimeZone.getTimeZone()), NdThreadLocalLocale.getLocale()));
			pv.setInstanceName(lp.getInstanceName());
			pv.setLocked(lp.isLocked());
			
			pv.setLastUpdatedUserName((String)uidToNameHash.get(lp.getLastUpdatedUserPartyId()));
			pv.setProcessStatusName((String)sidToNameHash.get(lp.getProcessStatusId()));
			
			lcmProcessViews.add(pv);
		}
		return lcmProcessViews;
	}
	
	/**
	 * For an instance file, first records the LCM check-in of sub-instances stored separately that
	 * this user created locally. It then checks the entry in with the request comment, records
	 * that check-in in LCM and writes an audit record with the old and new working versions. An
	 * NdRMAException is audited as a failure with its message and recorded on the action, not
	 * thrown.
	 */
	protected void _executeCheckin(NdAction action, NdRmaEntry entry) throws NdRmaServerException, NdRMAException
	{
		NdAuditVersioningTO auditVersioningTO = new NdAuditVersioningTO();
		try
		{			
			auditVersioningTO.setInstanceName(entry.getDisplayName());
			auditVersioningTO.setInstancePath(entry.getLocation().toString());
			
			Map subInstanceEntries = new HashMap();
			
			String comment = action.getRequestParameter("comments");
			// A missing comment is checked in as an empty string.
			if(comment==null)
			{
				comment = "";
			}
			
			if(NdRmaSessionSupport.isInstanceFile(entry))
			{
				NdRmaFile[] storedSeparatelyFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles(NdRmaSessionSupport.getEntryAsInstance(entry));
				if(storedSeparatelyFiles!=null && storedSeparatelyFiles.length>0)
				{
					for(int i=0; i<storedSeparatelyFiles.length;i++)
					{
						if(NdRmaSessionSupport.isLocallyCreatedByThisUser(storedSeparatelyFiles[i]))
						{
							String longLocation = storedSeparatelyFiles[i].getSubInstancePath();
							String parentInstanceLocation = storedSeparatelyFiles[i].getRootInstanceFile().getLocation().toString();
							
							// Sub-instances are keyed by the root instance location, a dot and the
							// sub-instance path. For example "/p/inst" and "s1" give "/p/inst.s1",
							// mapped to that file's tip version id.
							String subInstanceEntryCheckInLocation = parentInstanceLocation + "." + longLocation;
							String tipVersionId = NdLcmUtils.getTipVersionId(storedSeparatelyFiles[i]);
							subInstanceEntries.put(subInstanceEntryCheckInLocation, tipVersionId);
						}
					}
					boolean isSCStatusInfoDeleted = NdRmaSessionSupport.isDeleted(entry);
					// The batch check-in runs whenever the array is non-empty, even if no file was
					// created locally by this user and the map is empty.
					NdLcmHelper.handleCheckIn(session, subInstanceEntries, true, isSCStatusInfoDeleted);
				}
			}
			
			String checkInLocation = "" ;
			boolean isSI = true;	
			NdRmaEntry parentEntry = entry;
			// The old working version is read before checkIn, because entry is replaced by the
			// result of the check-in.
			String parentOldVersionId = entry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
			entry = entry.getVersioningOperations().checkIn(comment);
			String parentTipVersionId = NdLcmUtils.getTipVersionId(entry);
			
			// A checked-in sub-instance stored separately uses the same dotted location form with
			// isSI true; any other entry uses its plain location with isSI false.
			if(NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry))
			{
				 String longLocation = ((NdRmaFile)entry).getSubInstancePath();
				 String parentInstanceLocation = ((NdRmaFile)entry).getRootInstanceFile().getLocation().toString();
				 checkInLocation = parentInstanceLocation+"."+longLocation;
			}
			else
			{
				checkInLocation = parentEntry.getLocation().toString();
				isSI = false;
			}
			boolean isSCStatusInfoDeleted = NdRmaSessionSupport.isDeleted(parentEntry);
			NdLcmHelper.handleCheckIn(session, checkInLocation, parentTipVersionId, isSCStatusInfoDeleted, isSI);
			
			String parentNewVersionId = "";
			// For a deleted entry the new version id stays empty.
			if(!isSCStatusInfoDeleted)
			{
				parentNewVersionId = entry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
			}
			
			auditVersioningTO.setOldVersionId(parentOldVersionId);
			auditVersioningTO.setCurrentVersionId(parentNewVersionId);
			auditVersioningTO.setSubInstance(isSI);
			auditVersioningTO.setSuccess(true);
			auditVersioningTO.setDeleted(isSCStatusInfoDeleted);
			auditVersioningTO.setCommandComments(comment);			
						
			// The success audit is written only after every step above has completed.
			NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, auditVersioningTO);
		}
		catch(NdRMAException rmae)
		{
			NdRmaServerException ndException = new NdRmaServerException(rmae);
			auditVersioningTO.setSuccess(false);
			auditVersioningTO.setFailureReason(rmae.getMessage());
			NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, auditVersioningTO);
			action.setResponseExceptions(new Exception[] {ndException});
		}
	}
	
	/**
	 * Updates one entry through the ROM connection context of the session's project, which is cast
	 * to NdRmaProjectImpl. A ROM failure is recorded on the action instead of being thrown.
	 */
	protected void _executeUpdate(NdAction action, NdRmaEntry entry) throws NdRmaServerException
	{
		try
		{
			NdPromProject rmaProject = ((NdRmaProjectImpl)session.getProject()).getPromProject();
			NdRmaServiceSupport.updateEntry(entry.getLocation(), rmaProject.getRomConnectionContext(), false);
		}
		catch(NdRomException rmae)
		{
			NdRmaServerException ndException = new NdRmaServerException(rmae);
			action.setResponseExceptions(new Exception[] {ndException});
		}
	}

	
	/**
	 * Changes the state of a single instance to newStateId after mapping its location to the
	 * sub-instance-stored-separately path. It loads the process with the session project location
	 * and computes the next options. The reply is JSON with the status id, the options, the
	 * requesting user's name, the formatted last-modified date and the comments. readOnly="true"
	 * selects the checker-home options.
	 */
	protected void _execChangeLcmStatesCommand(NdRmaSession session,NdAction action) throws NdRmaServerException
	{
		int lcmStateCode = 0;
		//getting parameters from request		
		String requestedInstanceLocation = action.getRequestParameter("instancelocation");
		//Get the projectLocation.
		String loginId = session.getSessionProperties().getProjectLocationAsString();
		String newLcmStateId = action.getRequestParameter("newStateId");
		String requestedVersionId = action.getRequestParameter("versionId");
		String parentComments = action.getRequestParameter("comments");
		
		String isCheckerHome = action.getRequestParameter("readOnly");
		boolean usedInCheckerHome = false;
		
		if(isCheckerHome!=null && isCheckerHome.equalsIgnoreCase("true"))
		{
			usedInCheckerHome = true;
		}
		
		//process if its sub instance stored separately 
		requestedInstanceLocation = NdRmaAuthorizationSupport.getSubinstanceStoredSeparatelyPath(session, requestedInstanceLocation);
		
		
		NdILcmDao dao = NdDataAccessorFactory.getLCMDao();
		//Get the LcmProcess from the NdLcmProcess table
		String repositoryName = NdLcmUtils.getRepositoryName(session.getProject().getRepository());
		NdLcmProcess lcmProcess = dao.getLcmProcess(requestedInstanceLocation, loginId, repositoryName);
		
		List stateIdList = new ArrayList();
		// newStateId must be numeric, since Long.valueOf parses it.
		stateIdList.add(Long.valueOf(newLcmStateId));

		List<NdLcmProcessStatusCode> stateList = dao.getStateByIds(stateIdList);
		
		try
		{
			// A failed state change is recorded, and the method still reports the state held by
			// lcmProcess.
			NdLcmHelper.changeToState(session, stateList.get(0),lcmProcess,requestedVersionId,parentComments,true);
		}
		catch(NdRMAException e)
		{
			NdRmaServerException ndException = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] {ndException});
		}
		
		// The approved time is updated even when the state change was recorded as failed.
		updateApprovedTime(newLcmStateId);
		
		// Options are computed after the change, so they follow from the process as it now stands.
		List<Object[]> possibleLcmOptions = NdLcmHelper.getNextStates(session, lcmProcess, usedInCheckerHome);
		try
		{
			JSONObject json = new JSONObject();
			json.put("lcmProcessStatusId", lcmProcess.getProcessStatusId());
			json.put("lcmOptions", possibleLcmOptions);
			// The reported user name is the requesting user's, whereas _execGetLcmStateCommand
			// reports the last updater.
			json.put("userName", user.getUserName());
			//sets data in json format.
			json.put("lastModifiedDate", NdLcmUtils.formatDate(NdLcmUtils.convertGMTDateToOtherTimeZone(lcmProcess.getLastUpdatedDttm(), ThreadTimeZone.getTimeZone()), NdThreadLocalLocale.getLocale()));
			json.put("comments", lcmProcess.getComments());
			_setJsonData(action,json.toString());
		}
		catch ( JSONException ex)
		{
			NdRmaServerException ndException = new NdRmaServerException(ex);
			action.setResponseExceptions(new Exception[] {ndException});
		}
	}
	
	/**
	 * Loads the LCM process of an instance, or creates one if none exists, then replies with its
	 * state, the next options, the last updater's name, the date and the comments. An existing
	 * process checked out by another user gets the read-only options. A process with status id 3,
	 * 6 or 2 that this user has checked out locally goes through handleCheckOut, and
	 * fireRefreshEvent becomes "true".
	 */
	protected void _execGetLcmStateCommand(NdRmaSession session,NdAction action) throws NdRmaServerException
	{
		NdRmaProject rmaProject = session.getProject();
		
		int lcmStateCode = 0;
		//getting parameters from request
		NdLcmProcessStatusCode stateAfterChange = null;
		String repositoryName = NdLcmUtils.getRepositoryName(rmaProject.getRepository());
		// The project location is the key used for the process lookup.
		String loginId = rmaProject.getLocation().toString();
		String requestedInstanceLocation = action.getRequestParameter("instancelocation");
		String subInstanceStoredSeparately = action.getRequestParameter("subInstanceStoredSeparately");
		String requestedInstanceDisplayName = action.getRequestParameter("instanceDisplayName");
		String isCheckerHome = action.getRequestParameter("readOnly");
		boolean usedInCheckerHome = false;
		
		boolean didCheckOutHappen = false;
		
		String versionId = action.getRequestParameter("versionId");
		if(isCheckerHome!=null && isCheckerHome.equalsIgnoreCase("true"))
		{
			usedInCheckerHome = true;
		}
	
		
		
		//process if its sub instance stored separately 
		requestedInstanceLocation = NdRmaAuthorizationSupport.getSubinstanceStoredSeparatelyPath(session, requestedInstanceLocation);		
		
		NdILcmDao dao = NdDataAccessorFactory.getLCMDao();
		//Get the LcmProcess from the NdLcmProcess table
		NdLcmProcess lcmProcess = dao.getLcmProcess(requestedInstanceLocation, loginId, repositoryName);
		
		try
		{
			if(lcmProcess==null)
			{
				//Create a new LcmProcess for the entry
				lcmProcess = NdLcmHelper.createLcmProcess(session, requestedInstanceLocation,requestedInstanceDisplayName,Boolean.valueOf(subInstanceStoredSeparately).booleanValue());
				
				// A version id counts as given when it is non-blank and does not contain "no
				// entry" in any case. So "No Entry" starts IN_PROGRESS, and "1.4" starts APPROVED
				// with no user party id.
				if(versionId !=null && !versionId.trim().equals("") && versionId.trim().toLowerCase().indexOf("no entry")==-1)
				{
					//A version is given: start the process as approved and without an owning user
					stateAfterChange =  NdLcmCache.getLcmStatusObjectByName("APPROVED");
					lcmProcess.setUserPartyId(null);
				}
				else
				{
					stateAfterChange =  NdLcmCache.getLcmStatusObjectByName("IN_PROGRESS");
				}
				
				// The new process is saved before changeToState runs on it.
				dao.saveOrUpdate(lcmProcess);
				
				NdLcmHelper.changeToState(session, stateAfterChange,lcmProcess,versionId,null,true);
			}
			else
			{
				NdRmaEntry rmaEntry = NdRmaAuthorizationSupport.authorizedLookupByLocation(session, requestedInstanceLocation);
				// An entry checked out, but not locally by this user, forces the read-only option
				// set.
				if(rmaEntry !=null &&
				   !NdRmaSessionSupport.isNotCheckedOut(rmaEntry) && 
				   !NdRmaSessionSupport.isLocallyCheckedOutByThisUser(rmaEntry))
				{
					usedInCheckerHome = true;
				}
				
				if(			
					(lcmProcess.getProcessStatusId().toString().equals("3")
					|| lcmProcess.getProcessStatusId().toString().equals("6")
					|| lcmProcess.getProcessStatusId().toString().equals("2"))
					&& rmaEntry !=null && NdRmaSessionSupport.isLocallyCheckedOutByThisUser(rmaEntry))
				{
					//The entry is checked out by this user while the process waits for review:
					//put it back to In-Progress state
					
					
					String userName = user.getUserName();
					// In a DMP user session the message names the DMP user's email instead of the
					// user name.
					if(NdDMPUtil.isDmpUserSession())
					{
						userName = NdDMPUtil.getDmpUser().getUserEmail();
					}
					String changedToInprogMessage = NdStrings.formatWithArray("ChangedToInProgressState", new String[]{NdStrings.getString("IN_PROGRESS"), 
							NdStrings.getString(NdLcmCache.getLcmStatusNameById(lcmProcess.getProcessStatusId())),userName});
					didCheckOutHappen = true;
					// handleCheckOut returns the updated process, which replaces the one used for
					// the reply.
					lcmProcess = NdLcmHelper.handleCheckOut(session,requestedInstanceLocation,versionId
							, NdRmaSessionSupport.isSubInstanceStoredSeparately(rmaEntry), changedToInprogMessage);
				}
			}
		}
		catch(NdRMAException rmae)
		{
			// Unlike the JSON errors below, an NdRMAException here is thrown to execute, which
			// records it.
			throw new NdRmaServerException(rmae);
		}
		//get the next possible state
		List<Object[]> possibleLcmOptions = NdLcmHelper.getNextStates(session, lcmProcess, usedInCheckerHome);

		try
		{
			//Get the user who last updated the process
			NdSecrtyUser nUser = null;
			// The current user is reused when they are the last updater; otherwise that user is
			// fetched by id.
			if(lcmProcess.getLastUpdatedUserPartyId().equals(user.getUserPartyId()))
			{
				nUser = user;
			}
			else
			{
				nUser = dao.findUserById(lcmProcess.getLastUpdatedUserPartyId());
			}
			JSONObject json = new JSONObject();
			
			// Sent as the string "true" or "false", not as a JSON boolean.
			json.put("fireRefreshEvent", didCheckOutHappen?"true":"false");
			
			json.put("lcmProcessStatusId", lcmProcess.getProcessStatusId());
			json.put("lcmOptions", possibleLcmOptions);
			json.put("userName", nUser.getUserName());
			//sets data in json format.
			json.put("lastModifiedDate", NdLcmUtils.formatDate(NdLcmUtils.convertGMTDateToOtherTimeZone(lcmProcess.getLastUpdatedDttm(), ThreadTimeZone.getTimeZone()), NdThreadLocalLocale.getLocale()));
			json.put("comments", lcmProcess.getComments());
			_setJsonData(action,json.toString());
		}
		catch ( JSONException ex)
		{
			NdRmaServerException ndException = new NdRmaServerException(ex);
			action.setResponseExceptions(new Exception[] {ndException});
		}
	}
	
	/**
	 * Builds a fresh document and sets its data element as the response, replacing any data set
	 * earlier on the action.
	 */
	protected void _setJsonData(NdAction action, String data) throws NdRmaServerException
	{
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();			
		Element dataNode = doc.createElement("data");			 			
		Element jsondata= doc.createElement("json-data");
		jsondata.appendChild(doc.createCDATASection(data));
		dataNode.appendChild(jsondata);
		doc.appendChild(dataNode);
		action.setResponseData(dataNode);		
	}

	/**
	 * Chosen when the static type is List; the elements become JSON values, with beans converted
	 * through their getters.
	 */
	protected String getJsonString(List list)
	{
		JSONArray jsonArray = new JSONArray(list);		
		return jsonArray.toString();		
	}
	/**
	 * Chosen for a non-List static type; org.json builds the object from the bean's public
	 * getters.
	 */
	protected String getJsonString(Object object)
	{
		JSONObject jsonObj = new JSONObject(object);
		return jsonObj.toString();		
	}
}
