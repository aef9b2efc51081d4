/*
 * Holds one tenant record as a serializable bean. It carries a Long code, a name, a logo URL and a
 * status code, plus audit data: the creating, last-updating and default users, two timestamps and
 * a row status code. It also holds seven raw sets of related records. Every field is read and
 * written through a plain getter and setter, with no checks or copying. Identity rests on tenantCd
 * alone, and equals and hashCode both read only that field, so they agree when tenants are placed
 * in hash-based sets.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NdSecrtyTenant implements java.io.Serializable {

	// Fields

	private Long tenantCd;
	/**
	 * The three user links hold full NdSecrtyUser beans, not ids. Their accessors have names
	 * ending in ...UserId, but they still take and return the bean.
	 */
	private NdSecrtyUser lastUpdatedByUser;
	private NdSecrtyUser defaultUser;
	private NdSecrtyUser createdByUser;
	private Date createdDttm;
	private Date lastUpdatedDttm;
	private String rowStatusCd;
	private String tenantLogoUrl;
	private String tenantStatusCd;
	private String tenantName;
	/**
	 * Each set starts empty with initial capacity zero, so a new tenant returns an empty set
	 * rather than null until a setter stores null. The sets are raw, so this class puts no limit
	 * on the element type.
	 */
	private Set secrtyUserRoles = new HashSet(0);
	private Set secrtyPermissionSetMap = new HashSet(0);
	private Set secrtyPermSets = new HashSet(0);
	private Set secrtyAuthorizations = new HashSet(0);
	private Set secrtyUserRoleMaps = new HashSet(0);
	private Set secrtyPermissions = new HashSet(0);
	private Set secrtyRoleRoles = new HashSet(0);

	// Constructors

	/** default constructor */
	public NdSecrtyTenant() {
	}

	// Property accessors

	public Long getTenantCd() {
		return this.tenantCd;
	}

	public void setTenantCd(Long tenantCd) {
		this.tenantCd = tenantCd;
	}

	public NdSecrtyUser getSecrtyUserByLastUpdatedByUserId() {
		return this.lastUpdatedByUser;
	}

	public void setSecrtyUserByLastUpdatedByUserId(
			NdSecrtyUser secrtyUserByLastUpdatedByUserId) {
		this.lastUpdatedByUser = secrtyUserByLastUpdatedByUserId;
	}

	public NdSecrtyUser getSecrtyUserByDefaultUserId() {
		return this.defaultUser;
	}

	public void setSecrtyUserByDefaultUserId(
			NdSecrtyUser secrtyUserByDefaultUserId) {
		this.defaultUser = secrtyUserByDefaultUserId;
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

	public String getTenantLogoUrl() {
		return tenantLogoUrl;
	}

	public void setTenantLogoUrl(String tenantLogoUrl) {
		this.tenantLogoUrl = tenantLogoUrl;
	}

	public String getTenantStatusCd() {
		return tenantStatusCd;
	}

	public void setTenantStatusCd(String tenantStatusCd) {
		this.tenantStatusCd = tenantStatusCd;
	}

	public String getTenantName() {
		return this.tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	/**
	 * The getter returns the stored set itself, so adding to it changes this tenant. The setter
	 * replaces the reference without copying. The same holds for every set accessor below.
	 */
	public Set getSecrtyUserRoles() {
		return secrtyUserRoles;
	}

	public void setSecrtyUserRoles(Set secrtyUserRoles) {
		this.secrtyUserRoles = secrtyUserRoles;
	}

	public Set getSecrtyPermissionSetMap() {
		return secrtyPermissionSetMap;
	}

	public void setSecrtyPermissionSetMap(Set secrtyPermissionSetMap) {
		this.secrtyPermissionSetMap = secrtyPermissionSetMap;
	}

	public Set getSecrtyPermSets() {
		return secrtyPermSets;
	}

	public void setSecrtyPermSets(Set secrtyPermSets) {
		this.secrtyPermSets = secrtyPermSets;
	}

	public Set getSecrtyAuthorizations() {
		return secrtyAuthorizations;
	}

	public void setSecrtyAuthorizations(Set secrtyAuthorizations) {
		this.secrtyAuthorizations = secrtyAuthorizations;
	}

	public Set getSecrtyUserRoleMaps() {
		return secrtyUserRoleMaps;
	}

	public void setSecrtyUserRoleMaps(Set secrtyUserRoleMaps) {
		this.secrtyUserRoleMaps = secrtyUserRoleMaps;
	}

	public Set getSecrtyPermissions() {
		return secrtyPermissions;
	}

	public void setSecrtyPermissions(Set secrtyPermissions) {
		this.secrtyPermissions = secrtyPermissions;
	}

	public Set getSecrtyRoleRoles() {
		return secrtyRoleRoles;
	}

	public void setSecrtyRoleRoles(Set secrtyRoleRoles) {
		this.secrtyRoleRoles = secrtyRoleRoles;
	}

	/**
	 * Only tenantCd is hashed, which matches equals. For code 5, Long.hashCode gives 5 and the
	 * result is 31 * 1 + 5 = 36. A null code gives 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tenantCd == null) ? 0 : tenantCd.hashCode());
		return result;
	}

	/**
	 * Two tenants are equal only when they have the same runtime class and their codes are equal
	 * by Long.equals or both null. Name, logo, status, users and sets are ignored, so changing
	 * them never changes a tenant's place in a set.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check uses getClass rather than instanceof, so an instance of a subclass never
		// equals a plain NdSecrtyTenant.
		if (getClass() != obj.getClass())
			return false;
		final NdSecrtyTenant other = (NdSecrtyTenant) obj;
		// Null is checked first so that a tenant without a code can be compared without a
		// NullPointerException.
		if (tenantCd == null) {
			if (other.tenantCd != null)
				return false;
		} else if (!tenantCd.equals(other.tenantCd))
			return false;
		return true;
	}
}
