/*
 * Holds one role definition as a serializable bean. The role belongs to a tenant bean, carries
 * audit users, timestamps and a row status, and keeps three raw sets of related records. Every
 * member is a plain accessor. Identity rests on roleUniqueName alone, not on the numeric
 * userRoleId or the tenant, so equals and hashCode agree on that single field.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NdSecrtyUserRole implements java.io.Serializable {


	// Fields

	private Long userRoleId;
	 /**
	  * The owning tenant, held as the full bean. Its own equality uses only its tenantCd.
	  */
	 private NdSecrtyTenant secrtyTenant;
	private NdSecrtyUser lastUpdatedByUser;
	private NdSecrtyUser createdByUser;
	private Date createdDttm;
	private Date lastUpdatedDttm;
	private String rowStatusCd;
	/**
	 * roleUniqueName is the key for equals and hashCode. roleName is a separate value that plays
	 * no part in identity.
	 */
	private String roleUniqueName;
	private String roleName;
	/**
	 * Each set starts empty with capacity zero and is raw. Each getter returns the live set, and
	 * each setter replaces it without copying.
	 */
	private Set secrtyUserRoleMaps = new HashSet(0);
	private Set secrtyUsers = new HashSet(0);
	private Set secrtyAuthorizations = new HashSet(0);


	public Long getUserRoleId() {
		return this.userRoleId;
	}

	public void setUserRoleId(Long userRoleId) {
		this.userRoleId = userRoleId;
	}

	public NdSecrtyTenant getSecrtyTenant() {
		return secrtyTenant;
	}

	public void setSecrtyTenant(NdSecrtyTenant secrtyTenant) {
		this.secrtyTenant = secrtyTenant;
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

	public String getRoleUniqueName() {
		return this.roleUniqueName;
	}

	public void setRoleUniqueName(String roleUniqueName) {
		this.roleUniqueName = roleUniqueName;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public Set getSecrtyUserRoleMaps() {
		return secrtyUserRoleMaps;
	}

	public void setSecrtyUserRoleMaps(Set secrtyUserRoleMaps) {
		this.secrtyUserRoleMaps = secrtyUserRoleMaps;
	}

	public Set getSecrtyUsers() {
		return secrtyUsers;
	}

	public void setSecrtyUsers(Set secrtyUsers) {
		this.secrtyUsers = secrtyUsers;
	}

	public Set getSecrtyAuthorizations() {
		return secrtyAuthorizations;
	}

	public void setSecrtyAuthorizations(Set secrtyAuthorizations) {
		this.secrtyAuthorizations = secrtyAuthorizations;
	}

	/**
	 * Only roleUniqueName is hashed, so it matches equals. A null name gives 31, and any other
	 * name gives 31 + roleUniqueName.hashCode().
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((roleUniqueName == null) ? 0 : roleUniqueName.hashCode());
		return result;
	}

	/**
	 * Roles are equal when they have the same runtime class and roleUniqueName values that are
	 * equal or both null. Tenant and userRoleId are not compared, so the same unique name under
	 * two tenants counts as one role in a set.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NdSecrtyUserRole other = (NdSecrtyUserRole) obj;
		if (roleUniqueName == null) {
			if (other.roleUniqueName != null)
				return false;
		} else if (!roleUniqueName.equals(other.roleUniqueName))
			return false;
		return true;
	}

}
