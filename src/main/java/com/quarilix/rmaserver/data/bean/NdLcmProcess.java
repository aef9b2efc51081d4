/*
 * Holds one lifecycle process row as a mutable bean: ids of the current and previous process
 * status, the creating and last-updating party ids with the previous updater, the last action id,
 * timestamps, a lock flag, and the set of its actions. Each accessor reads or writes its own field
 * directly, with no checks, conversion or copying, so the bean carries whatever values the caller
 * or loader put there. Pairs such as processStatusId and prevProcessStatusId are independent
 * fields, and nothing here moves the current value into the previous one. A caller that wants that
 * history must set both.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A lifecycle process: the lifecycle state of one instance of a project in a repository.
 */
public class NdLcmProcess extends NdLcmDataBean implements java.io.Serializable {

	/**
	 * Null until set; the class assigns no id itself.
	 */
	private Long lcmProcessId;
	private String instanceName;
	private String instanceLocation;
	private String instanceSubType;
	private String projectDisplayName;
	private String projectLocation;
	private String repositoryName;
	private Long processStatusId;
	private Long prevProcessStatusId;
	private Long statusId;
	private Long userPartyId;
	private Long lastUpdatedUserPartyId;
	private Long prevLastUpdatedUserPartyId;
	private Long prevLcmProcessActionId;
	private String comments;
	private Date createdDttm;
	private Date lastUpdatedDttm;
	/**
	 * Kept apart from lastUpdatedDttm; neither setter updates the other, so the two can disagree
	 * if only one is set.
	 */
	private String lastUpdatedDateStr;
	/**
	 * Boxed, so it starts as null rather than false, and isLocked returns that null as it is.
	 */
	private Boolean locked;
	private Boolean subInstanceStoredSeparately;
	/**
	 * Primitive, so every new bean starts with false until setNew(true) is called.
	 */
	private boolean isNew;
	/**
	 * Starts as an empty set, so getLcmProcessActions returns a non-null set until
	 * setLcmProcessActions is given null. The set is raw, so it accepts elements of any type.
	 */
	private Set lcmProcessActions = new HashSet(0);


	public Long getLcmProcessId() {
		return this.lcmProcessId;
	}

	public void setLcmProcessId(Long lcmProcessId) {
		this.lcmProcessId = lcmProcessId;
	}

	public String getInstanceName() {
		return this.instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getInstanceLocation() {
		return this.instanceLocation;
	}

	public void setInstanceLocation(String instanceLocation) {
		this.instanceLocation = instanceLocation;
	}

	public String getInstanceSubType() {
		return this.instanceSubType;
	}

	public void setInstanceSubType(String instanceSubType) {
		this.instanceSubType = instanceSubType;
	}

	public String getProjectDisplayName() {
		return this.projectDisplayName;
	}

	public void setProjectDisplayName(String projectDisplayName) {
		this.projectDisplayName = projectDisplayName;
	}

	public String getProjectLocation() {
		return this.projectLocation;
	}

	public void setProjectLocation(String projectLocation) {
		this.projectLocation = projectLocation;
	}

	public String getRepositoryName() {
		return this.repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public Long getProcessStatusId() {
		return this.processStatusId;
	}

	public void setProcessStatusId(Long processStatusId) {
		this.processStatusId = processStatusId;
	}

	public Long getPrevProcessStatusId() {
		return this.prevProcessStatusId;
	}

	public void setPrevProcessStatusId(Long prevProcessStatusId) {
		this.prevProcessStatusId = prevProcessStatusId;
	}

	public Long getStatusId() {
		return this.statusId;
	}

	public void setStatusId(Long statusId) {
		this.statusId = statusId;
	}

	public Long getUserPartyId() {
		return this.userPartyId;
	}

	public void setUserPartyId(Long userPartyId) {
		this.userPartyId = userPartyId;
	}

	public Long getLastUpdatedUserPartyId() {
		return this.lastUpdatedUserPartyId;
	}

	public void setLastUpdatedUserPartyId(Long lastUpdatedUserPartyId) {
		this.lastUpdatedUserPartyId = lastUpdatedUserPartyId;
	}

	public Long getPrevLastUpdatedUserPartyId() {
		return this.prevLastUpdatedUserPartyId;
	}

	public void setPrevLastUpdatedUserPartyId(Long prevLastUpdatedUserPartyId) {
		this.prevLastUpdatedUserPartyId = prevLastUpdatedUserPartyId;
	}

	public Long getPrevLcmProcessActionId() {
		return this.prevLcmProcessActionId;
	}

	public void setPrevLcmProcessActionId(Long prevLcmProcessActionId) {
		this.prevLcmProcessActionId = prevLcmProcessActionId;
	}

	public String getComments() {
		return this.comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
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

	public String getLastUpdatedDateStr() {
		return this.lastUpdatedDateStr;
	}

	public void setLastUpdatedDateStr(String lastUpdatedDateStr) {
		this.lastUpdatedDateStr = lastUpdatedDateStr;
	}

	/**
	 * Returns Boolean, not boolean, so a caller that unboxes it, as in if (p.isLocked()), throws
	 * NullPointerException when locked was never set.
	 */
	public Boolean isLocked() {
		return this.locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

	public Boolean getSubInstanceStoredSeparately() {
		return this.subInstanceStoredSeparately;
	}

	public void setSubInstanceStoredSeparately(Boolean subInstanceStoredSeparately) {
		this.subInstanceStoredSeparately = subInstanceStoredSeparately;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Returns the field itself, not a copy, so adding to or removing from the result changes this
	 * bean's set.
	 */
	public Set getLcmProcessActions() {
		return this.lcmProcessActions;
	}

	/**
	 * Replaces the set reference; after a null here, getLcmProcessActions returns null.
	 */
	public void setLcmProcessActions(Set lcmProcessActions) {
		this.lcmProcessActions = lcmProcessActions;
	}
}
