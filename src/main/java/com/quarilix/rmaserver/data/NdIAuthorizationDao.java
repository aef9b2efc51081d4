/*
 * Declares data access for users, roles, permission sets, resources, operations, features and
 * tenants. Many lookups return a raw List, Map or Set, so the implementation fixes the element
 * types and callers must cast them.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.rmaserver.data.bean.NdSecrtyFeature;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyRoleFeatureMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyTenant;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NdIAuthorizationDao
{
  
  public List getAllOperations();
  
  public Map getUsersByNames(Collection userNames);
  
  public Map getPermissionSetNamesByUserIds(Collection userIds, Collection resourceNames);
  
  public List getPermissionSetNamesByProjectIds(Collection projectIds);
  
  public List getPermissionSetsByProjectIds(Collection projectIds);
  
  public List getAuthorizationsByUserId(Long Id);
  
  public boolean isPermissionAssignedToAUser(Long id);
  
  public void removePermissionSet(Long userId, Long projectId);
  
  /**
   * fetchUserPermissions is overloaded: this version takes a set of user ids, and the other takes
   * one user entity.
   */
  public ArrayList fetchUserPermissions(Set userIds);
  
  public Set fetchUserPermissionSets(NdSecrtyUser user); 
  
  public ArrayList fetchUserPermissions(NdSecrtyUser user);
  
  public Map find(String searchText);
  
  public NdSecrtyUser findUserByName(String userName);
  
  public List getAllRoles();
  
  public List loadUserRoles(List userIds);
  
  public List loadPermissionSets(List userIds);

  public void saveOrUpdate(Object o);
  
  public NdSecrtyUser saveUser(NdSecrtyUser user);
  
  public NdSecrtyPermissionSet findPermissionSetByName(String name);
  
  public List getResourceByLocation(List roleIds);
  
  public NdSecrtyUser findUserById(Long userId);
  
  public List getAllUsers();
  
  public List getAllActiveUsers();
  
  /**
   * Takes the caller's NdIDataSession instead of opening its own, as deletePermissionSetMap does.
   */
  public NdSecrtyPermission getPermissionByResourceAndOperation(Long resourceId, Long operationId, NdIDataSession session);
  
  /**
   * Exposes the session factory, so callers can open the sessions that the session-taking methods
   * here expect.
   */
  public NdIDataSessionFactory getSessionFactory();
  
  public List getAllPermissionSets();
  
  public List getRolePermSetMappings();
  
  /**
   * Permission sets are looked up by a String id, while users are looked up by Long ids.
   */
  public NdSecrtyPermissionSet findPermissionSetById(String permissionSetId);
  
  public NdSecrtyPermissionSet fetchPermissionSetWithPermissionsById(String permissionSetId);
  
  public void deletePermissionSetMap(String userId, NdIDataSession session);
  
  public List getAllActions();
  
  public List getAllActionRequestClassNames(int type);
  
  public NdSecrtyResource findResource(String name);
  
  /**
   * Narrows the name-only findResource by also matching location and full path.
   */
  public NdSecrtyResource findResource(String name, String location, String fullpath);
  
  public List getAllResources();
  
  public List getPasswdByUserName(String userName);

  public List getFeatures();

  public List getRoles();

  public List getRoleFeatureMappings();

  public void addRoles(List roleNamesList);

  public NdSecrtyTenant getDefaultTenant();
  
  public NdSecrtyUserRole getRoleByName(String roleName);
    
  public NdSecrtyFeature getFeatureByName(String featureName);
  
  /**
   * Takes ids, so the feature and role must already be stored, for example as found by
   * getFeatureByName and getRoleByName.
   */
  public NdSecrtyRoleFeatureMap addRoleFeatureMapping(Long featureId, Long roleId);
}
