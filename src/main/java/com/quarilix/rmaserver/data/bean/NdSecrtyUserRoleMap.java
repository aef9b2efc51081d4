/*
 * Links a user to a role within a tenant as a serializable bean. The user and role are held as
 * Long ids, while the tenant is held as a full NdSecrtyTenant. Active-from and active-to dates and
 * a primary-role flag sit beside audit users and timestamps. Every field has a plain accessor.
 * Identity combines the tenant with both ids, and hashCode calls intValue on each id, so both ids
 * must be set before the map is hashed.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

public class NdSecrtyUserRoleMap implements java.io.Serializable {


	// Fields

	private Long userPartyId;
	private NdSecrtyTenant secrtyTenant;
	/**
	 * A raw id, not a bean: the role link is stored by value, and its accessors are named
	 * getSecrtyUserRole and setSecrtyUserRole.
	 */
	private Long userRoleId;
	private NdSecrtyUser lastUpdatedByUser;
	private NdSecrtyUser createdByUser;
	private Date createdDttm;
	private Date lastUpdatedDttm;
	private String rowStatusCd;
	/**
	 * The active dates and the flag are only stored here. This class applies no range check or
	 * ordering between them.
	 */
	private Date activeFromDt;
	private Date activeToDt;
	private String primaryRoleFlg;

	/**
	 * Despite the name, this takes and returns the user's party id as a Long, not an NdSecrtyUser
	 * bean.
	 */
	public Long getSecrtyUserByUserPartyId() {
		return this.userPartyId;
	}

	public void setSecrtyUserByUserPartyId(Long secrtyUserByUserPartyId) {
		this.userPartyId = secrtyUserByUserPartyId;
	}

	public NdSecrtyTenant getSecrtyTenant() {
		return this.secrtyTenant;
	}

	public void setSecrtyTenant(NdSecrtyTenant secrtyTenant) {
		this.secrtyTenant = secrtyTenant;
	}

	/**
	 * Despite the name, this returns the role id as a Long, not an NdSecrtyUserRole.
	 */
	public Long getSecrtyUserRole() {
		return this.userRoleId;
	}

	public void setSecrtyUserRole(Long secrtyUserRole) {
		this.userRoleId = secrtyUserRole;
	}

	public NdSecrtyUser getSecrtyUserByLastUpdatedByUserId() {
		return this.lastUpdatedByUser;
	}

	public void setSecrtyUserByLastUpdatedByUserId(
			NdSecrtyUser secrtyUserByLastUpdatedByUserId) {
		this.lastUpdatedByUser = secrtyUserByLastUpdatedByUserId;
	}

	public NdSecrtyUser getSecrtyUserByCreatedByUserId() {
		return this.createdByUser;
	}

	public void setSecrtyUserByCreatedByUserId(
			NdSecrtyUser secrtyUserByCreatedByUserId) {
		this.createdByUser = secrtyUserByCreatedByUserId;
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

	public String getRowStatusCd() {
		return this.rowStatusCd;
	}

	public void setRowStatusCd(String rowStatusCd) {
		this.rowStatusCd = rowStatusCd;
	}

	public Date getActiveFromDt() {
		return this.activeFromDt;
	}

	public void setActiveFromDt(Date activeFromDt) {
		this.activeFromDt = activeFromDt;
	}

	public Date getActiveToDt() {
		return this.activeToDt;
	}

	public void setActiveToDt(Date activeToDt) {
		this.activeToDt = activeToDt;
	}

	public String getPrimaryRoleFlg() {
		return this.primaryRoleFlg;
	}

	public void setPrimaryRoleFlg(String primaryRoleFlg) {
		this.primaryRoleFlg = primaryRoleFlg;
	}

	/**
	 * Both ids must be non-null here, or the intValue call throws NullPointerException. The tenant
	 * part comes from NdSecrtyTenant.hashCode, which reads only tenantCd. Example: tenantCd 5
	 * gives a tenant hash of 36, so 31 * 1 + 36 = 67; adding userPartyId 10 and userRoleId 3 gives
	 * 80.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((secrtyTenant == null) ? 0 : secrtyTenant.hashCode());
		// intValue keeps only the low 32 bits of each id, and the two ids are simply added.
		// Swapping the two id values therefore gives the same hash.
		result = result + userPartyId.intValue();
		result = result + userRoleId.intValue();
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NdSecrtyUserRoleMap other = (NdSecrtyUserRoleMap) obj;
		if (secrtyTenant == null) {
			if (other.secrtyTenant != null)
				return false;
		} else if (!secrtyTenant.equals(other.secrtyTenant)
				|| (!userPartyId.equals(other.userPartyId))
				|| (!userRoleId.equals(other.userRoleId)))
			return false;
		return true;
	}
}
