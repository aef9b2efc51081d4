/*
 * Holds one user account as a serializable bean that extends NdLcmDataBean. It carries a party id,
 * login name, password, personal names, email, theme, tenant codes, an active tenant bean, audit
 * users and timestamps, and five raw sets of related records. Every member is a plain accessor,
 * with no validation or derived values. Identity rests on userName alone: equals and hashCode both
 * read only that field, so the party id plays no part in set membership.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NdSecrtyUser extends NdLcmDataBean implements
		java.io.Serializable {


	// Fields

	private Long userPartyId;
	/**
	 * The audit links point back to NdSecrtyUser beans, so a user can reference another user, or
	 * itself, as creator or last updater.
	 */
	private NdSecrtyUser lastUpdatedByUser;
	private NdSecrtyUser createdByUser;
	private Date createdDttm;
	private Date lastUpdatedDttm;
  /**
   * A text form of the last-update time, kept beside lastUpdatedDttm. Nothing in this class
   * derives one from the other, so a caller that changes one must set the other.
   */
  private String lastUpdatedDttmStr;
	private String rowStatusCd;
	private String userName;
	/**
	 * Stored and returned exactly as given. This bean does no hashing or encoding of the value.
	 */
	private String userPassword;
	private String firstName;
	private String lastName;
	/**
	 * Both tenant codes are Strings, while NdSecrtyTenant keys on a Long tenantCd. The active
	 * tenant is also held separately as a bean, and no setter keeps the code and the bean in step.
	 */
	private String activeTenantCd;
	private String defaultTenantCd;
	private String preferredThemeName;
	private NdSecrtyTenant activeTenant;
	private String emailId;
	/**
	 * Each set starts empty with capacity zero and is raw. Each getter returns the live set, and
	 * each setter swaps the reference without copying.
	 */
	private Set secrtyUserRole = new HashSet(0);
	private Set secrtyUserRoleMapsForUserPartyId = new HashSet(0);
	private Set secrtyPermissionSets = new HashSet(0);
	private Set secrtyUserStatusesForUserPartyId = new HashSet(0);
	private Set secrtyAuthorizations = new HashSet(0);


  public String getLastUpdatedDttmStr() {
    return lastUpdatedDttmStr;
  }

  public void setLastUpdatedDttmStr(String lastUpdatedDttmStr) {
    this.lastUpdatedDttmStr = lastUpdatedDttmStr;
  }

  public NdSecrtyTenant getActiveTenant(){
		return activeTenant;
	}

	public void setActiveTenant(NdSecrtyTenant activeTenant){
		this.activeTenant = activeTenant;
	}

	public Set getSecrtyAuthorizations() {
		return secrtyAuthorizations;
	}

	public void setSecrtyAuthorizations(Set secrtyAuthorizations) {
		this.secrtyAuthorizations = secrtyAuthorizations;
	}

	public Long getUserPartyId() {
		return this.userPartyId;
	}

	public void setUserPartyId(Long userPartyId) {
		this.userPartyId = userPartyId;
	}

	public NdSecrtyUser getSecrtyUserByLastUpdatedByUserId() {
		return this.lastUpdatedByUser;
	}

	public void setSecrtyUserByLastUpdatedByUserId(
			NdSecrtyUser secrtyUserByLastUpdatedByUserId) {
		this.lastUpdatedByUser = secrtyUserByLastUpdatedByUserId;
	}

	public Set getSecrtyUserRole() {
		return secrtyUserRole;
	}

	public void setSecrtyUserRole(Set secrtyUserRole) {
		this.secrtyUserRole = secrtyUserRole;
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

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return this.userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getActiveTenantCd() {
		return this.activeTenantCd;
	}

	public void setActiveTenantCd(String activeTenantCd) {
		this.activeTenantCd = activeTenantCd;
	}

	public String getDefaultTenantCd() {
		return this.defaultTenantCd;
	}

	public void setDefaultTenantCd(String defaultTenantCd) {
		this.defaultTenantCd = defaultTenantCd;
	}

	public String getPreferredThemeName() {
		return preferredThemeName;
	}

	public void setPreferredThemeName(String preferredThemeName) {
		this.preferredThemeName = preferredThemeName;
	}

	public Set getSecrtyUserRoleMapsForUserPartyId() {
		return secrtyUserRoleMapsForUserPartyId;
	}

	public void setSecrtyUserRoleMapsForUserPartyId(Set secrtyUserRoleMapsForUserPartyId) {
		this.secrtyUserRoleMapsForUserPartyId = secrtyUserRoleMapsForUserPartyId;
	}

	public Set getSecrtyPermissionSets() {
		return secrtyPermissionSets;
	}

	public void setSecrtyPermissionSets(Set secrtyPermissionSets) {
		this.secrtyPermissionSets = secrtyPermissionSets;
	}

	public Set getSecrtyUserStatusesForUserPartyId() {
		return secrtyUserStatusesForUserPartyId;
	}

	public void setSecrtyUserStatusesForUserPartyId(Set secrtyUserStatusesForUserPartyId) {
		this.secrtyUserStatusesForUserPartyId = secrtyUserStatusesForUserPartyId;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	/**
	 * Only userName is hashed, which matches equals. A user named "ann" gets 31 * 1 +
	 * "ann".hashCode(), and a null name gives 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userName == null) ? 0 : userName.hashCode());
		return result;
	}

	/**
	 * Users are equal when they have the same runtime class and userName values that are equal or
	 * both null. userPartyId is not compared, so two beans with different ids but the same name
	 * count as one user in a HashSet.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NdSecrtyUser other = (NdSecrtyUser) obj;
		// The null branch comes first, so two users that both lack a name compare without a
		// NullPointerException.
		if (userName == null) {
			if (other.userName != null)
				return false;
		} else if (!userName.equals(other.userName))
			return false;
		return true;
	}
}
