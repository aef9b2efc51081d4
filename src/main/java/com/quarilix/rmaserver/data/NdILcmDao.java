/*
 * Declares data access for lifecycle processes: process records and their actions, states and
 * transitions, role-to-state mappings, per-instance lock status, approval checks and publish
 * status, mostly scoped by a decision modeler project, user name or user session.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.data.NdIDataSession;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdLcmProcessAction;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface NdILcmDao
{
  // generic methods
  public Object get(Class clazz, Serializable id);
  public List getLCMProcessesByStatusId(Long statusId, String context, String applicationName); 
  /**
   * Takes the same process id collection and project as getLcmProcesses, but returns a Map instead
   * of a List.
   */
  public Map getDbEntryMaxVersions(Collection processIds, String decisionModelerProject);
  public List getLcmProcesses(Collection processIds, String decisionModelerProject, String applicationName);
  
  // LcmData

  public Map getInstanceLocProcessMap(Collection processIds, String decisionModelerProject);
  
  /**
   * Deletes by project, user name and session; updateLcmProcessByLocation takes the same project
   * and session.
   */
  public void deleteLcmProcessByLocation(String decisionModelerProject, String userName, String userSession);
  
  public void clearLcmData(String userName);
  
  public NdLcmProcess getLcmProcess(String user, String application, String version);
  
  /* Get a list of all the LCM process states. */
  public List getAllLCMProcessStates(); 
  
  public void saveOrUpdate(Object o);
  
  public List getNextStateIds(List stateIds, String contextId);
  
  public List getStateByIds(List stateIds);
  
  /**
   * getLcmProcessActions has three overloads: by process id with a flag, by workflow and state
   * ids, and by status id inside a caller's session.
   */
  public List getLcmProcessActions(Long processId, boolean processAction);
  
  public List getLcmProcessActions(Long wfId, Long stateId);
  
  public NdSecrtyUser findUserById(Long userId);
  
  public List getRoleStateMapping(List roleIds, String context);
  
  /**
   * Several arguments share a type (two booleans, several Lists and Strings), so callers must keep
   * the positional order exact.
   */
  public List getCheckerList(Long contextId, String targetState, List stateList, boolean pendingApproval, String stateNameSuffix, boolean isAmendableState, List relatedStateIds, int types);
  
  public Map getLockedStateByLocation(List instances, String decisionModelerProject, String userName);
  
  public List getInstancePathsByLockStatus(List instances, String decisionModelerProject, String userSession, boolean processStatus);
  
  public NdLcmProcessAction getLastApprovedProcessAction(String userName, String contextId);
  
  public List getProcessUserNames(List statusList);
  
  public List getProcessStateNames(List statusList);
  
  public List getProjectPendingApprovalCount(String decisionModelerProject, String userSession, List states, boolean amendableOnly);
  
  public List loadLcmProcessStatus();
  
  public List loadRmaProjects();
  
  public Map getApprovedLcmProcessActions(List statusIdList, String preUserSession);
  
  public List getRoleStateMappings();
  
  public void resetLcmPreState(List instances, String decisionModelerProject, String userName);
  
  public Map getInstanceVersionStates(String workflowProcessor,  String decisionModelerProject, String userSession);
  
  public List fetchPublishActions(String decisionModelerProject);
  
  public List fetchRmaProject(String workflowProcessor, String decisionModelerProject);
  
  public List getProjetPublishStatus(String workflowProcessor, String context);
  
  public void updateLcmProcessByLocation(String workflowProcessor, String userSession, String description, String decisionModelerProject);
 
  public String getLatestKnownVersion(String userSession);
  
  /**
   * This method and the two unapproved lookups below each take a user id together with a previous
   * user session.
   */
  public Map getLatestInstanceVersionsInDB(String userId, String preUserSession);
  
  /**
   * Runs in the caller's session, unlike the other two overloads.
   */
  public List getLcmProcessActions(NdIDataSession session, Long statusId, boolean checkType);
  
  public List getUnApprovedLcmProcesses(String userId, String preUserSession);
  
  public List getUnApprovedEntries(String userId, String preUserSession);

}
