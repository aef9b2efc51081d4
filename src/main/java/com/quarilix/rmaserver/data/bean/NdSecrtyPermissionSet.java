/*
 * Holds one permission set with its tenant, name, flags, description, audit fields and three
 * related collections: its permissions as a list, and its set-map and authorization links as sets.
 * The collections start empty, are returned as the live field objects, and are replaced whole by
 * their setters. The tenant code has two setters, one taking long and one taking Long.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A named set of permissions, granted through authorizations.
 */
public class NdSecrtyPermissionSet implements java.io.Serializable {

	private Long permissionSetId;
	private Long version;
	private Long secrtyTenantcd;
	private String permissionSetName;
	/**
	 * Both flags are Strings, and no value is checked here.
	 */
	private String permissionSetMutableFlg;
	private String description;
	private String permissionSetDisplayFlg;
	private Long createdByUserId;
	private Long lastUpdatedByUserId;
	private String rowStatusCd;
	private Date createdDttm;
	private Date lastUpdatedDttm;
	/**
	 * Kept apart from lastUpdatedDttm; setting one does not update the other.
	 */
	private String lastUpdatedDttmStr;
	/**
	 * An ArrayList keeps insertion order and allows the same permission twice, unlike the two
	 * HashSet fields below.
	 */
	private List secrtyPermissions = new ArrayList();
	private Set secrtyPermissonSetMaps = new HashSet(0);
	private Set secrtyAuthorizations = new HashSet(0);

	/**
	 * Boxes a primitive long. setSecrtyTenantcd(5) picks this method because int widens to long
	 * without boxing, while a Long argument, including null, goes to setSecrtyTenantcd(Long).
	 */
	public void setSecrtyTenantcd(long secrtyTenantcd) {
		this.secrtyTenantcd = Long.valueOf(secrtyTenantcd);
	}

	public Long getPermissionSetId() {
		return this.permissionSetId;
	}

	public void setPermissionSetId(Long permissionSetId) {
		this.permissionSetId = permissionSetId;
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

	public String getPermissionSetName() {
		return this.permissionSetName;
	}

	/**
	 * Spelled with a lowercase p after set, and the class has no setPermissionSetName, so callers
	 * must use this exact name; the same holds for the two flag setters.
	 */
	public void setpermissionSetName(String permissionSetName) {
		this.permissionSetName = permissionSetName;
	}

	public String getPermissionSetMutableFlg() {
		return this.permissionSetMutableFlg;
	}

	public void setpermissionSetMutableFlg(String permissionSetMutableFlg) {
		this.permissionSetMutableFlg = permissionSetMutableFlg;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPermissionSetDisplayFlg() {
		return this.permissionSetDisplayFlg;
	}

	public void setpermissionSetDisplayFlg(String permissionSetDisplayFlg) {
		this.permissionSetDisplayFlg = permissionSetDisplayFlg;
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

	public String getLastUpdatedDttmStr() {
		return this.lastUpdatedDttmStr;
	}

	public void setLastUpdatedDttmStr(String lastUpdatedDttmStr) {
		this.lastUpdatedDttmStr = lastUpdatedDttmStr;
	}

	/**
	 * Returns the live list, so adding to the result changes this bean.
	 */
	public List getSecrtyPermissions() {
		return this.secrtyPermissions;
	}

	/**
	 * After a null argument, the getter returns null until this setter is called again.
	 */
	public void setSecrtyPermissions(List secrtyPermissions) {
		this.secrtyPermissions = secrtyPermissions;
	}

	public Set getSecrtyPermissonSetMaps() {
		return this.secrtyPermissonSetMaps;
	}

	public void setSecrtyPermissonSetMaps(Set secrtyPermissonSetMaps) {
		this.secrtyPermissonSetMaps = secrtyPermissonSetMaps;
	}

	public Set getSecrtyAuthorizations() {
		return this.secrtyAuthorizations;
	}

	public void setSecrtyAuthorizations(Set secrtyAuthorizations) {
		this.secrtyAuthorizations = secrtyAuthorizations;
	}
}
