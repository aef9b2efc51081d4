/*
 * Holds one default grant: a row id, a role id and a permission set id, all stored as plain Long
 * keys.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * The permission set a built-in role gets by default.
 */
public class NdSecrtyDefaultRolePermission implements java.io.Serializable {

	private Long defaultRolePermission;
	private Long roleId;
	/**
	 * An id rather than an NdSecrtyPermissionSet reference, unlike NdSecrtyAuthorization, which
	 * holds the set object.
	 */
	private Long permissionsetId;


	public Long getDefaultRolePermission() {
		return this.defaultRolePermission;
	}

	public void setDefaultRolePermission(Long defaultRolePermission) {
		this.defaultRolePermission = defaultRolePermission;
	}

	public Long getRoleId() {
		return this.roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getPermissionsetId() {
		return this.permissionsetId;
	}

	public void setPermissionsetId(Long permissionsetId) {
		this.permissionsetId = permissionsetId;
	}
}
