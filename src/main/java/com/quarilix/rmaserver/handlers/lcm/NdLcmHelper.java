package com.quarilix.rmaserver.handlers.lcm;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdStaleDataException;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdWorkspaceMetadataManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaPromProjectHolder;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.auditlog.NdIAuditLogger;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdLcmProcessAction;
import com.quarilix.rmaserver.data.bean.NdLcmProcessStatusCode;
import com.quarilix.rmaserver.data.bean.NdLcmRoleStateMapping;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.editor.EditorXmlBuilder;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.introspector.NdAbstractInstanceNodeImpl;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.util.NdPromProjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers that keep each instance's LCM process row in step with repository operations such
 * as check out, check in, delete, rename and paste, and write the matching audit logs.
 */
public class NdLcmHelper {
	
	//Marker in the version attribute of an instance element that was newly added
	//to the loose xml after the initial cvs check in.
	//We treat this as a special case.
	public static final String NO_ENTRY_IN_CVS = "no entry";
	/**
	 * Values of NdLcmRoleStateMapping.getOperationAllowed(): owner only, non-owner only, or any
	 * user.
	 */
	private static final int OPERATION_OWNER_ONLY = 1;
	private static final int OPERATION_NON_OWNER_ONLY = -1;
	private static final int OPERATION_ANY_USER = 0;

	public static boolean isLCMEnabled(final NdRmaSession session)
	{
	  // LCM is active only when it is enabled, the repository is version controlled, and BKM
	  // hosting is off.
	  return (session.getSessionProperties().isLCMEnabled() &&
		  session.getRepository().isVersionControlled() && !session.getSessionProperties().isBKMHostEnabled());
	}

	/**
	 * Check if the project is simulation, and return true if it is.
	 * 
	 * @param session RMA session
	 * @return true - if the current project is simulation, otherwise false
	 */
	public static boolean isSimulationProject(final NdRmaSession session) {
		NdPromProject promProject = ((NdRmaInternalProject)session.getProject()).getInternalPromProject();
		if (NdPromProjectUtil.isSimulationProject(promProject)) {
			return true;
		}
		
		return false;
	}
    
    /**
     * Creates an LCM Process POJO
     * @param session - Current session
     * @param instancePath - The path of the top level instance
     * @param subInstance - Indicates if this is a sub-instance
     * @return
     * @throws NdRMAException
     */
    private static NdLcmProcess createInstanceLcmProcess(final NdRmaSession session,
                                                          final String instancePath,
                                                          final boolean subInstance)
                                                           throws NdRMAException 
    {
        return createLcmProcess(session, instancePath, null, subInstance);
    }
    
	
	/**
	 * Creates the given Lcm Process POJO
	 * @param session - Current session
	 * @param project - The input project
	 * @param instancePath - The location path of the instance, same as the database location column value
	 * @param instanceName - The name of the instance, can be passed in somewhat slow. if null, this method will initialized it
	 * @param subInstance - Indicates if this is a sub-instance
	 * @throws NdRMAException
	 */
	public static NdLcmProcess createLcmProcess(final NdRmaSession session,
												 final NdRmaProject project,
												 final String instancePath,
												 final String instanceName,
                                                 final boolean subInstance)
                                                   throws NdRMAException 
    {
		
		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());

		NdPromProject ndPromProject = null;
		String projectLocation = "";
		String projectDisplayName = "";

		projectLocation = project.getLocation().toString();
		try {
			projectDisplayName = project.getDisplayName();
		} catch (NdRMAException e) {
			e.printStackTrace();
		}


		//extract the user id from the rma session variable

		NdIRmaUser userObject = null;
		NdSecrtyUser currentUser = null;
		Long userId = null;

		// Requires the session property "userObject" to be set. Without it the cast result is null
		// and the next line throws.
		userObject =
		(NdIRmaUser) session.getSessionProperties().getSessionProperty("userObject");
		currentUser = (NdSecrtyUser) userObject.getNativeBeanUserObject();

		userId =  currentUser.getUserPartyId();
		
		// Sub-instances stored separately use '.' in their paths, top-level instances use '/'.
		final char subInstancepathSeparatorChar = subInstance ? '.' : '/';
		// A supplied instanceName skips the repository lookup in getDisplayNameByPath.
		String displayName = (instanceName == null) ? getDisplayNameByPath(project, instancePath, subInstancepathSeparatorChar+"") : instanceName;
       
        	
        NdLcmProcess lcmProcess = new NdLcmProcess();
        lcmProcess.setInstanceLocation(instancePath);
        lcmProcess.setInstanceName(displayName);
        lcmProcess.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
        
                
        lcmProcess.setSubInstanceStoredSeparately(subInstance == true ? Boolean.valueOf("true") : Boolean.valueOf("false"));
        lcmProcess.setProjectLocation(projectLocation);
        lcmProcess.setProjectDisplayName(projectDisplayName);
        lcmProcess.setStatusId(new Long(1));
        lcmProcess.setRepositoryName(repositoryName);
        lcmProcess.setUserPartyId(userId);
        // Every new process starts IN_PROGRESS, is unlocked, and is owned by the creating user.
        lcmProcess.setProcessStatusId(NdLcmCache.getLcmStatusIdByName("IN_PROGRESS"));
        lcmProcess.setLocked(Boolean.valueOf("false"));
        lcmProcess.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
        lcmProcess.setLastUpdatedUserPartyId(userId);
        // The new flag lets the audit log leave out the old value on the first IN_PROGRESS to
        // APPROVED move.
        lcmProcess.setNew(true);
        return lcmProcess;
		
	}
	
	/**
	  * Creates an LCM Process POJO
	  * @param session - Current session
	  * @param instancePath - The path of the top level instance
	  * @param instanceName - The name of the top level instance
	  * @param subInstance - Indicates if this is a sub-instance
	  * @return
	  * @throws NdRMAException
	  */
	public static NdLcmProcess createLcmProcess(final NdRmaSession session,
												 final String instancePath,
												 final String instanceName,
												 final boolean subInstance)
												   throws NdRMAException
	{
		return createLcmProcess(session, session.getProject(), instancePath, instanceName, subInstance);
	}
	
	
	/**
	 * Return the instance name, display name or the last segment of the path for the given instance path. 
	 * 
	 * @param project - Current project
	 * @param instancePath - The path of the top level instance
	 * @param pathSeparatorStr - Path separator
	 * @return display/instance name 
	 */
	public static String getDisplayNameByPath(final NdRmaProject project,
											   final String instancePath,
											   final String pathSeparatorStr) 
	{		
		String displayName = null;
		String path = instancePath.trim();
			
		String subInstancePath = null;//updated below
		
		String nodePath = null; //updated below
		
    	final char subInstancepathSeparatorChar = '.';
	    
	    // The path is split at the first '.' only. For "/p/inst.a.b", nodePath is "/p/inst" and
	    // subInstancePath is "a.b".
	    final  int index = path.indexOf(subInstancepathSeparatorChar);
	    if (index > -1) {
	    	nodePath = path.substring(0, index);//Start from 0 till the "." positiion
	    	subInstancePath = path.substring(index+1, path.length());//path is updated to point to the sub instance path.
	    } else {		
   			// Without a '.', the untrimmed instancePath is used, while the fallback below works on
   			// the trimmed path.
   			nodePath = instancePath; //no sub instance path found.
   		} 	    
	    
		
		try {
			NdLocation location = NdLocationFactory.createLocation(nodePath);
						
			NdRmaEntry nodeEntry = null;
			try {
				// Any lookup failure is treated like a missing entry, so the name falls back to
				// the last path segment.
				nodeEntry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, location, false);
			}
			catch (Exception e) {
				//the entry is treated as not found
			}
			if(nodeEntry != null)			
			    if (subInstancePath == null) {
			    	//sub-instance not found or not required.
			    	displayName = nodeEntry.getDisplayName();
			    } else { //navigate to the sub-instance path.
			    	NdInstanceElementNode instanceElementNode = NdRmaSessionSupport.getEntryAsInstance(nodeEntry)
			    			.lookupInstanceElementNode("0",subInstancePath , false);				
			    	if(instanceElementNode != null && instanceElementNode instanceof NdAbstractInstanceNodeImpl){
			    		displayName = ((NdAbstractInstanceNodeImpl)instanceElementNode).getName();
			    	}
			    }			
				
		} catch (NdRMAException nre) {
			//the instance path maybe invalid
		}
		
		//If display/name is not found, then get the text after the last path separator.
		if (displayName == null) {
			// With no separator, lastIndexOf returns -1 and the whole path is returned.
			// "/p/x/inst" with "/" gives "inst".
			displayName = path.substring(path.lastIndexOf(pathSeparatorStr)+1, path.length());
			
		}
		return displayName;
	}
    
    
    /**
     * This API applies the user role state mapping rules and returns the valid new
     * states that can be reached from the current state of the given lcm process. If there was no user role 
     * mapping rules defined for the roles of the current user or no next states could be
     * reached, then the current state will be returned as the only one in the returned 
     * list.
     * @param session
     * @param currentLcm
     * @param isForEditorPane - If true, only the role mappings that are valid in read-only mode are applied.
     * @return
     */
    public static List getNextStates(final NdRmaSession session,
    								 final NdLcmProcess currentLcm,
    								 final boolean isForEditorPane) 
    {
		NdIRmaUser userObject = (NdIRmaUser)session.getSessionProperties().getSessionProperty("userObject");
		NdSecrtyUser currentUser = (NdSecrtyUser)userObject.getNativeBeanUserObject();

		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		Set secrtyUserRoles = currentUser.getSecrtyUserRole();
		Set roleValidNextStateIds = new HashSet();
		List validUserRoleMappings = new ArrayList();
        List eligibleNextStateMappings = new ArrayList();
        String currentLcmStateName = NdLcmCache.getLcmStatusNameById(currentLcm.getProcessStatusId());
        
        //first prepare a list of role mappings for all the roles the user is assigned to.        
		for (int i=0; i<secrtyUserRoles.toArray().length; i++) {			
		    List validMappingsForTheRole = NdLcmCache.getLcmRoleMappingsForRoleId(((NdSecrtyUserRole)secrtyUserRoles.toArray()[i]).getUserRoleId()+"");
		    
		    
		    if(validMappingsForTheRole != null) {		    	
			    validUserRoleMappings.addAll(validMappingsForTheRole);
		    }

		}
		if (validUserRoleMappings != null)
		{
			for (int i=0; i<validUserRoleMappings.size(); i++) {
				NdLcmRoleStateMapping roleStateMap = (NdLcmRoleStateMapping)validUserRoleMappings.get(i);
				// The mapping's current state is compared by name against the name of the
				// process's status id.
				if(roleStateMap.getCurrentState().equals(currentLcmStateName))
				{
					//We have a valid mapping for one of the roles of the user. 
					eligibleNextStateMappings.add(roleStateMap);
				}
			}
		}

        // The owner is the recorded user party. If none is stored, the last updater is used, and
        // then the current user.
        Long userWhoOwnsTheCurrentLcmId = currentLcm.getUserPartyId() != null ? currentLcm.getUserPartyId() : currentLcm.getLastUpdatedUserPartyId();
        if (userWhoOwnsTheCurrentLcmId == null) {
        	//No owner is recorded, set the owner to current user.
        	userWhoOwnsTheCurrentLcmId=  currentUser.getUserPartyId();
        }
        for (int j=0; j<eligibleNextStateMappings.size(); j++) {
        	NdLcmRoleStateMapping validLcmRoleMapping = (NdLcmRoleStateMapping)eligibleNextStateMappings.get(j);
        	//In an editor pane only the mappings that are valid in read-only mode apply.
        	if (isForEditorPane && validLcmRoleMapping.getValidInReadOnlyMode().intValue() == 1 || !isForEditorPane) {
	        	//Determine if this is a state change allowed for all users or, owner only or, non-owner only.
	        	//operationAllowed - Field used to indicate if the transiation is valid only for owner, non owner or for any user. 
	        	//1 = owner only operation, 0 = all user operation, -1 = non owner. 
	        	if (validLcmRoleMapping.getOperationAllowed().intValue() == OPERATION_OWNER_ONLY) {
	        		//If the instance owner matches the current user, add it to the list
	        		if (userWhoOwnsTheCurrentLcmId.equals(currentUser.getUserPartyId())) {
	        			roleValidNextStateIds.add(NdLcmCache.getLcmStatusIdByName(validLcmRoleMapping.getNextState()));
	        		}
	        	} else if (validLcmRoleMapping.getOperationAllowed().intValue() == OPERATION_ANY_USER) {
	    			//any user can take this action on the instance irrespective of who owns it.
	       			roleValidNextStateIds.add(NdLcmCache.getLcmStatusIdByName(validLcmRoleMapping.getNextState()));
	        	} else if (validLcmRoleMapping.getOperationAllowed().intValue() == OPERATION_NON_OWNER_ONLY) {
	        		//Only a user who does not own the instance can take this action.
	        		if (!userWhoOwnsTheCurrentLcmId.equals(currentUser.getUserPartyId())) {
	        			roleValidNextStateIds.add(NdLcmCache.getLcmStatusIdByName(validLcmRoleMapping.getNextState()));	
	        		}
	        	}
        	}
        }
		//Also add the current state to this list
		roleValidNextStateIds.add(currentLcm.getProcessStatusId());
		// The set removes duplicate ids, for example two roles that both lead to APPROVED. The
		// list order is not defined.
		List nextStateList = new ArrayList(roleValidNextStateIds);
		
	
		//replace all the state id's with the actual states, so that it is easy for most of the client code to work with names.
		List nextLcmStates = lcmDao.getStateByIds(nextStateList);
		
		return nextLcmStates;
    }

	/**
	 * Restores the lcm process to its previous state when a check out is canceled
	 * and records the state change in the audit log.
	 * @param session
	 * @param lcmProcess
	 * @param comments
	 */
	private static void revertToPreviousState(final NdRmaSession session, 
								   final NdLcmProcess lcmProcess,
								   final String comments)
	{
		NdIDataSession dataSession = null;
		Long prevState = lcmProcess.getProcessStatusId();
		boolean isSuccess = true;
		
		// With no saved previous state there is nothing to restore, and no audit log is written.
		if (lcmProcess.getPrevProcessStatusId() == null)
		{	
			//No previous state to restore back to.
			return;
		}
		
		try 
		{
			// The state change is committed first. The previous-state fields are cleared
			// afterwards in a separate session.
			changeToState(session, NdLcmCache.getLcmStatusObjectById(lcmProcess.getPrevProcessStatusId()), lcmProcess,
					null, comments, false);
			dataSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
			// Clearing the previous fields makes a second cancel a no-op, because of the null
			// check above.
			lcmProcess.setPrevLastUpdatedUserPartyId(null);
			lcmProcess.setPrevProcessStatusId(null);
			lcmProcess.setPrevLcmProcessActionId(null);
			lcmProcess.setComments(NdStrings.getString("RestoredToPreviousState"));
			dataSession.saveOrUpdate(lcmProcess, false);
        }
		catch (Exception e)
		{
		    isSuccess = false;
			// Any failure becomes unchecked. The audit log below is then skipped.
			throw new RuntimeException(e.getMessage());
		}
		finally
		{
			try 
			{
				if (dataSession != null)
					dataSession.close();
			}
			catch (Exception e) {}
		}
		// The audit log records the restored state, which is now the process's current status.
		recordStateChange(session, lcmProcess, NdLcmCache.getLcmStatusObjectById(lcmProcess.getProcessStatusId()),
                NdStrings.getString("RestoredToPreviousState"), true);
	}
    
    public static void changeToState(final NdRmaSession session,
    		   final NdLcmProcessStatusCode nextState,
        	   final NdLcmProcess currentLcm,
    		   final String tipVersionId,
    		   final String comments,
    		   final boolean updateApprovedTime) throws NdRMAException {
    	
        changeToState(session, nextState, currentLcm, tipVersionId, comments, false, updateApprovedTime);
    }

	public static void changeToState(final NdRmaSession session,
									   final NdLcmProcessStatusCode nextState,
									   final NdLcmProcess currentLcm,
									   final String tipVersionId,
									   final String comments,
									   final boolean isDeleteRequest,
									   final boolean updateApprovedTime) throws NdRMAException {
	    
	    List currentLcmList = new ArrayList();
	    Map currentVidMap = new HashMap();
	    
	    currentLcmList.add(currentLcm);
	    currentVidMap.put(currentLcm.getInstanceLocation(), tipVersionId);
	    // An empty previousState means the audit old value comes from the process's stored
	    // previous state.
	    changeToState(session, nextState, currentLcmList, currentVidMap, comments, isDeleteRequest, "", updateApprovedTime);
	
	}
    
    /**
     * Changes the state of a List of Current LCMs to a single next state. Assumes that all LCMs are in the same project.
     * @param session
     * @param nextState
     * @param currentLcm - List of all of the LCMs
     * @param currentVidMap - Contains map of Key = instance path, Value = version id to be recorded in the LCM object
     * @param comments
     * @param isDeleteRequest - Should be TRUE if this call is for requesting a delete of instances, otherwise, FALSE.
     * @param previousState - If not empty, the record the state prior to its change, otherwise record the given prev state.
     * @throws NdRMAException
     */
    public static void changeToState(final NdRmaSession session,
			   final NdLcmProcessStatusCode nextState,
			   final List currentLcm,
			   final Map currentVidMap,
			   final String comments,
			   final boolean isDeleteRequest,
			   final String previousState,
			   final boolean updateApprovedTime) throws NdRMAException 
	{
      NdIRmaUser userObject = (NdIRmaUser)session.getSessionProperties().getSessionProperty("userObject");
      // Uses the session's logged-in user as the acting user for the change.
      changeToState(session, userObject.getNativeBeanUserObject(), nextState, currentLcm, currentVidMap, comments, isDeleteRequest,
    		  previousState, updateApprovedTime);
	}

	/**
	 * Changes the state of a list of current LCMs to a single next state, Assumes that all LCMs are in the same project.
	 * @param session
	 * @param currentUser - The user to be associated with the current LCM.
	 * @param nextState
	 * @param currentLcm - List of all the LCMs
	 * @param currentVidMap - Contains map of Key = instance path, Value = version id to be recorded in the LCM object
	 * @param comments
	 * @param isDeleteRequest - Should be TRUE if this call is for requesting a delete of instances, otherwise, FALSE.
	 * @param previousState - If not empty, the record the state prior to its change, otherwise record the given prev state.
	 * @throws NdRMAException
	 */
	public static void changeToState(final NdRmaSession session,
									 final NdSecrtyUser currentUser,
									 final NdLcmProcessStatusCode nextState,
									 final List currentLcm,
									 final Map currentVidMap,
									 final String comments,
									 final boolean isDeleteRequest,
									 final String previousState,
									 final boolean updateApprovedTime) throws NdRMAException
	{
		// Simulation projects never record LCM state, so the call returns without touching the
		// database.
		if(null != session.getProject() && NdPromProjectUtil.isSimulationProject(((NdRmaPromProjectHolder)session.getProject()).
		        getPromProject())) {
			return;
		}

		NdIDataTransaction tx = null;
		NdIDataSession dataSession = null;
		Map lcmsToRecord = new HashMap();
		String projectLocation = null;
		
		// A null or empty list is a no-op. No session is opened and no audit log is written.
		if (currentLcm == null || currentLcm.size() == 0) {
			return;
		}
		NdLcmProcess curLcm = null;

		NdLcmProcessAction action;
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		
		boolean isSuccess = true;

		try 
		{
			dataSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
			tx = dataSession.beginTransaction();

			for (int j=0; j<currentLcm.size(); j++) {
				curLcm = (NdLcmProcess)currentLcm.get(j);
                // Each process is attached to this data session before it is modified, so the
                // later saveOrUpdate writes it in the same transaction.
                dataSession.update(curLcm);
				// Keyed by instance location, so two processes with the same location produce only
				// one audit log.
				lcmsToRecord.put(curLcm.getInstanceLocation(), curLcm);
				
				//Update the state on the LCM object as this is most likely the final approve/reject action.
				projectLocation = curLcm.getProjectLocation();
	
				// The old state must be saved before it is overwritten. revertToPreviousState and
				// the audit log's old value both read it later.
				curLcm.setPrevProcessStatusId(curLcm.getProcessStatusId());
	
				curLcm.setProcessStatusId(nextState.getStatusCodeId());
				
				String tipVersionId = (String) currentVidMap.get(curLcm.getInstanceLocation());				
				
				//Check for states requiring an approval.
				if (nextState.getNeedsApproval() != null && nextState.getNeedsApproval().intValue() == 1)
				{
					curLcm.setLocked(Boolean.valueOf("true"));
	
					//create a process action that represents this action that needs approval
					action = new NdLcmProcessAction();
					action.setLcmProcessId(curLcm.getLcmProcessId());
					action.setIsDeleteRequest(new Boolean(isDeleteRequest));
					action.setProcessed(Boolean.valueOf("false"));
					action.setRequestDate(NdLcmUtils.getCurrentDateInGMT());
					action.setRequestedStateId(nextState.getStatusCodeId());
					action.setRequestUserPartyId(currentUser.getUserPartyId());
					action.setVersionId(tipVersionId != null && !tipVersionId.equalsIgnoreCase("null") ? tipVersionId : "-1");
					action.setAuthorComments(comments);
	
					dataSession.saveOrUpdate(action, false);
				}
				else
				{
	
					List existingActions = lcmDao.getLcmProcessActions(dataSession, curLcm.getLcmProcessId(), false);
	
					//if this is the approval or rejection request then apply this on the current pending action
	
					action = null;
	
					// Only the first pending action returned by the DAO is closed. It receives the
					// approver, the processed state and the comments.
					if (existingActions != null && existingActions.size() > 0)
					{
						//if a pending action record exists: approve or reject operation.
	
						action = (NdLcmProcessAction)existingActions.get(0);
						action.setActionUserPartyId(currentUser.getUserPartyId());
						action.setProcessedStateId(nextState.getStatusCodeId());
	
						action.setProcessed(Boolean.valueOf("true"));
						action.setProcessingDate(NdLcmUtils.getCurrentDateInGMT());
						action.setApproverComments(comments);
	
						dataSession.saveOrUpdate(action, false);
					}
					else if (!nextState.getState().equals("IN_PROGRESS"))
					{
						// A process without an id is saved first, so the new action below can
						// point at a generated process id.
						if (curLcm.getLcmProcessId() == null)
							dataSession.saveOrUpdate(curLcm, false);
						//do not record the action if the next state is IN_PROGRESS, we already have a check out action created earlier
						//no pending action request exists. this means it is either checkin, send for approval request
						//or a paste after an earlier approved operation when the ownership is transferred.
	
						action = new NdLcmProcessAction();
						action.setLcmProcessId(curLcm.getLcmProcessId());
						action.setIsDeleteRequest(Boolean.valueOf("false"));
						action.setProcessed(Boolean.valueOf("true"));//May be a new checkin action
	
						action.setRequestDate(NdLcmUtils.getCurrentDateInGMT());
						action.setRequestedStateId(nextState.getStatusCodeId());
						action.setRequestUserPartyId(currentUser.getUserPartyId());
						// Unlike the approval branch, this branch maps a blank id to "-1" instead
						// of the text "null".
						action.setVersionId(tipVersionId != null && !tipVersionId.trim().equals("") ? tipVersionId : "-1");
	
						action.setProcessedStateId(nextState.getStatusCodeId());
						action.setProcessingDate(NdLcmUtils.getCurrentDateInGMT());
	
						dataSession.saveOrUpdate(action, false);
						
						curLcm.setPrevLcmProcessActionId(null);
					}
					// Any transition that does not need approval always unlocks the process.
					curLcm.setLocked(Boolean.valueOf("false"));
	
				}
				curLcm.setLastUpdatedUserPartyId(currentUser.getUserPartyId());
				curLcm.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
				curLcm.setComments(comments);
				
				//Set the fromUserPartyId Field
				if (nextState.getState().equalsIgnoreCase("IN_PROGRESS") 
					|| (nextState.getNeedsApproval() != null && nextState.getNeedsApproval().intValue() == 1))
				{
					curLcm.setUserPartyId(currentUser.getUserPartyId());
				}


				dataSession.saveOrUpdate(curLcm, false);
			}
			// All processes in the list commit together or roll back together.
			tx.commit();
			// The approved time is touched only after a successful commit.
			if (updateApprovedTime) {
				updateApprovedTime(session.getProject());
			}
		}
		catch (NdStaleDataException se)
		{
			isSuccess = false;
			tx.rollback();
			throw new NdRMAException(NdStrings.getString("StaleDataInformation"));
		}
		catch (Exception e)
		{
			isSuccess = false;
			tx.rollback();
			throw new NdRMAException(e.getMessage());
		}
		finally
		{
			try 
			{
				dataSession.close();
			}
			catch (Exception e) {}
		}
		// Both catch blocks rethrow, so this line is reached only after a successful commit and
		// the session has been closed.
		writeAuditLogs(session, projectLocation, lcmsToRecord, nextState, comments, isSuccess, previousState);
	}
	
	/**
	 * Records a pre-existing LCM Process state change.
	 * Audit log will be generated.
	 * @param session
	 * @param currentLcm - new Lcm
	 * @param nextState
	 * @param comments
	 * @param isSuccess
	 */
	private static void recordStateChange(final NdRmaSession session,
										   final NdLcmProcess currentLcm,
										   final NdLcmProcessStatusCode nextState,
										   final String comments,
										   final boolean isSuccess)
	{
        String projectLocation = currentLcm.getProjectLocation();
        Map lcmsToRecord = new HashMap();
        lcmsToRecord.put(currentLcm.getInstanceLocation(), currentLcm);
        
        writeAuditLogs(session, projectLocation, lcmsToRecord, nextState, comments, isSuccess, "");
	}

	/**
	 * Write out audit logs for the specified parameters. A map containing keys associated with instance locations
	 * and existing lcm objects. One audit log will be produced for each entry within the map.
	 * @param session
	 * @param projectName
	 * @param lcmsToRecord 
	 * @param nextState
	 * @param comments
	 * @param isSuccess
	 * @param previousState
	 */
    private static void writeAuditLogs(final NdRmaSession session,
    								   final String projectName,
    								   final Map lcmsToRecord, 
    								   final NdLcmProcessStatusCode nextState,
                                       final String comments,
                                       final boolean isSuccess,
                                       final String previousState)
    {
    	//if no lcms are given, there is nothing to record.
        if (lcmsToRecord == null || lcmsToRecord.size() == 0)
        	return;
    	
    	//if not enabled, we don't need to generate audit logs
    	if (!NdAuditHelper.isAuditEnabled(session))
    		return;
    	
        //retrieve audit logger
        NdIAuditLogger auditLogger = NdAuditLogFactory.getAuditLogger();
        
		// Open a data session for this audit logger
		NdIDataSession dataSession = auditLogger.getAuditLogDAO().openSession();//get audit logger's data session
		
		// Begin a transaction
		NdIDataTransaction tx = dataSession.beginTransaction();


		try{
			/*
			 * One audit log will be generated per entry in the map.
			 * 
			 */
			Iterator mapIter = lcmsToRecord.entrySet().iterator();
			
			while (mapIter.hasNext()) {
							
				Map.Entry nextEntry = (Map.Entry) mapIter.next();
				NdLcmProcess  curLcm = (NdLcmProcess) nextEntry.getValue();
				
				Long prevStateId = curLcm.getPrevProcessStatusId();
				String instanceLocation = (String) nextEntry.getKey();				
				
				NdLcmProcessStatusCode prevState = NdLcmCache.getLcmStatusObjectById(prevStateId);
				
				//create the attributes of the audit log
				Set auditLogsAttrs = new HashSet();

				NdAuditLogAttribute auditLogHtmlPathAttr = new NdAuditLogAttribute();
				auditLogHtmlPathAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_INSTANCE_PATH);
				auditLogHtmlPathAttr.setAuditLogAttributeCurrentValue(instanceLocation);
				auditLogsAttrs.add(auditLogHtmlPathAttr);

				char pathSeparatorChar = '/';
				if (curLcm.getSubInstanceStoredSeparately())
					pathSeparatorChar = '.';

				String displayName = getDisplayNameByPath(session.getProject(), instanceLocation, pathSeparatorChar + "");

				//Do not record audit logs for the project information instances when DMP is enabled
				if (NdDMPUtil.isDmpEnabled() && (
						"Project Deployment Information Template Instance".equals(displayName) ||
						"Project Information Template Instance".equals(displayName)
						)) {
					continue;
				}

				NdAuditLogAttribute auditLogInstanceNameAttr = new NdAuditLogAttribute();
				auditLogInstanceNameAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_INSTANCE_NAME);
				auditLogInstanceNameAttr.setAuditLogAttributeCurrentValue(displayName);
				auditLogsAttrs.add(auditLogInstanceNameAttr);

				NdAuditLogAttribute commentsAttr = new NdAuditLogAttribute();
				commentsAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_COMMENTS);
				commentsAttr.setAuditLogAttributeCurrentValue(comments);
				auditLogsAttrs.add(commentsAttr);

				// A failed change writes no state attribute, only the path, name and comments.
				if (isSuccess) {
					//add the lcm state attribute if the action is successful. we do not enter any data into the old attibute when there is an exception.

					NdAuditLogAttribute lcmStateAttr = new NdAuditLogAttribute();
					lcmStateAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_LCM_PROCESS_STATE);

					// Instances added through other tools have no earlier LCM state, so "None"
					// gives an empty old value.
					if ("None".equalsIgnoreCase(previousState)) {
						//This case is when checking in an instance. Instances can be added to CVS using
						// PC tools, so we have to set the previous state of those to "None".
						lcmStateAttr.setAuditLogAttributeOldValue("");
					}
					else if(null != prevState && !"None".equals(previousState)) {
						// On the first check in of a new process, IN_PROGRESS is an internal step,
						// so no old value is stored.
						if (curLcm.isNew() && "IN_PROGRESS".equals(prevState.getState()) && "APPROVED".equals(nextState.getState())) {
							//This is the initial check in of an instance. Don't put old value as IN_PROGRESS
						} else {
							lcmStateAttr.setAuditLogAttributeOldValue(prevState.getState());
						}
					}

					lcmStateAttr.setAuditLogAttributeCurrentValue(nextState.getState());
					auditLogsAttrs.add(lcmStateAttr);
				}

				// create an audit log now
				NdAuditLog auditLog = new NdAuditLog();

				//Set the common audit log attributes
				auditLog.setAuditLogSession((NdAuditLogSession)session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN"));
				auditLog.setAuditLogsAttributes(auditLogsAttrs);

				if (isSuccess) {
					auditLog.setAuditLogStatus(NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
				} else {
					auditLog.setAuditLogStatus(NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE);
				}

				auditLog.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_LCM_ID);
				auditLog.setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_WORKFLOW_SUB_TYPE_LCM_PROCESS_STATE_CHANGE_ID);
				auditLog.setAuditLogRepository(session.getRepository().getRawRepositoryLocation());
				auditLog.setAuditLogProjectName(projectName);
				//Audit time should be in GMT time.
			    auditLog.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
			    auditLog.setAuditLogInstancePath(instanceLocation);

			    auditLogger.writeLog(auditLog, dataSession);
			}

			//Commit the transaction. 
			tx.commit();
		}
		catch (Exception e)
		{
			//If anything fails while writing audit logs, complain in the server logs, 
			//but the original operation is already performed.
			e.printStackTrace();
			try 
			{
				tx.rollback(); 
			}
			catch (Exception ex) {}
		}
		finally
		{
			try 
			{
				dataSession.close(); 
			}
			catch (Exception e) {}
		}
    }
    
    /**
     * Get an existing lcm process for this instance. If it does not exist create a new lcm process and set the ownership to current user.
     * @throws NdRMAException
     */
    public static NdLcmProcess handleCheckOut(final NdRmaSession session, final String instancePath, final String tipVersionId, final boolean subInstance, final String comments) 
    	throws NdRMAException
    {
    	// Returns null when LCM is off or the project is a simulation. Callers must allow for a
    	// null process.
    	if (!isLCMEnabled(session) || isSimulationProject(session))
    	{
    		return null;
    	}
    	
    	String instanceLocation = instancePath;
		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
		String projectLocation = session.getSessionProperties().getProjectLocationAsString();
		NdLcmProcess lcmProcess = null;
		
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();

		//First find out if lcm exists for this instance, if not, create one, else, update this instance
        lcmProcess = (NdLcmProcess)lcmDao.getLcmProcess(instanceLocation, projectLocation, repositoryName);
		// A missing process is created, saved, and, when there is a tip version, first given a
		// committed APPROVED state as its baseline.
		if (lcmProcess == null)
		{
	        lcmProcess = createInstanceLcmProcess(session, instanceLocation, subInstance);
	        lcmDao.saveOrUpdate(lcmProcess);
			
	        //record the APPROVED state only if there was a version
	        if (tipVersionId != null) {
	        	//change state to APPROVED state to just check it out.
	        	changeToState(session, NdLcmCache.getLcmStatusObjectByName("APPROVED"), lcmProcess, tipVersionId, null, false);
	        }
				
			//update the status as IN_PROGRESS first locally, this is set so subsequent to state will be determined correctly in 
			//changeToState method.
	        lcmProcess.setProcessStatusId(NdLcmCache.getLcmStatusIdByName("IN_PROGRESS"));
			lcmProcess.setPrevProcessStatusId(NdLcmCache.getLcmStatusIdByName("APPROVED"));
			
			//save the user who faked the APPROVED state. 
			lcmProcess.setPrevLastUpdatedUserPartyId(lcmProcess.getUserPartyId());
	
			lcmDao.saveOrUpdate(lcmProcess);
			
		}
		else
		{
			//store the previous state and the user who checked out this instance to perform a rollback when the check out is canceled,
			//then update this instance state to IN_PROGRESS state.
			lcmProcess.setPrevLastUpdatedUserPartyId(lcmProcess.getLastUpdatedUserPartyId());//Let's assume that the last person who updated it is the one who worked on it
			lcmProcess.setPrevProcessStatusId(lcmProcess.getProcessStatusId());//Previous state
			changeToState(session, NdLcmCache.getLcmStatusObjectByName("IN_PROGRESS"), lcmProcess, tipVersionId, 
					 
					comments != null ? comments : NdStrings.getString("ChangedToInprogressStateOnCheckingOut"),
					
					false);
			
		}
		return lcmProcess;
	}
    
    /**
     * Get an existing lcm process for this instance. If it does not exist create a new lcm process and set the ownership to current user.
     * @throws NdRMAException
     */
    public static void handleCheckOut(final NdRmaSession session, final String instancePath, final String tipVersionId, final boolean subInstance) 
    	throws NdRMAException
    {
    	handleCheckOut(session, instancePath, tipVersionId, subInstance, null);
    }

	/**
	 * This is usually the cancelledit operation on the LCM toolbar, or the undo check-in operation.
	 * Note: User can perform this operation on sub-instances only inside the editor, but it is handled at the editor end
	 * since there is possibility to check one instance out of many instances in the table. So there is no
	 * point in having subInstance flag in this method.  
	 * @param session
	 * @param instanceLocation
	 * @param subInstance
	 * @param comments
	 */
	public static void handleCancelCheckOut(final NdRmaSession session, final String instanceLocation, final boolean subInstance,
			final String comments)
	{
		// Unlike check out, cancel does not skip simulation projects.
		if (!isLCMEnabled(session))
    	{
    		return;
    	}

		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
		String projectLocation = session.getSessionProperties().getProjectLocationAsString();
		
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();

		//get the current instance lcm
        NdLcmProcess lcmProcess = (NdLcmProcess)lcmDao.getLcmProcess(instanceLocation, projectLocation, repositoryName);
        
        if (lcmProcess != null)
        {
        	//revert instance back to previous state
        	revertToPreviousState(session, lcmProcess, comments);
        }
	}
	
	/**
	 * Handles the release lock operation
	 * @param session
	 * @param instancePath
	 * @param comments
	 */
	
	public static void handleLockRelease(final NdRmaSession session, final String instancePath,
			final String comments)
	{
		// Releasing a lock is the same as cancelling a check out of a top-level instance.
		handleCancelCheckOut(session, instancePath, false, comments);
	}

	/**
	 * Renames the lcm process for the renamed instance to have the new instance location.
	 * @param session
	 * @param oldInstanceLocation
	 * @param newInstanceLocation
	 * @throws NdRMAException
	 */
	public static void handleRenameOperation(final NdRmaSession session, final String oldInstanceLocation, final String newInstanceLocation) throws NdRMAException
	{
		if (!isLCMEnabled(session))
    	{
    		return;
    	}

		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
    	NdLcmProcess lcmProcess = (NdLcmProcess)lcmDao.getLcmProcess(oldInstanceLocation, session.getSessionProperties().getProjectLocationAsString(), 
    			repositoryName);
    	if (lcmProcess != null)
    	{
    		lcmProcess.setInstanceLocation(newInstanceLocation);
    		// The stored name becomes the text after the last '/'. Sub-instance '.' paths are not
    		// split.
    		lcmProcess.setInstanceName(newInstanceLocation.substring(newInstanceLocation.lastIndexOf("/") + 1));
    		lcmDao.saveOrUpdate(lcmProcess);
    	}
	}
	
    /**
     * Requests the delete of the given instance, creating its lcm process first if there is none.
     * Without a tip version id, the existing lcm process is deleted instead.
     * @param session
     * @param instancePath
     * @param tipVersionId
     * @throws NdRMAException
     */
    public static void handleDeleteOperation(final NdRmaSession session, final String instancePath, final String tipVersionId) throws NdRMAException
    {
    	if (!isLCMEnabled(session) || isSimulationProject(session))
    	{
    		return;
    	}
    	
    	String instanceLocation = instancePath;

		NdLcmProcess lcmProcess = null;
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();

		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
    	
    	//check if an lcm object already exists for this instance
    	lcmProcess = (NdLcmProcess)lcmDao.getLcmProcess(instanceLocation, session.getSessionProperties().getProjectLocationAsString(),
    			repositoryName);
    	
    	// A null or blank tip version means the instance has no version yet, so its process is
    	// deleted instead of asking for a delete approval.
    	if (tipVersionId == null || tipVersionId.trim().equals(""))
    	{
    		if (lcmProcess != null)
			  lcmDao.deleteLcmProcessByLocation(lcmProcess.getInstanceLocation(), lcmProcess.getProjectLocation(), lcmProcess.getRepositoryName());
    	}
    	else
    	{
	    	// As in check out, a missing process first gets a committed APPROVED baseline, then is
	    	// set locally to IN_PROGRESS.
	    	if (lcmProcess == null)
	    	{
	    		lcmProcess = createInstanceLcmProcess(session, instanceLocation, false);
	                
		        lcmDao.saveOrUpdate(lcmProcess);
		        //record the APPROVED state first.
		        changeToState(session, NdLcmCache.getLcmStatusObjectByName("APPROVED"), lcmProcess, tipVersionId, null,true);
		        	
				//update the status as IN_PROGRESS first locally, this is set so subsequent to state will be determined correctly in 
				//changeToState method.
		        lcmProcess.setProcessStatusId(NdLcmCache.getLcmStatusIdByName("IN_PROGRESS"));
				lcmProcess.setPrevProcessStatusId(NdLcmCache.getLcmStatusIdByName("APPROVED"));
				
				//save the user who faked the APPROVED state. 
				lcmProcess.setPrevLastUpdatedUserPartyId(lcmProcess.getUserPartyId());
		
				lcmDao.saveOrUpdate(lcmProcess);
	        }
		
	        //make a state change to approval requested and set the table as locked so that the original user cannot proceed with his checkin.
	        changeToState(session, NdLcmCache.getLcmStatusObjectByName("APPROVAL_REQUESTED"), lcmProcess, tipVersionId,
	        		
	        		com.quarilix.rmaserver.handlers.i18n.NdStrings.getString("RequestToDeleteTheInstance"), true, true);
	                                                                
    	}

	}
    
    /**
     * Changes the state of the existing lcm process of the pasted instance: to APPROVAL_REQUESTED if the
     * target entry was not created locally by this user, otherwise to IN_PROGRESS.
     * Nothing is done if the instance has no lcm process.
     * @param session
     * @param sourceLocation
     * @param targetLocation
     * @param instancePath
     * @param targetEntry
     * @throws NdRMAException
     */
	public static void handleCutPasteOperation(final NdRmaSession session, final String sourceLocation, final String targetLocation, final String instancePath, NdRmaEntry targetEntry) throws NdRMAException
	{
		if (!isLCMEnabled(session))
    	{
    		return;
    	}

		String instanceLocation = instancePath;
		NdLcmProcess lcmProcess = null;
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();

		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());

		
		//check if an lcm object already exists for this instance
    	lcmProcess = (NdLcmProcess)lcmDao.getLcmProcess(instanceLocation, session.getSessionProperties().getProjectLocationAsString(),
    			repositoryName);
		// Instances without a process are not tracked by LCM, so paste leaves them alone.
		if (lcmProcess == null)
		{
			return;
		}
		
        // Pasting onto an entry not created locally by this user needs approval. The user's own
        // local entries just go back to IN_PROGRESS.
        if (!NdRmaSessionSupport.isLocallyCreatedByThisUser(targetEntry))
	    	changeToState(session, NdLcmCache.getLcmStatusObjectByName("APPROVAL_REQUESTED"), lcmProcess, null, 
	    			com.quarilix.rmaserver.handlers.i18n.NdStrings.getString("APPROVAL_REQUESTED"), true);
        else
        	changeToState(session, NdLcmCache.getLcmStatusObjectByName("IN_PROGRESS"), lcmProcess, null, null, true);
        
        lcmDao.saveOrUpdate(lcmProcess);
	}

	/**
	* Handles the paste operation for a single checked out instance.
	*/
    public static void handlePaste(final NdRmaSession session, final String instancePath, final String tipVersionId, final boolean subInstance)
    {
        // A paste is handled as a check in of an existing instance, so no APPROVED state is
        // recorded for new processes.
        handleCheckIn(session, instancePath, tipVersionId, false, subInstance, true);
    }
    
    /**
     * Handles the paste of an not checked out instance. Creates LCM process and sets ownership to the current user.
     * @param session
     * @param instancePath
     * @param subInstance
     */
    public static void handlePaste(final NdRmaSession session, final String instancePath, final boolean subInstance)
    {
        handleCheckIn(session,instancePath, null, false, subInstance, true);

    }
    

    /**
     * Implements auto add. Since we cannot afford to do this for every file added, we are doing this in a batch mode along with fetch
     * xml.
     * Batch mode. If the instance does not exist in the lcm table, creates the first one. Changes cvs and non ver db to approved state.
     * @param session
     * @param instanceLocationToVersionIdMap Map containing Key = instance location, and Value = the versionId. Needed to create lcms
     * @param subInstance
     * @param isDelete
     */
    public static void handleCheckIn(final NdRmaSession session, final Map instanceLocationToVersionIdMap, final boolean subInstance, 
    		 final boolean isDelete)
    {
    	handleCheckIn(session, instanceLocationToVersionIdMap, subInstance, false, isDelete);
    }
    public static void handleCheckIn(final NdRmaSession session, final Map instanceLocationToVersionIdMap, final boolean subInstance, 
   		 final boolean existingInstance, final boolean isDelete)
    {
    	// An empty map, LCM being off or a simulation project means nothing is written at all.
    	if (!isLCMEnabled(session) || instanceLocationToVersionIdMap.size() == 0 || 
    		isSimulationProject(session))
    	{
    		return;
    	}
    	
		NdIDataTransaction tx = null;
		NdIDataSession dataSession = null;
    	
    	String instanceLocation;

		List lcmProcesses = new ArrayList();
		NdLcmProcess lcmProcess = null;
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();

		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
		String projectLocation = session.getSessionProperties().getProjectLocationAsString();
		NdSecrtyUser currentUser = ((NdIRmaUser)session.getSessionProperties().getSessionProperty("userObject")).getNativeBeanUserObject();
    	
    	//check if an lcm object already exists for this instance
		List distinctInstanceLocations = new ArrayList(instanceLocationToVersionIdMap.keySet());
		List allInstanceLocations = new ArrayList(distinctInstanceLocations);
    	lcmProcesses = lcmDao.getLcmProcesses(allInstanceLocations, projectLocation, repositoryName);

		//create a list of instance locations without an lcm process
		for (int i=0; i<lcmProcesses.size(); i++)
		{
			
			// After this loop, distinctInstanceLocations holds only the locations that have no LCM
			// process yet. For keys A, B and C where only B has a process, it becomes [A, C].
			distinctInstanceLocations.remove(((NdLcmProcess)lcmProcesses.get(i)).getInstanceLocation());
		}
		// allInstanceLocations now keeps only the locations that already have a process. In the A,
		// B, C example that is [B], so only B's previous state is reset.
		allInstanceLocations.removeAll(distinctInstanceLocations);
		if (allInstanceLocations.size() > 0)
		{
			//reset the previous state of the existing lcm processes.
			lcmDao.resetLcmPreState(allInstanceLocations, projectLocation, repositoryName);
		}
		
	try
	{
		// Each location without a process gets a new one, saved on its own before the shared
		// transaction below is opened.
		for (int i=0; i<distinctInstanceLocations.size(); i++)
		{
			
			instanceLocation = ((String)distinctInstanceLocations.get(i));
			
			//If the instance does not have an associated lcm, create an lcm for it so that
			//there is a valid lcm for the next state change.
			
			String versionId = (String) instanceLocationToVersionIdMap.get(instanceLocation);
	
			lcmProcess = createInstanceLcmProcess(session, instanceLocation, subInstance);
			lcmDao.saveOrUpdate(lcmProcess);
			// APPROVED is recorded only for a new instance whose version id is non-blank and does
			// not contain the NO_ENTRY_IN_CVS marker. The marker match is case-insensitive because
			// the id is lower-cased first.
			if (!existingInstance && versionId != null && !versionId.trim().equals("") && versionId.trim().toLowerCase().indexOf(NO_ENTRY_IN_CVS) == -1) {

				//change the instance to APPROVED state if a version id was available
				
				changeToState(session, NdLcmCache.getLcmStatusObjectByName("APPROVED"), lcmProcess, versionId, null, true);
			
			}
			// New processes join the fetched ones so that every location gets an action recorded
			// in the next loop.
			lcmProcesses.add(lcmProcess);
			
			 
		}
		dataSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
		tx = dataSession.beginTransaction();
		//Then record the file version and a processed action for the current state of every unlocked lcm process
		for (int i=0; i<lcmProcesses.size(); i++)
		{
			lcmProcess = (NdLcmProcess)lcmProcesses.get(i);
			
			//if the instance is locked when the file is checked in, we do not want to mess it up.
			if (!lcmProcess.isLocked())
			{
				String versionId = (String)instanceLocationToVersionIdMap.get(lcmProcess.getInstanceLocation());
				NdLcmProcessAction action = new NdLcmProcessAction();
				action.setLcmProcessId(lcmProcess.getLcmProcessId());
				action.setProcessed(Boolean.valueOf("true"));//we do not wait for CVS approvals, so we can chage the state.
				action.setRequestDate(NdLcmUtils.getCurrentDateInGMT());
				action.setRequestedStateId(lcmProcess.getProcessStatusId());
				action.setRequestUserPartyId(currentUser.getUserPartyId());
				// A null id or the literal text "null" is stored as "-1", so the version id column
				// is never empty.
				action.setVersionId(versionId != null && !versionId.equalsIgnoreCase("null") ? versionId: "-1");
				
				action.setActionUserPartyId(currentUser.getUserPartyId());
				action.setProcessingDate(NdLcmUtils.getCurrentDateInGMT());
				action.setProcessedStateId(lcmProcess.getProcessStatusId());
				dataSession.saveOrUpdate(action, false);
			}
		}
		// Sub-instance processes are deleted only after the actions are committed. Each delete
		// goes through the DAO separately, outside this transaction.
		tx.commit();
            
		//Delete the lcm processes of sub-instances that are stored separately.
        if (isDelete && subInstance)
        {
	        for (Iterator it = instanceLocationToVersionIdMap.keySet().iterator(); it.hasNext(); )
	        {
	        	deleteLcmProcess(session, ((String)it.next()));

	        }
        }
		// Runs only when nothing above threw. Any failure rolls back the open transaction and is
		// rethrown unchecked.
		updateApprovedTime(session.getProject());
	}
	catch (Exception e)
	{
	  if (tx != null)
		tx.rollback();
	  throw new RuntimeException(e.getMessage());
	}
	finally
	{
		try 
		{
			if (dataSession != null)
				dataSession.close();
		}
		catch (Exception e) {}
	}

    }
    
    /**
     * Performs an auto add i.e creates the lcm objects and checks in the instances that are recognized as added files.
     * @param session
     * @param instanceLocation
     * @param versionId - Should be the CVS id to be entered into the LCM object.
     * @param isDelete
     * @param subInstance
     */
    public static void handleCheckIn(final NdRmaSession session, final String instanceLocation, final String versionId, final boolean isDelete, final boolean subInstance)
    {
    	handleCheckIn(session, instanceLocation, versionId, isDelete, subInstance, false);
    }

    public static void handleCheckIn(final NdRmaSession session, final String instancePath, final String versionId, final boolean isDelete, final boolean subInstance, boolean existingInstance)
    {
		if (!isLCMEnabled(session))
		{
			return;
		}
		
		// A delete removes the process outright, refreshes the approved time, and drops the path
		// from the users' recent lists.
		if (isDelete)
		{
			//todo: we should create an lcm if we want to persist the delete state in cvs.
			deleteLcmProcess(session, instancePath);
			updateApprovedTime(session.getProject());
			//From User Favorites we delete the instance path which was deleted
			NdDataAccessorFactory.getUserFavoritesDao().deleteActivityFromRecentList(instancePath);
		}
		else
		{
			Map instanceLocationToVersionIdMap = new HashMap();
			instanceLocationToVersionIdMap.put(instancePath, versionId);
			
			handleCheckIn(session, instanceLocationToVersionIdMap, subInstance, existingInstance, isDelete);

		}
    }
    
    /**
     * Delete LCM process with instance location path
     * Called by handleCheckIn and handleDeletedSubInstance
     *
     * @param session
     * @param instancePath
     *            location of instance
     */
    private static void deleteLcmProcess(final NdRmaSession session, final String instancePath) {
		if (!isLCMEnabled(session))
		{
			return;
		}

		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
		String projectLocation = session.getSessionProperties().getProjectLocationAsString();
		
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		lcmDao.deleteLcmProcessByLocation(instancePath, projectLocation, repositoryName);

    }
    /**
     * At this point the entry has been saved and delete is pending.
     * No more operations are allowed on this.
     * @param session
     * @param instanceLocation
     */
    public static void handleDeletedSubInstance(NdRmaSession session, String instanceLocation)
    {
    	deleteLcmProcess(session, instanceLocation);
    
    }
	/**
	 * Check the lcm table if the given instance is locked.
	 * @param instancePath
	 * @param projLocation
	 * @param repName
	 * @return true if instance is locked, false otherwise.
	 */
	
	public static boolean isLocked(final String instancePath,  final String projLocation,  final String repName)
	{
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		NdLcmProcess lcm = lcmDao.getLcmProcess(instancePath, projLocation, repName);
		// A null lock flag would throw here. A missing process counts as unlocked.
		if ((lcm != null) && (lcm.isLocked().equals(Boolean.valueOf("true"))))
			return true;
		return false;
	}

	/**
	 * Get the locked status of the list of instances
	 * @param instancePaths
	 * @param projLocation
	 * @param repName
	 * @return
	 */
	
	public static List getLockedStatus(final List instancePaths, final String projLocation,  final String repName)
	{
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		return (List)lcmDao.getInstancePathsByLockStatus(instancePaths, projLocation, repName, true);
		
	}

	/**
	 * Get lcm objects for a set of instances.
	 * @param instancePaths
	 * @param projLocation
	 * @param repName
	 * @return List of Lcm Objects
	 */
	public static List getLcmProcesses(final List instancePaths, final String projLocation,  final String repName)
	{
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		return (List)lcmDao.getLcmProcesses(instancePaths, projLocation, repName);
		
	}
	/**
	 * Get the current tip versionid for the given path from CVS
	 * @param session
	 * @param instancePath
	 * @return
	 * @throws NdRmaServerException
	 */
	public static String getTipVersionId(NdRmaSession session, String instancePath) throws NdRmaServerException {
		try {
			NdRmaEntry rmaEntry = NdRmaAuthorizationSupport.authorizedLookupByLocation(session, instancePath);
			if (rmaEntry == null) {
				throw new NdRmaServerException(NdStrings.getString("EntryNotFound"));
			}
			return getTipVersionId(session, rmaEntry);
		} catch (NdRMAException nre) {
			throw new NdRmaServerException(nre);
		}
	}
	public static String getTipVersionId(NdRmaSession session, NdRmaEntry rmaEntry) throws NdRMAException {
		
		NdRmaEntryVersioningInfo versionInfo = rmaEntry.getVersioningInfo();
		return (versionInfo != null ? versionInfo.getVersioningStatusInfo().getCurrentVersionId() : null);
	}

	/**
	 * Get the last approved version of the instance of the given lcm process. 
	 * @param session
	 * @param lcmProcessId
	 * @return null if there is no action that has been approved yet or if there is no such lcm process
	 * @throws NdRMAException
	 */
	public static String getLastApprovedVersionId(NdRmaSession session, String lcmProcessId) throws NdRMAException {
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		NdLcmProcessAction action = null;
		NdLcmProcess lcm = null;
		NdRmaEntry rmaEntry = null;
		String versionId = null;
		
		// Throws NumberFormatException if lcmProcessId is not a number.
		if ((lcm = (NdLcmProcess)lcmDao.get(NdLcmProcess.class, Long.valueOf(lcmProcessId))) != null)
		{	
			
			//conversion to NdRmaEntry ensures that the latest version id from cvs is assigned to the given entry
			if ((rmaEntry = com.quarilix.rmaserver.handlers.lcm.NdLcmUtils.lookupByLocation(session, lcm.getInstanceLocation())) != null)
			{
				// The last approved action is searched against the entry's current tip version id.
				if ((action = lcmDao.getLastApprovedProcessAction(lcmProcessId, NdLcmHelper.getTipVersionId(session, rmaEntry))) != null)
					versionId = action.getVersionId().toString();
			}
		}
		return versionId;
	}

	/**
	 * Looks up the latest known version of the given instance path in the versioning database
	 * @param instancePath
	 * @throws NdRMAException
	 */
	
	public static void getLatestKnownVersion(String instancePath) throws NdRMAException {
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		
		lcmDao.getLatestKnownVersion(instancePath);

	}
	/**
	 * Adds the version info element to a NdRmaEntry
	 * @param entry the entry to which the versionInfo is to be added
	 * @param doc the document to which the entry belongs to.
	 * @throws NdRmaServerException
	 */
	
	public static Element addVersionInfoEntry(NdRmaSession session, NdRmaEntry entry, Document doc) throws NdRmaServerException
	{
		Element versionInfoElem = null;
		NdRmaEntryVersioningInfo versioningInfo = entry.getVersioningInfo();
		// If the entry is a sub,rev instance in the table without any sub
		// instance tag
		// in the XML file, then we need to find the versioningInfo from the tip
		// version.
		if (versioningInfo == null && entry instanceof NdRmaFile
				&& ((NdRmaFile) entry).isFileVersion()) {
			NdRmaFile file = (NdRmaFile) entry;
			versioningInfo = file.getOriginalTipEntry().getVersioningInfo();
		}
		try
		{
			NdRepositoryEntryLockInfo lockinfo = versioningInfo.getVersioningLockInfo();
			NdRepositoryVersionResultSet versionResultSet = versioningInfo.getVersioningStatusInfo();
			versionInfoElem = doc.createElement("versionInfo");
			// An entry without lock info is written as having an empty checked-out user id.
			versionInfoElem.setAttribute("checkedOutUserId", (lockinfo != null ? lockinfo.getUserId() : ""));
			versionInfoElem.setAttribute("locallyDeleted", String.valueOf(NdRepositorySupport.isLogicallyDeleted(versionResultSet)));
			versionInfoElem.setAttribute("isVersioningAuthorized",String.valueOf(NdRmaAuthorizationSupport.isOperationAuthorized(entry, 6)));
			versionInfoElem.setAttribute("isUptoDate", String.valueOf(NdRepositorySupport.isUpToDate(versionResultSet)));
			versionInfoElem.setAttribute("instanceSubType", String.valueOf(entry.getSubType()));
			EditorXmlBuilder.setLockStatusAttributes(versionInfoElem, lockinfo, versionResultSet, entry);
			
			return versionInfoElem;
		}
		catch (NdRMAException nre)
		{
			throw new NdRmaServerException(nre);
		}
	}
	/**
	 * Check if the user with the given role ids can approve his/her requests
	 * @param userRoles
	 * @return true if any one of the roles may move an instance from APPROVAL_REQUESTED to APPROVED
	 * and that transition is not restricted to non-owners
	 */
	public static boolean canApproveOwnRequests(final List userRoles) {
		List roleMappingList = new ArrayList();
		for (int i=0; i<userRoles.size(); i++) {
    		List roleMap = NdLcmCache.getLcmRoleMappingsForRoleId(String.valueOf(userRoles.get(i))); 
    		
		    if (roleMap != null) {
    			roleMappingList.addAll(roleMap);
    		}
		}

		//Now evaluate the mappings from APPROVAL_REQUESTED to APPROVED
		NdLcmRoleStateMapping lcmRoleStateMap = null;
		// Always true. The list is created above and is never null.
		if (roleMappingList != null) {
			for (int i=0; i<roleMappingList.size(); i++) {
				lcmRoleStateMap = (NdLcmRoleStateMapping)roleMappingList.get(i);
				
				Integer operationAllowed = lcmRoleStateMap.getOperationAllowed();
				
				// A transition restricted to non-owners (-1) cannot be used on one's own request,
				// so only owner-only or any-user mappings count.
				if (lcmRoleStateMap.getCurrentState().equals("APPROVAL_REQUESTED") 
						 && 
				    (lcmRoleStateMap.getNextState().equals("APPROVED")) && 
				     operationAllowed.intValue() != OPERATION_NON_OWNER_ONLY) { //operationAllowed - Owner or non-owner or any user
					//if the operation allowed field is set to -1 then it is a non-owner operation.
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isApprover(final List userRoles) {
		List roleMappingList = new ArrayList();
		for (int i=0; i<userRoles.size(); i++) {
			List roleMap = NdLcmCache.getLcmRoleMappingsForRoleId(String.valueOf(userRoles.get(i)));
			if (roleMap != null) {
				roleMappingList.addAll(roleMap);
			}
		}

		//Now evaluate the mappings from APPROVAL_REQUESTED to APPROVED
		NdLcmRoleStateMapping lcmRoleStateMap = null;
		if (roleMappingList != null) {
			for (int i=0; i<roleMappingList.size(); i++) {
				lcmRoleStateMap = (NdLcmRoleStateMapping)roleMappingList.get(i);
				
				// Unlike canApproveOwnRequests, any operationAllowed value counts here.
				if (lcmRoleStateMap.getCurrentState().equals("APPROVAL_REQUESTED") 
						 && 
				    (lcmRoleStateMap.getNextState().equals("APPROVED"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks to see if the passed user is in a user role = RmaAdmin.
	 *
	 *@param session The current session.
	 *@param userId Name of the user to be checked.
	 * @return
	 */
	public static boolean isAdminUser(final NdRmaSession session, final String userId) {
		boolean isAdminUser = false;
		
		//since people usually turn off LCM and turn on authorization, 
		//unless they are going to test LCM with LM, we won't check whether LCM is enabled in the latter case.
		//the check for authorization check is enough to confirm that case.
		if (!session.getSessionProperties().isAuthorizationEnabled()) {
			//authorization is not run.
			isAdminUser = true;
		} else {
			
			
			NdSecrtyUser user = NdDataAccessorFactory.getAuthorizationDao().findUserByName(userId);
			if (user != null) {
				Set roleSet = user.getSecrtyUserRole();
				if (roleSet != null) {
					for (Iterator it = roleSet.iterator(); it.hasNext(); ) {
						NdSecrtyUserRole role = (NdSecrtyUserRole)it.next();
						// Matching is by exact, case-sensitive role name.
						if (role.getRoleName().equals("RmaAdmin")) {
							isAdminUser = true;
							break;
						}
					}
				}
			}
		}
		
		return isAdminUser;
	}
	
	/**
	 *
	 * Obtain a mapping of the version states for each instance path.
	 * @param session
	 * @param instancePath
	 * @param instanceName
	 */
	
	public static Map getVersionStatusMapping(NdRmaSession session, String instancePath, String instanceName) {
		
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		String repositoryName = NdLcmUtils.getRepositoryName(session.getRepository());
		return (Map)lcmDao.getInstanceVersionStates(instancePath, session.getSessionProperties().getProjectLocationAsString(), repositoryName);
	}
	
	/**
	 * Update the approved time. Also generate new instance location version map JSON file.
	 * */
	public static void updateApprovedTime(NdRmaProject project) {
		// Does nothing unless both ADB and the location version map are enabled.
		if (NdDMPUtil.isAdbEnabled() && NdDMPUtil.isLocationVersionMapEnabled()) {
			// clear the project cache in NdRmaAdbSupport since the instance's last approved time is changed.
			NdRmaAdbSupport.clearProjectCache(project.getLocation().toString());

			//update last approved time in lightweight_project
			NdPromProject promProject = ((NdRmaPromProjectHolder) project).getPromProject();
			NdInternalWorkspace ws = (NdInternalWorkspace) promProject.getWorkspace();
			NdWorkspaceMetadataManager wmm = ws.getVersioningMetadataManager();
			//regenerate the location version map JSON file
			NdRmaAdbSupport.generateJsonFileForLocationVersionMap(promProject);
			try {
				ws.getLightweightProjectManager().updateProjectProperty(wmm, promProject.getLocation(), "last_approved", String.valueOf(System.currentTimeMillis()));
			} catch (NdRepositoryException e) {
				throw new RuntimeException(e);
			} catch (Exception e) {
				throw new RuntimeException(e);				
			}
			
		}

	}
}
