/*
 * Resolves the ids of seeded security rows by name through HQL: the admin user, built-in roles,
 * default permission sets and access operations. Each id is kept in a static map shared by all
 * instances. Every id getter goes through queryCachedId with a name and a query that binds that
 * name to the single parameter. The two permission-set entity getters load whole entities and
 * bypass the cache. A session factory must be set before the first lookup of a name that is not
 * yet cached.
 */
package com.quarilix.rmaserver.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.data.NdIQuery;
import com.quarilix.rmaserver.data.NdISeedDataDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  NdRmaSeedDataDaoImpl Class
 */
public class NdRmaSeedDataDaoImpl implements NdISeedDataDao
{
	private NdIDataSessionFactory sessionFactory = null;
	/**
	 * Keyed by the name alone across users, roles, permission sets and operations. It is shared by
	 * every instance and entries are only ever added, never removed.
	 */
	private static Map idCache = new HashMap();
	/**
	 * Every query text below ends with this parameter name and every binding uses it, so the two
	 * always agree.
	 */
	private static String parameterName = "parameter";

	public NdRmaSeedDataDaoImpl()
	{
	}

	public NdRmaSeedDataDaoImpl(NdIDataSessionFactory sessionFactory)
	{
		this.sessionFactory = sessionFactory;
	}


	/**
	 * @see com.quarilix.rmaserver.data.NdISeedDataDao#getSuperUserAdminId()
	 */
	public Long getSuperUserAdminId()
	{
		return queryCachedId(NdRmaSeedDataConstants.USER_NAME_ADMIN,
				"select user.userPartyId from NdSecrtyUser user where user.userName = :" + parameterName);
	}


	/**
	 * @see com.quarilix.rmaserver.data.NdISeedDataDao#getUserRoleAdminId()
	 */
	public Long getUserRoleAdminId()
	{
		// The role getters share one query text and differ only in the role name bound to the
		// parameter.
		return queryCachedId(NdRmaSeedDataConstants.ROLE_UNIQUE_NAME_RMAADMIN,
				"select role.userRoleId from NdSecrtyUserRole role where role.roleUniqueName = :" + parameterName);
	}


	public Long getUserRoleApproverId()
	{
		return queryCachedId(NdRmaSeedDataConstants.ROLE_UNIQUE_NAME_APPROVER,
				"select role.userRoleId from NdSecrtyUserRole role where role.roleUniqueName = :" + parameterName);
	}
	
	public Long getUserRoleReleaseManagerId()
	{
		return queryCachedId(NdRmaSeedDataConstants.ROLE_UNIQUE_NAME_RELEASEMANAGER,
				"select role.userRoleId from NdSecrtyUserRole role where role.roleUniqueName = :" + parameterName);

	}


	public Long getUserRoleAuthorId()
	{
		return queryCachedId(NdRmaSeedDataConstants.ROLE_UNIQUE_NAME_AUTHOR,
				"select role.userRoleId from NdSecrtyUserRole role where role.roleUniqueName = :" + parameterName);
	}

	public Long getPermissionSetFullAccessId()
	{
		// The literal equals NdRmaSeedDataConstants.PERMISSIONSET_DEFAULT_FULLACCESS; the two
		// sibling getters likewise match their constants.
		return getPermissionSetAccessId("Default_FullAccess");
	}

	public Long getPermissionSetReadAccessId()
	{
		return getPermissionSetAccessId("Default_ReadOnlyAccess");
	}

	public Long getPermissionSetNoAccessId()
	{
		return getPermissionSetAccessId("Default_NoAccess");
	}

	/**
	 * @see com.quarilix.rmaserver.data.NdISeedDataDao#getPermissionSetFullAccess()
	 */
	public NdSecrtyPermissionSet getPermissionSetFullAccess()
	{
		// Not cached: each call opens a session and loads the entity again.
		final String queryStr =
			"from NdSecrtyPermissionSet permSet where permSet.permissionSetName = :"
				+ parameterName;

		NdSecrtyPermissionSet retVal = null;

		NdIDataSession session = sessionFactory.openSession();
		NdIQuery query = session.createQuery(queryStr);
		query.setParameter(parameterName, "Default_FullAccess");
		List resultList = query.list();
		// A null or empty result leaves null; with several matches, the first one is returned.
		if(resultList != null && !resultList.isEmpty())
			retVal = (NdSecrtyPermissionSet) resultList.get(0);
		session.close();

		return retVal;
	}

	/**
	 * @see com.quarilix.rmaserver.data.NdISeedDataDao#getPermissionSetReadOnlyAccess()
	 */
	public NdSecrtyPermissionSet getPermissionSetReadOnlyAccess()
	{
		final String queryStr =
			"from NdSecrtyPermissionSet permSet where permSet.permissionSetName = :"
				+ parameterName;

		NdSecrtyPermissionSet retVal = null;

		NdIDataSession session = sessionFactory.openSession();
		NdIQuery query = session.createQuery(queryStr);
		query.setParameter(parameterName, "Default_ReadOnlyAccess");
		List resultList = query.list();
		if(resultList != null && !resultList.isEmpty())
			retVal = (NdSecrtyPermissionSet) resultList.get(0);
		session.close();

		return retVal;
	}

	/**
	 * @see com.quarilix.rmaserver.data.NdISeedDataDao#getPermissionSetAccessId(java.lang.String)
	 */
	public Long getPermissionSetAccessId(String permissionSetName)
	{
		// The cache key is the permission set name itself, so getPermissionSetFullAccessId and a
		// direct call with Default_FullAccess share one entry.
		return queryCachedId(permissionSetName,
			"select permSet.permissionSetId from NdSecrtyPermissionSet permSet where permSet.permissionSetName = :"
				+ parameterName);
	}

	public Long getOperationNameFullaccess()
	{
		return queryCachedId(NdRmaSeedDataConstants.OPERATION_NAME_FULLACCESS,
				"select operation.operationId from NdSecrtyOperation operation where operation.operationName = :" + parameterName);
	}

	public Long getOperationNameReadonlyAccess()
	{
		return queryCachedId(NdRmaSeedDataConstants.OPERATION_NAME_READONLYACCESS,
			"select operation.operationId from NdSecrtyOperation operation where operation.operationName = :" + parameterName);
	}

	public Long getOperationNameNoAccess()
	{
		return queryCachedId(NdRmaSeedDataConstants.OPERATION_NAME_NOACCESS,
			"select operation.operationId from NdSecrtyOperation operation where operation.operationName = :" + parameterName);
	}

	// Looks up a single id by name once and caches it in the shared static map
	private Long queryCachedId(String idCacheKey, String queryString)
	{
		// A name with no matching row is never stored, so each later call queries again until such
		// a row exists.
		if(idCache.get(idCacheKey) == null)
		{
			NdIDataSession session = sessionFactory.openSession();

			NdIQuery query = session.createQuery(queryString);
			query.setParameter(parameterName, idCacheKey);
			List resultList = query.list();
			if(resultList != null && !resultList.isEmpty())
			{
				// The cast relies on each query passed in selecting a single Long id column, as
				// every caller here does.
				Long id = (Long) resultList.get(0);
				idCache.put(idCacheKey, id);
			}
			session.close();
		}
		// Returns the cached id, or null when the query found no row.
		return (Long) idCache.get(idCacheKey);
	}

}
