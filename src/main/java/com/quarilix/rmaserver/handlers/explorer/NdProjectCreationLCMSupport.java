/*
 * Creates and looks up the security records that tie a user to one repository project for the LCM
 * application. A permission set maps to a permission, and the permission points to a resource that
 * identifies the project and an operation that names the access level. createNewPermissionSet
 * opens its own session and transaction, picks a unique set name and calls createNewPermission
 * inside that same session, so the set, resource, operation, permission and map commit or roll
 * back together. The lookup methods match a project by comparing a resource's repository name,
 * project location and parent path with the project's own values. removePermssionSetFromUser and
 * findLenientPermission read the user's sets through the authorization DAO.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdISeedDataDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NdProjectCreationLCMSupport
{


  /**
   * Saves a new resource, then an operation, then the permission that references both, all through
   * the caller's session and without a commit, so the caller owns the transaction. The resource
   * path is the project location with its last external component removed, which is the project's
   * parent path.
   */
  public static NdSecrtyPermission createNewPermission(NdSecrtyUser user, NdRmaProject project, String accessLevel, NdIDataSession session) throws NdRMAException, NdRepositoryException
  {
    NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
    NdISeedDataDao seedDataDao = NdDataAccessorFactory.getSeedData();
    NdSecrtyPermission permission = new NdSecrtyPermission();
    permission.setApplicationName("LCM");
    permission.setPermissionName("default");
    permission.setRowStatusCd("Active");
    permission.setCreatedByUserId(user.getUserPartyId());
    permission.setLastUpdatedByUserId(user.getUserPartyId());
    if (user.getActiveTenant() != null)
    {
      permission.setTenantcd(user.getActiveTenant().getTenantCd());
    }
    permission.setCreatedDttm(new Date());
    permission.setLastUpdatedDttm(new Date());
    NdSecrtyResource resource = new NdSecrtyResource();
    resource.setResourcePath(project.getLocation().removeLastExternalComponent().toString());
    resource.setRepositoryName(NdLcmUtils.getRepositoryName(project.getRepository()));
    resource.setProjectDisplayName(project.getDisplayName());
    resource.setProjectLocation(project.getLocation().toString());
    resource.setCreatedByUserId(user.getUserPartyId());
    resource.setLastUpdatedByUserId(user.getUserPartyId());
    resource.setCreatedDttm(new Date());
    resource.setLastUpdatedDttm(new Date());
    session.saveOrUpdate(resource, false);
    permission.setSecrtyResource(resource);
    NdSecrtyOperation operation = new NdSecrtyOperation();
    Long operationid = new Long(0);
    // Maps the access level to a seeded operation id: "NoAccess" and "ReadOnlyAccess" get their
    // own ids and any other string falls to the full-access id. The operation name keeps the
    // caller's string as given, and a null accessLevel throws NullPointerException here.
    if (accessLevel.equals("NoAccess"))
    {
      operationid = seedDataDao.getOperationNameNoAccess();
    }
    else if (accessLevel.equals("ReadOnlyAccess"))
    {
      operationid = seedDataDao.getOperationNameReadonlyAccess();
    }
    else
    {
      operationid = seedDataDao.getOperationNameFullaccess();
    } operation.setOperationId(operationid);
    operation.setOperationName(accessLevel);
    operation.setCreatedByUserId(user.getUserPartyId());
    operation.setLastUpdatedByUserId(user.getUserPartyId());
    operation.setRowStatusCd("Active");
    session.saveOrUpdate(operation, false);
    permission.setSecrtyOperation(operation);
    session.saveOrUpdate(permission, false);
    return permission;
  }

  /**
   * Runs in its own session and transaction: a failure anywhere, including inside
   * createNewPermission, rolls back and is rethrown as NdRMAException, and the session is closed
   * either way. Example: display name "Sales Plan" with "ReadOnlyAccess" gives the set name
   * "Sales_Plan_ReadOnlyAccess", or "Sales_Plan_ReadOnlyAccess_1" if that name is already taken.
   */
  public static NdSecrtyPermissionSet createNewPermissionSet(NdSecrtyUser user, NdRmaProject project, String accessLevel) throws NdRMAException
  {
    NdIAuthorizationDao securityDao = NdDataAccessorFactory.getAuthorizationDao();
    NdIDataTransaction ndTransaction = null;
    NdIDataSession session = null;
    NdSecrtyPermissionSet permissionSet = null;
    try
    {
      session = securityDao.getSessionFactory().openSession();
      ndTransaction = session.beginTransaction();
      NdSecrtyPermission permission = null;
      NdSecrtyPermissionSet permissionset = new NdSecrtyPermissionSet();
      permissionset.setCreatedByUserId(user.getUserPartyId());
      permissionset.setRowStatusCd("Active");
      permissionset.setpermissionSetMutableFlg("1");
      permissionset.setpermissionSetDisplayFlg("1");
      permissionset.setLastUpdatedByUserId(user.getUserPartyId());
      permissionset.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
      permissionset.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
      if (user.getActiveTenant() != null)
      {
        permissionset.setSecrtyTenantcd(user.getActiveTenant().getTenantCd());
      }
      String permissionSetName = replaceWhitespace(project.getDisplayName(), '_') + "_" + accessLevel;
      permissionSetName = uniquePermissionSetName(permissionSetName);
      permissionset.setpermissionSetName(permissionSetName);
      session.saveOrUpdate(permissionset, false);
      permission = createNewPermission(user, project, accessLevel, session);
      NdSecrtyPermissionSetMap permissionsetmap = new NdSecrtyPermissionSetMap();
      permissionsetmap.setPermissionSetMapId(null);
      permissionsetmap.setSecrtyPermission(permission);

      permissionsetmap.setSecrtyPermissionSet(permissionset);
      // Links both sides: the map points at the set and the permission, and the set's map
      // collection holds the map, which permissionSetHasProjectPath later walks.
      permissionset.getSecrtyPermissonSetMaps().add(permissionsetmap);
      permissionsetmap.setRowStatusCd("Active");
      permissionsetmap.setCreatedByUserId(user.getUserPartyId());
      permissionsetmap.setLastUpdatedByUserId(user.getUserPartyId());
      if (user.getActiveTenant() != null)
      {
        permissionsetmap.setSecrtyTenantcd(user.getActiveTenant().getTenantCd());
      }
      permissionsetmap.setCreatedDttm(new Date());
      permissionsetmap.setLastUpdatedDttm(new Date());
      session.saveOrUpdate(permissionsetmap, false);
      // The set is saved a second time after the map has been added to its map collection.
      session.saveOrUpdate(permissionset, false);
      ndTransaction.commit();
      // The in-memory permission list is filled only after the commit, holding just the one new
      // permission, for the caller's use.
      ArrayList permissionList = new ArrayList();
      permissionList.add(permission);

      permissionset.setSecrtyPermissions(permissionList);
      permissionSet = permissionset;
    }
    catch (Exception e)
    {
      ndTransaction.rollback();
      throw new NdRMAException(e);
    }
    finally
    {
      session.close();
    }
    return permissionSet;
  }

  /**
   * Builds an authorization that grants the permission set to user. It is recorded as created by
   * the set's creator and last updated by creator, and it is not saved here, so the caller must
   * persist it.
   */
  public static NdSecrtyAuthorization createNewAuthorization(NdSecrtyUser user, NdSecrtyUser creator, NdSecrtyPermissionSet permissionSet) throws NdRMAException, NdRepositoryException
  {
    NdIAuthorizationDao authDao = NdDataAccessorFactory.getAuthorizationDao();
    NdSecrtyAuthorization authorization = new NdSecrtyAuthorization();
    authorization.setLastUpdatedDttm(new Date());
    authorization.setAuthorizationTypeStrg("random");
    authorization.setCreatedByUserId(permissionSet.getCreatedByUserId());
    authorization.setCreatedDttm(new Date());
    authorization.setLastUpdatedByUserId(creator.getUserPartyId());
    authorization.setRowStatusCd("Active");
    authorization.setSecrtyUserByCreatedByUserId(creator);
    authorization.setUserPartyId(user.getUserPartyId());
    authorization.setSecrtyPermissionSet(permissionSet);
    return authorization;
  }

  /**
   * Replaces each character for which Character.isWhitespace is true one for one, so the length is
   * kept: "a b\tc" with '_' gives "a_b_c". A null original throws.
   */
  public static String replaceWhitespace(String original, char replace)
  {
    StringBuffer buffer = new StringBuffer("");
    char[] theCharacterArray = original.toCharArray();
    for (int i = 0; i < theCharacterArray.length; i++)
    {
      char aCharacter = theCharacterArray[i];
      if (Character.isWhitespace(aCharacter))
      {
        buffer.append(replace);
      }
      else
      {
        buffer.append(aCharacter);
      }
    }
    return buffer.toString();
  }

  /**
   * Appends an increasing suffix to the base name, not to the previous candidate, until a name is
   * free: if "X" and "X_1" are taken, the result is "X_2". Each try reloads every permission set,
   * so the cost grows with the number of retries times the number of sets.
   */
  private static String uniquePermissionSetName(String permissionsetName)
  {
    int count = 1;
    boolean uniqueflag = false;
    String originalName = permissionsetName;
    while (uniqueflag == false)
    {
      uniqueflag = isPermissionSetNameAvailable(permissionsetName);
      if (uniqueflag == false)
      {
        permissionsetName = originalName + "_" + count;
        count++;
      }
    }
    return permissionsetName;
  }

  /**
   * Compares names exactly and case-sensitively against all permission sets returned by the DAO,
   * not only the current user's.
   */
  private static boolean isPermissionSetNameAvailable(String permissionSetName)
  {
    NdIAuthorizationDao securityDao = NdDataAccessorFactory.getAuthorizationDao();
    List<NdSecrtyPermissionSet> userPermissionSetList = securityDao.getAllPermissionSets();
    for (int i = 0; i < userPermissionSetList.size(); i++)
    {
      NdSecrtyPermissionSet userPermissionSet = (NdSecrtyPermissionSet)userPermissionSetList.get(i);
      if (userPermissionSet.getPermissionSetName().equals(permissionSetName))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * True only when the resource is not null and all three stored values equal the project's: the
   * repository name, the full project location, and that location with its last component removed.
   */
  public static boolean findResoucePath(NdSecrtyResource resource, NdRmaProject project) throws NdRepositoryException
  {
    if (resource != null)
    {
      String repositoryName = resource.getRepositoryName();
      String projectLocation = resource.getProjectLocation();
      String resourcePath = resource.getResourcePath();
      String projectRoorPath = project.getLocation().removeLastExternalComponent().toString();
      if ((repositoryName.equals(NdLcmUtils.getRepositoryName(project.getRepository()))) && (projectLocation.equals(project.getLocation().toString())) && (resourcePath.equals(projectRoorPath)))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches the user's authorizations by permission set id using equals and returns the first
   * match, or null if the user holds no authorization for that set.
   */
  public static NdSecrtyAuthorization findAuthorization(NdSecrtyPermissionSet permissionSet, NdSecrtyUser user)
  {
    Set<NdSecrtyAuthorization> authorizations = user.getSecrtyAuthorizations();
    for (NdSecrtyAuthorization authorization : authorizations)
    {
      NdSecrtyPermissionSet authpermssionSet = authorization.getSecrtyPermissionSet();
      if (authpermssionSet.getPermissionSetId().equals(permissionSet.getPermissionSetId()))
      {
        return authorization;
      }
    }
    return null;
  }

  /**
   * Returns true as soon as any map's permission has a resource that matches the project, and
   * false when the set has no maps.
   */
  public static boolean permissionSetHasProjectPath(NdSecrtyPermissionSet permissionSet, NdRmaProject project) throws NdRepositoryException
  {
    Set permissionSetMaps = permissionSet.getSecrtyPermissonSetMaps();
    boolean hasProjectPath = false;
    Iterator permissionSetMapsIterator = permissionSetMaps.iterator();
    while (permissionSetMapsIterator.hasNext())
    {
      NdSecrtyPermissionSetMap permissionSetMap = (NdSecrtyPermissionSetMap)permissionSetMapsIterator.next();
      NdSecrtyPermission permission = permissionSetMap.getSecrtyPermission();
      NdSecrtyResource resource = permission.getSecrtyResource();
      hasProjectPath = findResoucePath(resource, project);
      if (hasProjectPath)
      {
        return hasProjectPath;
      }
    }
    return hasProjectPath;
  }

  /**
   * For each of the user's permission sets that maps to the project, drops the matching
   * authorization from the user's in-memory authorization set. Nothing here saves the user. Each
   * set is passed to the session's update before its maps are read, and the session is closed in
   * finally.
   */
  public static void removePermssionSetFromUser(NdRmaProject project, NdSecrtyUser user) throws NdRepositoryException
  {
    NdIDataSession ndSession = null;
    NdIAuthorizationDao securityDao = NdDataAccessorFactory.getAuthorizationDao();
    ndSession = securityDao.getSessionFactory().openSession();
    try
    {
      Set userPermissionSetList = securityDao.fetchUserPermissionSets(user);
      for (Iterator pSetIterator = userPermissionSetList.iterator(); pSetIterator.hasNext(); )
      {
        NdSecrtyPermissionSet permissionSet = (NdSecrtyPermissionSet)pSetIterator.next();
        ndSession.update(permissionSet);
        boolean haspath = permissionSetHasProjectPath(permissionSet, project);
        if (haspath)
        {
          NdSecrtyAuthorization authorization = findAuthorization(permissionSet, user);
          if (authorization != null)
          {
            user.getSecrtyAuthorizations().remove(authorization);
          }
        }
      }
    }
    finally
    {
      ndSession.close();
    }
  }

  /**
   * Among the user's permissions whose resource matches the project on the same three values as
   * findResoucePath, returns the most permissive one. It returns null if none match or if the user
   * has no permission sets. Example: matches found in the order NoAccess, FullAccess,
   * ReadOnlyAccess keep FullAccess, because ReadOnlyAccess does not replace it.
   */
  public static NdSecrtyPermission findLenientPermission(NdSecrtyUser user, NdRmaProject project) throws NdRepositoryException
  {
    NdIAuthorizationDao securityDao = NdDataAccessorFactory.getAuthorizationDao();
    NdSecrtyPermission resource = null;
    NdSecrtyResource resourcePar = null;
    Set userPermissionSetList = securityDao.fetchUserPermissionSets(user);
    if (userPermissionSetList != null)
    {
      List permissionsList = securityDao.fetchUserPermissions(userPermissionSetList);
      for (int i = 0; i < permissionsList.size(); i++)
      {
        NdSecrtyPermission tempPerm = (NdSecrtyPermission)permissionsList.get(i);
        resourcePar = tempPerm.getSecrtyResource();
        if (resourcePar != null)
        {
          String repositoryName = resourcePar.getRepositoryName();
          String projectLocation = resourcePar.getProjectLocation();
          String resourcePath = resourcePar.getResourcePath();
          String projectRoorPath = project.getLocation().removeLastExternalComponent().toString();
          if ((repositoryName.equals(NdLcmUtils.getRepositoryName(project.getRepository()))) && (projectLocation.equals(project.getLocation().toString())) && (resourcePath.equals(projectRoorPath)))
          {
            if (resource == null)
            {
              resource = tempPerm;
            }
            else if (isPreferredPermission(resource, tempPerm))
            {
              resource = tempPerm;
            }
          }
        }
      }
    }
    return resource;
  }

  /**
   * Tells whether permission2 should replace the current choice, permission1. Any candidate
   * replaces a "NoAccess" choice, and only "FullAccess" replaces "ReadOnlyAccess"; in every other
   * case the current choice stays.
   */
  private static boolean isPreferredPermission(NdSecrtyPermission permission1, NdSecrtyPermission permission2)
  {
    String permission1OperationName = permission1.getSecrtyOperation().getOperationName();
    String permission2OperationName = permission2.getSecrtyOperation().getOperationName();
    if (permission1OperationName.equals("NoAccess"))
    {
      return true;
    }
    if ((permission1OperationName.equals("ReadOnlyAccess")) && (permission2OperationName.equals("FullAccess")))
    {
      return true;
    }

    return false;
  }
}
