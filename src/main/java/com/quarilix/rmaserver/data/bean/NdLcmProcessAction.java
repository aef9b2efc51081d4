/*
 * Carries one state-change record for a lifecycle process: the process id it belongs to, the
 * requested and processed state ids, the requesting and acting party ids, comments from author and
 * approver, and request and processing dates. Accessors set and return fields directly. The
 * request half and the processing half are independent fields that the class never fills from each
 * other.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * One requested or processed state change of a lifecycle process.
 */
public class NdLcmProcessAction implements java.io.Serializable {

	private Long actionId;
	/**
	 * Holds the process id as a plain Long, not a reference to NdLcmProcess, so this class never
	 * checks that the process exists.
	 */
	private Long lcmProcessId;
	/**
	 * Stored as a String, unlike the Long ids around it.
	 */
	private String versionId;
	private Long requestedStateId;
	private Long processedStateId;
	private Long actionUserPartyId;
	private Long requestUserPartyId;
	private String approverComments;
	private String authorComments;
	/**
	 * Both boxed Boolean fields start as null, so unboxing getIsDeleteRequest or getProcessed
	 * before they are set throws NullPointerException.
	 */
	private Boolean isDeleteRequest;
	private Boolean processed;
	/**
	 * Not filled when processed is set; the flag and this date are set separately.
	 */
	private Date processingDate;
	private Date requestDate;


	public Long getActionId() {
		return this.actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public Long getLcmProcessId() {
		return this.lcmProcessId;
	}

	public void setLcmProcessId(Long lcmProcessId) {
		this.lcmProcessId = lcmProcessId;
	}

	public String getVersionId() {
		return this.versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}

	public Long getRequestedStateId() {
		return this.requestedStateId;
	}

	public void setRequestedStateId(Long requestedStateId) {
		this.requestedStateId = requestedStateId;
	}

	public Long getProcessedStateId() {
		return this.processedStateId;
	}

	public void setProcessedStateId(Long processedStateId) {
		this.processedStateId = processedStateId;
	}

	public Long getActionUserPartyId() {
		return this.actionUserPartyId;
	}

	public void setActionUserPartyId(Long actionUserPartyId) {
		this.actionUserPartyId = actionUserPartyId;
	}

	public Long getRequestUserPartyId() {
		return this.requestUserPartyId;
	}

	public void setRequestUserPartyId(Long requestUserPartyId) {
		this.requestUserPartyId = requestUserPartyId;
	}

	public String getApproverComments() {
		return this.approverComments;
	}

	public void setApproverComments(String approverComments) {
		this.approverComments = approverComments;
	}

	public String getAuthorComments() {
		return this.authorComments;
	}

	public void setAuthorComments(String authorComments) {
		this.authorComments = authorComments;
	}

	public Boolean getIsDeleteRequest() {
		return this.isDeleteRequest;
	}

	public void setIsDeleteRequest(Boolean isDeleteRequest) {
		this.isDeleteRequest = isDeleteRequest;
	}

	public Boolean getProcessed() {
		return this.processed;
	}

	public void setProcessed(Boolean processed) {
		this.processed = processed;
	}

	public Date getProcessingDate() {
		return this.processingDate;
	}

	public void setProcessingDate(Date processingDate) {
		this.processingDate = processingDate;
	}

	public Date getRequestDate() {
		return this.requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}
}
