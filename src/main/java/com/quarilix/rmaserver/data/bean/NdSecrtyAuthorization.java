/*
 * Holds one authorization row: a tenant code, a party id, the granted NdSecrtyPermissionSet and an
 * NdSecrtyUserRole held as object references, a type string, audit ids, a row status and
 * timestamps. Fields are set and read directly. The one exception is that the creator can also be
 * set from an NdSecrtyUser, which stores only that user's party id. The class holds both
 * userPartyId and secrtyUserRole, and nothing in it picks one over the other.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * Grants a permission set to a user or a role in a tenant.
 */
public class NdSecrtyAuthorization implements java.io.Serializable {

	private Long authorizationId;
	/**
	 * Changes only through setVersion; nothing in this class increments it.
	 */
	private Long version;
	private Long userPartyId;
	private Long tenantCd;
	/**
	 * Held as an object reference, so changes made through getSecrtyPermissionSet() are seen by
	 * every bean that holds the same set.
	 */
	private NdSecrtyPermissionSet secrtyPermissionSet;
	private NdSecrtyUserRole secrtyUserRole;
	private String authorizationTypeStrg;
	private Long createdByUserId;
	private Long lastUpdatedByUserId;
	private String rowStatusCd;
	private Date createdDttm;
	private Date lastUpdatedDttm;

	/**
	 * Records the creating user by id.
	 */
	public void setSecrtyUserByCreatedByUserId(NdSecrtyUser user) {
		// A null user clears createdByUserId instead of throwing. This method and
		// setCreatedByUserId write the same field, so the later call wins; for example, a user
		// whose party id is 7 gives getCreatedByUserId() == 7 until setCreatedByUserId replaces
		// it.
		this.createdByUserId = user != null ? user.getUserPartyId() : null;
	}

	public Long getAuthorizationId() {
		return this.authorizationId;
	}

	public void setAuthorizationId(Long authorizationId) {
		this.authorizationId = authorizationId;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public Long getUserPartyId() {
		return this.userPartyId;
	}

	public void setUserPartyId(Long userPartyId) {
		this.userPartyId = userPartyId;
	}

	public Long getTenantCd() {
		return this.tenantCd;
	}

	public void setTenantCd(Long tenantCd) {
		this.tenantCd = tenantCd;
	}

	public NdSecrtyPermissionSet getSecrtyPermissionSet() {
		return this.secrtyPermissionSet;
	}

	public void setSecrtyPermissionSet(NdSecrtyPermissionSet secrtyPermissionSet) {
		this.secrtyPermissionSet = secrtyPermissionSet;
	}

	public NdSecrtyUserRole getSecrtyUserRole() {
		return this.secrtyUserRole;
	}

	public void setSecrtyUserRole(NdSecrtyUserRole secrtyUserRole) {
		this.secrtyUserRole = secrtyUserRole;
	}

	public String getAuthorizationTypeStrg() {
		return this.authorizationTypeStrg;
	}

	public void setAuthorizationTypeStrg(String authorizationTypeStrg) {
		this.authorizationTypeStrg = authorizationTypeStrg;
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
