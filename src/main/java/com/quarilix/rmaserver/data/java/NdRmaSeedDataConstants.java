/*
 * String names used to find seeded security data: access operations, DMP environment and role
 * keys, role unique names, the admin user name, the root resource display name and the default
 * permission sets. NdRmaSeedDataDaoImpl binds several of these as HQL parameters and uses them as
 * its cache keys. Each value must therefore match the stored row's name exactly.
 */
package com.quarilix.rmaserver.data.java;

public class NdRmaSeedDataConstants {
	/**
	 * The three operation names are looked up by operationName in the seed DAO and cached under
	 * these exact strings.
	 */
	public static final String OPERATION_NAME_FULLACCESS    = "FullAccess";
	public static final String OPERATION_NAME_READONLYACCESS = "ReadOnlyAccess";
	public static final String OPERATION_NAME_NOACCESS       = "NoAccess";

	public static final String DMP_DESIGN_ENV = "design";
	public static final String DMP_STAGING_ENV = "staging";
	public static final String DMP_PRODUCTION_ENV = "production";
	public static final String DMP_GLOBAL_ENV = "global";
	public static final String DMP_ROLE = "role";
	public static final String DMP_ENV_ID = "envId";
	public static final String DMP_ADMIN_USER = "dmpadmin";

	/**
	 * Defined as DMP_ADMIN_USER, so the DMP admin role and the DMP admin user share one name and
	 * changing that constant changes both.
	 */
	public static final String ROLE_UNIQUE_NAME_DMPADMIN = DMP_ADMIN_USER;
	public static final String ROLE_UNIQUE_NAME_RMAADMIN  = "RmaAdmin";
	public static final String ROLE_UNIQUE_NAME_APPROVER  = "Approver";
	public static final String ROLE_UNIQUE_NAME_RELEASEMANAGER  = "ReleaseManager";
	public static final String ROLE_UNIQUE_NAME_AUTHOR    = "Author";
	public static final String ROLE_UNIQUE_NAME_SECURITY  = "Security";
	public static final String ROLE_UNIQUE_NAME_WORKSPACE_ADMINISTRATOR  = "WorkSpaceAdministrator";
	public static final String ROLE_UNIQUE_NAME_READONLY  = "ReadOnly";
	public static final String ROLE_UNIQUE_NAME_AUDITOR   = "Auditor";
	
	public static final String USER_NAME_ADMIN            = "admin";

	public static final String RESOURCE_DISPLAY_NAME_ROOT = "Root";

	//Permission Set
	public static final String PERMISSIONSET_DEFAULT_FULLACCESS = "Default_FullAccess";
	/**
	 * The seed DAO repeats these permission set values as string literals, so renaming one here
	 * must be matched there.
	 */
	public static final String PERMISSIONSET_DEFAULT_READONLYACCESS = "Default_ReadOnlyAccess";
	public static final String PERMISSIONSET_DEFAULT_NOACCESS = "Default_NoAccess";

	public static final String DMP_ROLE_OWNER = "DMPOwner";
	public static final String DMP_ROLE_AUTHOR = "DMPAuthor";
	public static final String DMP_ROLE_DEPLOYER = "DMPDeployer";
	public static final String DMP_ROLE_APPROVER = "DMPApprover";

}
