/*
 * Reads and writes authorization data through sessions opened from the session factory: users,
 * roles, tenants, features, resources, operations, permissions, permission sets and their maps.
 * Most methods open their own session, run one query or load, and close it in a finally block
 * before returning. Where callers need related collections, those collections are read before the
 * session closes. Permission resolution goes from a user to its direct and role-derived
 * authorizations, then to their permission sets, then through set maps to permissions. A factory
 * must be supplied through the constructor or the setter before use, and two methods run on a
 * session the caller passes in.
 */
package com.quarilix.rmaserver.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyFeature;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyRoleFeatureMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyTenant;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The only instance state is the session factory. The key constants name query parameters, and the
 * class-name fields supply entity names that are spliced into the query text.
 */
public class NdAuthorizationDaoJavaImpl implements NdIAuthorizationDao
{
    /**
     * Null until the one-argument constructor or setSessionFactory sets it. Any method that opens
     * its own session dereferences it.
     */
    private NdIDataSessionFactory sessionFactory = null;
    /**
     * Each key must match the ':name' placeholder in the query it binds. For example,
     * USER_NAME_KEY binds ':userName', and RESOURCE_PATH_KEY binds ':resourcePath'.
     */
    private static final String USER_NAME_KEY = "userName";
    private static final String RESOURCE_PATH_KEY = "resourcePath";
    private static final String PROJECT_LOCATION_KEY = "projectLocation";
    private static final String REPOSITORY_NAME_KEY = "repositoryName";

    private static final String PERMISSION_SET_ID_KEY = "permissionSetId";
    private static final String PERMISSION_SET_NAME_KEY = "permissionSetName";
    private static final String RESOURCE_ID_KEY = "resourceId";
    private static final String OPERATION_ID_KEY = "operationId";

    /**
     * Class.toString() yields "class " plus the fully qualified name. Each use below keeps only
     * the text after the last '.', so "class
     * com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet" becomes "NdSecrtyPermissionSet",
     * the entity name the queries expect.
     */
    private static String PERMISSION_SET_CLASS_NAME = NdSecrtyPermissionSet.class
	    .toString();
    private static String AUTHORIZATION_CLASS_NAME = NdSecrtyAuthorization.class
	    .toString();
    private static String OPERATION_CLASS_NAME = NdSecrtyOperation.class
	    .toString();
    private static String RESOURCE_CLASS_NAME = NdSecrtyResource.class
	    .toString();
    private static String PERMISSION_CLASS_NAME = NdSecrtyPermission.class
	    .toString();
    private static String PERMISSION_SET_MAP_CLASS_NAME = NdSecrtyPermissionSetMap.class
	    .toString();

    public NdAuthorizationDaoJavaImpl()
    {
    }

    public NdAuthorizationDaoJavaImpl(NdIDataSessionFactory sessionFactory)
    {
	this.sessionFactory = sessionFactory;
    }

    public void setSessionFactory(NdIDataSessionFactory sessionFactory)
    {
	this.sessionFactory = sessionFactory;
    }

    @Override
    public NdIDataSessionFactory getSessionFactory()
    {
	return this.sessionFactory;
    }

    @Override
    public void saveOrUpdate(Object evictObject)
    {
	NdIDataSession session = sessionFactory.openSession();
	try
	{
	    session.saveOrUpdate(evictObject);
	} finally
	{
	    session.close();
	}
    }

    @Override
    public Map getUsersByNames(Collection userNameList)
    {
	NdIDataSession session = null;
	Map users = new HashMap();

	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery("from NdSecrtyUser user where user.userName in (:userNames)");
	    sessionQuery.setParameterList("userNames", userNameList);
	    List<NdSecrtyUser> usersList = sessionQuery.list();

	    if (usersList.size() == 0) return users;
	    for (int i = 0; i < usersList.size(); i++)
	    {
		NdSecrtyUser secrtyUser = usersList.get(i);
		// The size() result is discarded. Reading the role collection while the session is still
		// open makes it available on the users returned after close.
		secrtyUser.getSecrtyUserRole().size();
		users.put(secrtyUser.getUserName(), secrtyUser);
	    }
	    return users;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public Map getPermissionSetNamesByUserIds(
	    Collection userPartyIds, Collection permissionSetNames)
    {
	NdIDataSession session = null;
	Map permissionSetNamesByUserIds = new HashMap();

	try
	{
	    session = sessionFactory.openSession();

	    String queryText = "select auth.userPartyId, permSet.permissionSetName, permSet.permissionSetId from NdSecrtyAuthorization auth, NdSecrtyPermissionSet permSet " +
		    "where auth.secrtyPermissionSet.permissionSetId = permSet.permissionSetId "
		    + " and auth.userPartyId in (:userPartyIds)";

	    // The extra clause and the binding of its parameter are guarded by the same null test.
	    // Adding one without the other would leave the query text and its parameters out of step.
	    if (permissionSetNames != null)
		queryText += " and  permSet.permissionSetName in (:permNames)";

	    NdIQuery sessionQuery = session.createQuery(queryText);
	    sessionQuery.setParameterList("userPartyIds", userPartyIds);
	    if (permissionSetNames != null)
		sessionQuery.setParameterList("permNames", permissionSetNames);

	    List userPermSetNbames = sessionQuery.list();

	    if (userPermSetNbames == null) return permissionSetNamesByUserIds;

	    for (int userPermSetNamesItr = 0; userPermSetNamesItr < userPermSetNbames
		    .size(); userPermSetNamesItr++)
	    {
		// Each row is an Object[] in select order: [0] is the user party id, [1] the set name and
		// [2] the set id.
		Object[] objArray = (Object[]) userPermSetNbames
			.get(userPermSetNamesItr);
		List permSetNames = (List) permissionSetNamesByUserIds
			.get(objArray[0]);
		// The first row for a user creates that user's list. put() then stores the list again each
		// time, which is harmless because it is the same list.
		if (permSetNames == null)
		    permSetNames = new ArrayList();
		permSetNames.add(objArray[1]);
		permissionSetNamesByUserIds.put(objArray[0], permSetNames);
	    }
	    return permissionSetNamesByUserIds;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getPermissionSetNamesByProjectIds(Collection projectIds)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    String queryString = "select permSet.permissionSetName from  NdSecrtyPermissionSet permSet where  ";
	    // Adds one OR clause per project id. With two ids the text ends "like :projectId1 escape '!' ) or (
	    // permSet.permissionSetName like :projectId2 escape '!' ) or ", and the substring below cuts it at
	    // the last "or".
	    for (int i = 1; i <= projectIds.size(); i++)
	    {
		queryString += "( permSet.permissionSetName like :projectId"
			+ i + " escape '!' ) or ";
	    }

	    // The query text up to the last "or" drops the trailing " or " left by the loop, and no
	    // other fragment contains "or". With an empty collection there is no "or", so lastIndexOf
	    // returns -1 and substring throws. Callers must therefore pass at least one id.
	    NdIQuery sessionQuery = session.createQuery(queryString
		    .substring(0, (queryString.lastIndexOf("or"))));
	    Iterator itr = projectIds.iterator();
	    int i = 1;
	    // Placeholders are numbered from 1 in iteration order, matching the numbering the loop
	    // above used when building the text.
	    while (itr.hasNext())
	    {
		Object obj = (Object) itr.next();
		// matches permission set names starting with the project id
		sessionQuery.setParameter("projectId" + i, String.valueOf(obj).replace("!", "!!").replace("_", "!_").replace("%", "!%") + "!_" + '%');
		i++;
	    }
	    List permissionSets = sessionQuery.list();

	    return permissionSets;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getPermissionSetsByProjectIds(Collection projectIds)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    String queryString = "from  NdSecrtyPermissionSet permSet where  ";
	    for (int i = 1; i <= projectIds.size(); i++)
	    {
		queryString += "( permSet.permissionSetName like :projectId"
			+ i + " escape '!' ) or ";
	    }

	    NdIQuery sessionQuery = session.createQuery(queryString
		    .substring(0, (queryString.lastIndexOf("or"))));
	    Iterator itr = projectIds.iterator();
	    int i = 1;
	    while (itr.hasNext())
	    {
		Object obj = (Object) itr.next();
		// matches permission set names starting with the project id
		sessionQuery.setParameter("projectId" + i, String.valueOf(obj).replace("!", "!!").replace("_", "!_").replace("%", "!%") + "!_" + '%');
		i++;
	    }
	    List permissionSets = sessionQuery.list();

	    return permissionSets;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAuthorizationsByUserId(Long userPartyId)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery("from  NdSecrtyAuthorization auth where auth.userPartyId=:userPartyId");
	    sessionQuery.setParameter("userPartyId", userPartyId);
	    List authorizationSets = sessionQuery.list();

	    return authorizationSets;
	} finally
	{
	    session.close();
	}

    }

    @Override
    public NdSecrtyFeature getFeatureByName(String featureName)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyFeature where UPPER(featureName) = :userName");
	    // The placeholder is named ':userName' but is bound to the upper-cased feature name.
	    sessionQuery.setParameter("userName", featureName.toUpperCase());
	    List userList = sessionQuery.list();
	    if (userList.size() == 0)
		return null;
	    return (NdSecrtyFeature) userList.get(0);
	} finally
	{
	    session.close();
	}
    }

    @Override
    public NdSecrtyUserRole getRoleByName(String roleName)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyUserRole where UPPER(roleUniqueName) = :userName");
	    sessionQuery.setParameter("userName", roleName.toUpperCase());
	    List userList = sessionQuery.list();
	    if (userList.size() == 0)
		return null;
	    return (NdSecrtyUserRole) userList.get(0);
	} finally
	{
	    session.close();
	}
    }

    @Override
    public void addRoles(List roleNames)
    {
	NdSecrtyTenant defaultTenant = getDefaultTenant();
	NdSecrtyUser user = findUserByName("admin");

	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    for (int i = 0; i < roleNames.size(); i++)
	    {
		String roleName = (String) roleNames.get(i);
		NdSecrtyUserRole userRole = createUserRole(roleName);
		userRole.setSecrtyTenant(defaultTenant);
		userRole.setSecrtyUserByCreatedByUserId(user);
		userRole.setSecrtyUserByLastUpdatedByUserId(user);
		session.saveOrUpdate(userRole);
	    }
	} finally
	{
	    session.close();
	}
    }

    private NdSecrtyUserRole createUserRole(String roleName)
    {
	NdSecrtyUserRole userRole = new NdSecrtyUserRole();
	userRole.setRoleName(roleName);
	userRole.setRoleUniqueName(roleName);
	userRole.setRowStatusCd("Active");

	return userRole;
    }

    @Override
    public NdSecrtyTenant getDefaultTenant()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    List result = session.createQuery(
		    " from NdSecrtyTenant  as secrytenant").list();
	    if (result.size() == 0)
		return null;

	    return (NdSecrtyTenant) result.get(0);
	} finally
	{
	    session.close();
	}
    }

    @Override
    public NdSecrtyRoleFeatureMap addRoleFeatureMapping(Long roleId,
	    Long featureId)
    {
	NdSecrtyRoleFeatureMap mapping = new NdSecrtyRoleFeatureMap(roleId,
		featureId);
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    session.saveOrUpdate(mapping);
	    return mapping;
	} finally
	{
	    session.close();
	}
    }

    @Override
    // Marks the permission set as Deleted instead of removing it.
    public void removePermissionSet(Long permissionSetId, Long userId)
    {
	// Keeps the text after the last '.', which gives the bare entity name used in the update
	// statement.
	String permissionSetClassName = PERMISSION_SET_CLASS_NAME.substring(PERMISSION_SET_CLASS_NAME.lastIndexOf('.') + 1, PERMISSION_SET_CLASS_NAME.length());
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();

	    // The bulk update runs in its own transaction, committed after executeUpdate. Besides the
	    // status it sets lastUpdatedByUserId and lastUpdatedDttm, so the row remains.
	    NdIDataTransaction tx = session.beginTransaction();
	    NdIQuery sessionQuery = session
		    .createQuery(" update " + permissionSetClassName + " permSet set permSet.rowStatusCd ='" + "Deleted"
			    + "',  permSet.lastUpdatedByUserId=(:userId ), permSet.lastUpdatedDttm=(:lastUpdatedDate)  where permSet.permissionSetId=(:"
			    + PERMISSION_SET_ID_KEY + ")");
	    sessionQuery.setParameter(PERMISSION_SET_ID_KEY, permissionSetId);
	    sessionQuery.setParameter("userId", userId);
	    sessionQuery.setParameter("lastUpdatedDate", NdLcmUtils.getCurrentDateInGMT());
	    sessionQuery.executeUpdate();
	    tx.commit();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public boolean isPermissionAssignedToAUser(Long permissionSetId)
    {
	String authorizationClassName = AUTHORIZATION_CLASS_NAME.substring(AUTHORIZATION_CLASS_NAME.lastIndexOf('.') + 1,
		AUTHORIZATION_CLASS_NAME.length());
	NdIDataSession session = null;
	List authorizationId = null;

	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session.createQuery("select auth.authorizationId from " + authorizationClassName + "  auth"
		    + " where auth.rowStatusCd= '" + "Active" + "' and  (auth.userPartyId is not null) and  auth.secrtyPermissionSet.permissionSetId=(:"
		    + PERMISSION_SET_ID_KEY + ")");
	    sessionQuery.setParameter(PERMISSION_SET_ID_KEY, permissionSetId);
	    authorizationId = sessionQuery.list();

	    if ((authorizationId != null) && (authorizationId.size() > 0))
		return true;

	    return false;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getPasswdByUserName(String userName)
    {
	NdIDataSession session = null;
	List passwd = null;

	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session.createQuery(" select user.userName, user.userPassword from NdSecrtyUser  user where UPPER(user.userName) = :userName");
	    sessionQuery.setParameter(USER_NAME_KEY, userName.toUpperCase());
	    return sessionQuery.list();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public void deletePermissionSetMap(String permissionSetId,
	    NdIDataSession ndIDataSession)
    {
	String permissionSetMapClassName = PERMISSION_SET_MAP_CLASS_NAME.substring(PERMISSION_SET_MAP_CLASS_NAME.lastIndexOf('.') + 1, PERMISSION_SET_MAP_CLASS_NAME
		.length());
	NdIQuery sessionQuery = ndIDataSession
		.createQuery("delete from " + permissionSetMapClassName
			+ " roleperm where roleperm.secrtyPermissionSet.permissionSetId = :"
			+ PERMISSION_SET_ID_KEY);
	sessionQuery.setParameter(PERMISSION_SET_ID_KEY, new Long(
		permissionSetId));
	sessionQuery.executeUpdate();
    }

    @Override
    public NdSecrtyPermission getPermissionByResourceAndOperation(Long resourceId, Long operationId, NdIDataSession ndIDataSession)
    {
	String permissionClassName = PERMISSION_CLASS_NAME.substring(PERMISSION_CLASS_NAME.lastIndexOf('.') + 1, PERMISSION_CLASS_NAME.length());
	NdSecrtyPermission permission = null;
	List results = null;
	NdIQuery sessionQuery = ndIDataSession
		.createQuery(" from " + permissionClassName
			+ " permission where permission.secrtyResource.resourceId = :" + RESOURCE_ID_KEY + " and permission.secrtyOperation.operationId = :" + OPERATION_ID_KEY);

	sessionQuery.setParameter(RESOURCE_ID_KEY, resourceId);
	sessionQuery.setParameter(OPERATION_ID_KEY, operationId);
	results = sessionQuery.list();

	if ((results != null) && (results.size() > 0))
	{
	    permission = (NdSecrtyPermission) results.get(0);
	    // The ids read here are discarded. Calling the getters while the session is open reaches
	    // the operation and resource before the permission is returned.
	    permission.getSecrtyOperation().getOperationId();
	    permission.getSecrtyResource().getResourceId();
	}
	return permission;
    }

    @Override
    public List getResourceByLocation(List resourcePaths)
    {
	String resourceClassName = RESOURCE_CLASS_NAME.substring(RESOURCE_CLASS_NAME.lastIndexOf('.') + 1, RESOURCE_CLASS_NAME.length());
	List resources = null;
	NdIDataSession session = null;

	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session.createQuery(" from " + resourceClassName
		    + " resource where resource.resourcePath in (:" + RESOURCE_PATH_KEY + ")");
	    sessionQuery.setParameterList(RESOURCE_PATH_KEY, resourcePaths);
	    resources = sessionQuery.list();

	    return resources;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public NdSecrtyUser findUserById(Long userId)
    {
	NdIDataSession session = sessionFactory.openSession();
	try
	{
	    NdSecrtyUser user = (NdSecrtyUser) session.get(NdSecrtyUser.class,
		    userId);
	    user.getSecrtyUserRole().size();
	    return user;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAllOperations()
    {
	String operationClassName = OPERATION_CLASS_NAME.substring(OPERATION_CLASS_NAME.lastIndexOf('.') + 1, OPERATION_CLASS_NAME.length());
	NdIDataSession session = null;
	List operationList = null;

	try
	{
	    session = sessionFactory.openSession();
	    operationList = session.createQuery(" from " + operationClassName).list();
	    return operationList;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public Set fetchUserPermissionSets(NdSecrtyUser user)
    {
	NdIDataSession session = sessionFactory.openSession();
	Set permissionSets = new HashSet();

	try
	{
	    session.update(user);
	    Set secrtyUserRole = user.getSecrtyUserRole();
	    // Copying into a new HashSet keeps the addAll below from changing the user's own
	    // authorization collection.
	    Set userPermissionSets = user.getSecrtyAuthorizations() == null ? new HashSet() : new HashSet(user.getSecrtyAuthorizations());

	    if (secrtyUserRole != null)
	    {
		Iterator itr = secrtyUserRole.iterator();
		while (itr.hasNext())
		{
		    NdSecrtyUserRole role = (NdSecrtyUserRole) itr.next();

		    Set rolePermSets = role.getSecrtyAuthorizations();
		    if (rolePermSets.size() > 0)
			userPermissionSets.addAll(rolePermSets);
		}
	    }
	    if (userPermissionSets != null)
	    {
		Iterator userPermItr = userPermissionSets.iterator();
		while (userPermItr.hasNext())
		{
		    NdSecrtyAuthorization secrtyAuth = (NdSecrtyAuthorization) userPermItr
			    .next();
		    NdSecrtyPermissionSet secrtyPS = secrtyAuth
			    .getSecrtyPermissionSet();
		    // The id is discarded. It touches each permission set while the session is open.
		    secrtyPS.getPermissionSetId();
		    permissionSets.add(secrtyPS);
		}
	    }
	} finally
	{
	    session.close();
	}
	return permissionSets;
    }

    @Override
    public ArrayList fetchUserPermissions(Set permissionSets)
    {
	NdIDataSession session = sessionFactory.openSession();
	ArrayList permissions = new ArrayList();

	try
	{
	    // Each pass indexes a fresh toArray() copy, so the set must not change while the loop
	    // runs.
	    for (int i = 0; i < permissionSets.toArray().length; i++)
	    {
		NdSecrtyPermissionSet permissionSet = (NdSecrtyPermissionSet) permissionSets
			.toArray()[i];
		session.update(permissionSet);
		Set secrtyPermissonSetMaps = permissionSet
			.getSecrtyPermissonSetMaps();

		Iterator itr = secrtyPermissonSetMaps.iterator();
		while (itr.hasNext())
		{
		    NdSecrtyPermissionSetMap map = (NdSecrtyPermissionSetMap) itr
			    .next();
		    NdSecrtyPermission secrtyPermission = map
			    .getSecrtyPermission();
		    permissions.add(secrtyPermission);
		}
	    }
	} finally
	{
	    session.close();
	}

	return permissions;
    }

    @Override
    public ArrayList fetchUserPermissions(NdSecrtyUser user)
    {
	Set permissionSets = fetchUserPermissionSets(user);

	return fetchUserPermissions(permissionSets);
    }

    @Override
    public NdSecrtyPermissionSet findPermissionSetByName(String permissionSetName)
    {
	NdIDataSession session = null;
	NdSecrtyPermissionSet permissionSet = null;
	List results = null;
	String permissionSetClassName = PERMISSION_SET_CLASS_NAME.substring(PERMISSION_SET_CLASS_NAME.lastIndexOf('.') + 1, PERMISSION_SET_CLASS_NAME.length());
	try
	{
	    session = sessionFactory.openSession();

	    NdIQuery sessionQuery = session
		    .createQuery(" from "
			    + permissionSetClassName
			    + " where UPPER(permissionSetName) = :" + PERMISSION_SET_NAME_KEY + " and rowStatusCd='" + "Active" + "'");

	    sessionQuery.setParameter(PERMISSION_SET_NAME_KEY, permissionSetName.toUpperCase());
	    results = sessionQuery.list();
	} finally
	{
	    session.close();
	}

	if( results != null && !results.isEmpty() )
	    permissionSet = (NdSecrtyPermissionSet)results.get(0);
        return (permissionSet);
    }

    @Override
    public List getAllPermissionSets()
    {
	NdIDataSession session = null;
	List permissionSetsList = null;

	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyPermissionSet as permSet where permSet.rowStatusCd='Active' order by UPPER(permSet.permissionSetName)");
	    sessionQuery.setCacheable(true);

	    return sessionQuery.list();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getRolePermSetMappings()
    {
	NdIDataSession session = null;
	List roleMappings = null;

	try
	{
	    session = sessionFactory.openSession();
	    roleMappings = session
		    .createQuery(" from NdSecrtyDefaultRolePermission").list();
	} finally
	{
	    session.close();
	}

	return roleMappings;
    }

    @Override
    public NdSecrtyPermissionSet findPermissionSetById(String permissionSetId)
    {
	if (permissionSetId != null)
	{
	    NdIDataSession session = sessionFactory.openSession();
	    try
	    {
		NdSecrtyPermissionSet permissionSet = (NdSecrtyPermissionSet) session
			.get(NdSecrtyPermissionSet.class, Long
				.valueOf(permissionSetId));
		return permissionSet;
	    } finally
	    {
		session.close();
	    }
	}
	return null;

    }

    @Override
    public NdSecrtyPermissionSet fetchPermissionSetWithPermissionsById(
	    String permissionSetId)
    {
	if (permissionSetId == null)
	    return null;
	NdIDataSession session = sessionFactory.openSession();
	NdIDataTransaction transaction = null;
	NdSecrtyPermissionSet permissionSet = null;

	try
	{
	    transaction = session.beginTransaction();
	    permissionSet = (NdSecrtyPermissionSet) session.get(
		    NdSecrtyPermissionSet.class, Long.valueOf(permissionSetId));
	    Set setNdSecrtyPermissionSetMap = permissionSet
		    .getSecrtyPermissonSetMaps();

	    Iterator itr = null;
	    List permissions = new ArrayList();
	    int size = setNdSecrtyPermissionSetMap.size();
	    itr = setNdSecrtyPermissionSetMap.iterator();
	    while (itr.hasNext())
	    {
		NdSecrtyPermissionSetMap perm = (NdSecrtyPermissionSetMap) itr
			.next();
		// The return values are discarded. These getters run only to reach the operation and
		// resource while the session is open.
		perm.getSecrtyPermission().getSecrtyOperation();
		perm.getSecrtyPermission().getSecrtyResource();
		permissions.add(perm.getSecrtyPermission());
	    }
	    permissionSet.setSecrtyPermissions(permissions);
	} finally
	{
	    // Commit sits in the finally block, so it runs even when the body throws. The session is
	    // closed only after the commit.
	    transaction.commit();
	    session.close();
	}
	return permissionSet;
    }

    public NdSecrtyUser findUserById(String userId)
    {
	NdIDataSession session = sessionFactory.openSession();
	NdSecrtyUser user = null;

	try
	{
	    user = (NdSecrtyUser) session.get(NdSecrtyUser.class, userId);
	    user.getSecrtyUserRole().size();
	} finally
	{
	    session.close();
	}

	return user;
    }

    @Override
    public NdSecrtyUser findUserByName(String userName)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyUser  as secryuser where UPPER(userName) = :userName");
	    sessionQuery.setParameter(USER_NAME_KEY, userName.toUpperCase());
	    List result = sessionQuery.list();

	    if (result.size() == 0)
		return null;

	    NdSecrtyUser user = (NdSecrtyUser) result.get(0);
	    user.getSecrtyUserRole().size();
	    return user;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public Map find(String userName)
    {
	Map resourceMap = new HashMap();
	Set permissionSet = null;
	Iterator operationItr = null;
	NdIDataSession session = null;
	List result = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyUser  as secryuser where userName = :userName");

	    sessionQuery.setParameter(USER_NAME_KEY, userName);
	    sessionQuery.setCacheable(true);
	    result = sessionQuery.list();
	    NdSecrtyUser user = (NdSecrtyUser) result.get(0);
	    if(user != null) {
	    // A copy, so adding role authorizations below leaves the user's own collection unchanged.
	    List userPermList = new ArrayList(user.getSecrtyAuthorizations());
	    List roleList = new ArrayList(user.getSecrtyUserRole());

	    permissionSet = new HashSet();

	    for (int i = 0; i < roleList.size(); i++)
	    {
		userPermList.addAll(((NdSecrtyUserRole) roleList.get(i))
			.getSecrtyAuthorizations());
	    }

	    for (int i = 0; i < userPermList.size(); i++)
	    {
		// The HashSet drops a permission set reached through more than one authorization.
		permissionSet
			.add(((NdSecrtyAuthorization) userPermList.get(i))
				.getSecrtyPermissionSet());
	    }

	    operationItr = permissionSet.iterator();
	    List permissionList = new ArrayList();

	    while (operationItr.hasNext())
	    {
		permissionList
			.addAll(((NdSecrtyPermissionSet) operationItr.next())
				.getSecrtyPermissions());
	    }


	    for (int i = 0; i < permissionList.size(); i++)
	    {
		NdSecrtyPermission perm = (NdSecrtyPermission) permissionList
			.get(i);

		// For example, permissions (Repo, read), (Repo, write) and (Admin, read) give {Repo:{read,
		// write}, Admin:{read}}. The per-resource Set also drops repeated operations.
		if (resourceMap.get(perm.getSecrtyResource()
			.getResourceName()) == null)
		{
		    resourceMap.put(perm.getSecrtyResource().getResourceName(),
			    new HashSet());
		}

		((Set) resourceMap.get(perm.getSecrtyResource()
			.getResourceName())).add(perm.getSecrtyOperation());
	    }
	    }
	} catch (Exception e)
	{
	    e.printStackTrace();
	} finally
	{
	    session.close();
	}

	return resourceMap;
    }

    @Override
    public List getAllRoles()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    List result = session
		    .createQuery(
			    " from NdSecrtyUserRole as secrtyUserRole order by UPPER(secrtyUserRole.roleName)")
		    .list();
	    return result;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List loadUserRoles(List roleIds)
    {
	NdIDataSession session = null;
	List loadUserRoles = new ArrayList();

	try
	{
	    session = sessionFactory.openSession();
	    Iterator iter = roleIds.iterator();
	    while (iter.hasNext())
	    {
		NdSecrtyUserRole role = (NdSecrtyUserRole) iter.next();
		loadUserRoles.add((NdSecrtyUserRole) session.get(
			NdSecrtyUserRole.class, role.getUserRoleId()));
	    }
	    return loadUserRoles;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List loadPermissionSets(List permissionSetIds)
    {
	NdIDataSession session = null;
	List permissionSets = new ArrayList();

	try
	{
	    session = sessionFactory.openSession();
	    Iterator iter = permissionSetIds.iterator();
	    while (iter.hasNext())
	    {
		Long permSetId = (Long) iter.next();
		permissionSets.add((NdSecrtyPermissionSet) session.get(
			NdSecrtyPermissionSet.class, permSetId));
	    }
	    return permissionSets;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAllUsers()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    List result = session.createQuery(
		    " from NdSecrtyUser  as secryuser").list();
	    return result;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAllActiveUsers()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    List result = session.createQuery(
		    " from NdSecrtyUser  as secryuser where rowStatusCd != 'Deleted'").list();
	    return result;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public NdSecrtyUser saveUser(NdSecrtyUser user)
    {
	NdIDataSession session = null;

	try
	{
	    session = sessionFactory.openSession();
	    session.saveOrUpdate(user);
	    return user;
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAllActionRequestClassNames(int operationId)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyActionOperation where operationId= :operationId");
	    sessionQuery.setParameter("operationId", new Long(operationId));
	    return sessionQuery.list();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAllActions()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    return session.createQuery(" from NdSecrtyAction order by actionId")
		    .list();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public NdSecrtyResource findResource(String resourceName)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyResource where resourcePath = :resourcePath");
	    sessionQuery.setParameter(RESOURCE_PATH_KEY, resourceName);
	    List result = sessionQuery.list();
	    if (result.size() == 0)
		return null;
	    return (NdSecrtyResource) result.get(0);
	} finally
	{
	    session.close();
	}
    }

    @Override
    public NdSecrtyResource findResource(String resourceName, String projectLocation, String repositoryName)
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    NdIQuery sessionQuery = session
		    .createQuery(" from NdSecrtyResource where resourcePath = :resourcePath and projectLocation = :projectLocation and repositoryName = :repositoryName");
	    sessionQuery.setParameter(RESOURCE_PATH_KEY, resourceName);
	    sessionQuery.setParameter(PROJECT_LOCATION_KEY, projectLocation);
	    sessionQuery.setParameter(REPOSITORY_NAME_KEY, repositoryName);
	    List result = sessionQuery.list();
	    if (result.size() == 0)
		return null;
	    return (NdSecrtyResource) result.get(0);
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getAllResources()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    List result = session.createQuery(" from NdSecrtyResource").list();
	    return (result.size() != 0) ? result : null;
	} finally
	{
	    session.close();
	}
    }

    /**
     * Returns all features.
     */
    @Override
    public List getFeatures()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    String sqlQuery = "from com.quarilix.rmaserver.data.bean.NdSecrtyFeature";
	    return session.createQuery(sqlQuery).list();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getRoles()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    String sqlQuery = "from com.quarilix.rmaserver.data.bean.NdSecrtyUserRole";
	    return session.createQuery(sqlQuery).list();
	} finally
	{
	    session.close();
	}
    }

    @Override
    public List getRoleFeatureMappings()
    {
	NdIDataSession session = null;
	try
	{
	    session = sessionFactory.openSession();
	    String sqlQuery = "from NdSecrtyRoleFeatureMap";
	    return session.createQuery(sqlQuery).list();
	} finally
	{
	    session.close();
	}
    }
}
