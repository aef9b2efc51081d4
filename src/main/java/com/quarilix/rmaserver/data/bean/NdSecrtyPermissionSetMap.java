/*
 * Holds one membership row linking an NdSecrtyPermissionSet and an NdSecrtyPermission by object
 * reference, with a tenant code, version, audit ids, a row status and timestamps. Setting either
 * reference does not add this map to that set's secrtyPermissonSetMaps collection, so each side
 * must be updated separately.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * Puts one permission into a permission set.
 */
public class NdSecrtyPermissionSetMap implements java.io.Serializable {

	/**
	 * The class defines no equals or hashCode, so a HashSet compares these beans by identity: two
	 * maps with the same ids added to one set count as two entries.
	 */
	private Long permissionSetMapId;
	private Long version;
	/**
	 * Kept on the map itself, separate from the permission set's own secrtyTenantcd; nothing
	 * copies one to the other.
	 */
	private Long secrtyTenantcd;
	private NdSecrtyPermissionSet secrtyPermissionSet;
	private NdSecrtyPermission secrtyPermission;
	private Long createdByUserId;
	private Long lastUpdatedByUserId;
	private String rowStatusCd;
	private Date createdDttm;
	private Date lastUpdatedDttm;


	public Long getPermissionSetMapId() {
		return this.permissionSetMapId;
	}

	public void setPermissionSetMapId(Long permissionSetMapId) {
		this.permissionSetMapId = permissionSetMapId;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public Long getSecrtyTenantcd() {
		return this.secrtyTenantcd;
	}

	public void setSecrtyTenantcd(Long secrtyTenantcd) {
		this.secrtyTenantcd = secrtyTenantcd;
	}

	public NdSecrtyPermissionSet getSecrtyPermissionSet() {
		return this.secrtyPermissionSet;
	}

	public void setSecrtyPermissionSet(NdSecrtyPermissionSet secrtyPermissionSet) {
		this.secrtyPermissionSet = secrtyPermissionSet;
	}

	public NdSecrtyPermission getSecrtyPermission() {
		return this.secrtyPermission;
	}

	public void setSecrtyPermission(NdSecrtyPermission secrtyPermission) {
		this.secrtyPermission = secrtyPermission;
	}

	public Long getCreatedByUserId() {
		return this.createdByUserId;
	}

	public void setCreatedByUserId(Long createdByUserId) {
		this.createdByUserId = createdByUserId;
	}

	public Long getLastUpdatedByUserId() {
		return this.lastUpdatedByUserId;
	}

	public void setLastUpdatedByUserId(Long lastUpdatedByUserId) {
		this.lastUpdatedByUserId = lastUpdatedByUserId;
	}

	public String getRowStatusCd() {
		return this.rowStatusCd;
	}

	public void setRowStatusCd(String rowStatusCd) {
		this.rowStatusCd = rowStatusCd;
	}

	public Date getCreatedDttm() {
		return this.createdDttm;
	}

	public void setCreatedDttm(Date createdDttm) {
		this.createdDttm = createdDttm;
	}

	public Date getLastUpdatedDttm() {
		return this.lastUpdatedDttm;
	}

	public void setLastUpdatedDttm(Date lastUpdatedDttm) {
		this.lastUpdatedDttm = lastUpdatedDttm;
	}
}
