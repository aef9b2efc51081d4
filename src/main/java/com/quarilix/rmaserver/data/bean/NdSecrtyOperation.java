/*
 * Holds one operation row: an id, an internal name and a display name, with audit user ids and a
 * row status code, all set and read directly.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * An operation (such as full, read-only or no access) a permission grants on a resource.
 */
public class NdSecrtyOperation implements java.io.Serializable {

	private Long operationId;
	/**
	 * operationName and operationDisplayName are separate fields; setting one leaves the other as
	 * it was.
	 */
	private String operationName;
	private String operationDisplayName;
	private Long createdByUserId;
	private Long lastUpdatedByUserId;
	/**
	 * A free String code; the class does not limit it to any set of values.
	 */
	private String rowStatusCd;


	public Long getOperationId() {
		return this.operationId;
	}

	public void setOperationId(Long operationId) {
		this.operationId = operationId;
	}

	public String getOperationName() {
		return this.operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getOperationDisplayName() {
		return this.operationDisplayName;
	}

	public void setOperationDisplayName(String operationDisplayName) {
		this.operationDisplayName = operationDisplayName;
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
}
