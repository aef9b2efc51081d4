/*
 * Holds one lifecycle state row: its id, its state text and an Integer approval flag, each read
 * and written directly.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * A lifecycle state; needsApproval is 1 when entering it needs an approver.
 */
public class NdLcmProcessStatusCode implements java.io.Serializable {

	private Long statusCodeId;
	private String state;
	/**
	 * An Integer rather than a boolean; it starts as null, and the class does not check that it is
	 * 0 or 1.
	 */
	private Integer needsApproval;


	public Long getStatusCodeId() {
		return this.statusCodeId;
	}

	public void setStatusCodeId(Long statusCodeId) {
		this.statusCodeId = statusCodeId;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Integer getNeedsApproval() {
		return this.needsApproval;
	}

	public void setNeedsApproval(Integer needsApproval) {
		this.needsApproval = needsApproval;
	}
}
