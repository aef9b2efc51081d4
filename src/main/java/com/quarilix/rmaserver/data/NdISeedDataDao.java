/*
 * Exposes the ids and entities of seed records: the super user, the admin and release manager
 * roles, the full, read-only and no-access permission sets, and the matching operation names.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;

public interface NdISeedDataDao
{
  
  public Long getSuperUserAdminId();
  
  public Long getUserRoleAdminId();
  
  public Long getUserRoleReleaseManagerId();
  
  public Long getPermissionSetFullAccessId();
  
  /**
   * This method and the next return permission set entities, while the other getters return Long
   * ids.
   */
  public NdSecrtyPermissionSet getPermissionSetFullAccess();
  
  public NdSecrtyPermissionSet getPermissionSetReadOnlyAccess();
  
  public Long getOperationNameFullaccess();
  
  public Long getPermissionSetReadAccessId();
  
  public Long getPermissionSetNoAccessId();
  
  public Long getOperationNameReadonlyAccess();
  
  public Long getOperationNameNoAccess();
  
  /**
   * Takes a set name instead of naming one fixed set.
   */
  public Long getPermissionSetAccessId(String name);
}
