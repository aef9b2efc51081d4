/*
 * Holds one status entry for a user as a serializable bean. The entry has its own id, a status
 * type string, an effective from-to window, the user it describes, and creating and last-updating
 * users with timestamps. Every member is a plain accessor. Identity rests on statusTypeStrg alone,
 * so equals and hashCode ignore the id, the user and the dates.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

public class NdSecrtyUserStatus implements java.io.Serializable {

	private Long userStatusId;

	/**
	 * The user this status describes. Its accessors use the ...UserPartyId names, but they pass
	 * the full bean.
	 */
	private NdSecrtyUser partyUser;

	private NdSecrtyUser lastUpdatedByUser;

	private NdSecrtyUser createdByUser;

	private Date createdDttm;

	private Date lastUpdatedDttm;

	/**
	 * The effective window is only stored here. Nothing in this class checks that from precedes
	 * to, or that either value is set.
	 */
	private Date effectiveFromDttm;

	private Date effectiveToDttm;

	private String statusTypeStrg;

	public Long getUserStatusId() {
		return userStatusId;
	}

	public void setUserStatusId(Long userStatusId) {
		this.userStatusId = userStatusId;
	}

	public NdSecrtyUser getSecrtyUserByUserPartyId() {
		return partyUser;
	}

	public void setSecrtyUserByUserPartyId(NdSecrtyUser partyUser) {
		this.partyUser = partyUser;
	}

	public NdSecrtyUser getSecrtyUserByLastUpdatedByUserId() {
		return lastUpdatedByUser;
	}

	public void setSecrtyUserByLastUpdatedByUserId(NdSecrtyUser lastUpdatedByUser) {
		this.lastUpdatedByUser = lastUpdatedByUser;
	}

	public NdSecrtyUser getSecrtyUserByCreatedByUserId() {
		return createdByUser;
	}

	public void setSecrtyUserByCreatedByUserId(NdSecrtyUser createdByUser) {
		this.createdByUser = createdByUser;
	}

	public Date getCreatedDttm() {
		return createdDttm;
	}

	public void setCreatedDttm(Date createdDttm) {
		this.createdDttm = createdDttm;
	}

	public Date getLastUpdatedDttm() {
		return lastUpdatedDttm;
	}

	public void setLastUpdatedDttm(Date lastUpdatedDttm) {
		this.lastUpdatedDttm = lastUpdatedDttm;
	}

	public Date getEffectiveFromDttm() {
		return effectiveFromDttm;
	}

	public void setEffectiveFromDttm(Date effectiveFromDttm) {
		this.effectiveFromDttm = effectiveFromDttm;
	}

	public Date getEffectiveToDttm() {
		return effectiveToDttm;
	}

	public void setEffectiveToDttm(Date effectiveToDttm) {
		this.effectiveToDttm = effectiveToDttm;
	}

	public String getStatusTypeStrg() {
		return statusTypeStrg;
	}

	public void setStatusTypeStrg(String statusTypeStrg) {
		this.statusTypeStrg = statusTypeStrg;
	}

	/**
	 * Only statusTypeStrg is hashed, which matches equals. A null type gives 31, and any other
	 * type gives 31 + statusTypeStrg.hashCode().
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((statusTypeStrg == null) ? 0 : statusTypeStrg.hashCode());
		return result;
	}

	/**
	 * Two statuses are equal when they have the same runtime class and type strings that are equal
	 * or both null. Entries with the same type for different users or dates therefore compare
	 * equal, and a HashSet keeps only one of them.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final NdSecrtyUserStatus other = (NdSecrtyUserStatus) obj;
		if (statusTypeStrg == null) {
			if (other.statusTypeStrg != null)
				return false;
		} else if (!statusTypeStrg.equals(other.statusTypeStrg))
			return false;
		return true;
	}

}
