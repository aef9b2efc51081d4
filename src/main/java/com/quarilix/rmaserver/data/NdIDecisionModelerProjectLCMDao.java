/*
 * Declares persistence for the lifecycle status of decision modeler projects, keyed by a String
 * project id.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.rmaserver.data.bean.NdDecisionModelerProjectLCMStatus;

import java.util.List;

public interface NdIDecisionModelerProjectLCMDao
{
  
  
  public void saveOrUpdate(Object o);
  
  public NdDecisionModelerProjectLCMStatus saveProjectLCMStatusInfo(NdDecisionModelerProjectLCMStatus status);
  
  public NdDecisionModelerProjectLCMStatus findProjectLCMStatusById(String projectId);
  
  public List getAllProjectsLCMStatus();
  
  public List getProjectsLCMStatusByStatus(String status);
  
  /**
   * Returns an int, unlike the void update and the save that returns an entity.
   */
  public int deleteProjectLCMStatus(String projectId);
  
  public void updateProjectLCMStatus(NdDecisionModelerProjectLCMStatus status);
  
  
}
