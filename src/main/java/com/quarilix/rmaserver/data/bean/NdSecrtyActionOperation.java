/*
 * Holds one action-to-operation link with its own id, the operation id and the action id.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * Links an action to the operation it needs.
 */
public class NdSecrtyActionOperation implements java.io.Serializable {

	private Long actionOperationId;
	private Long operationId;
	private Integer actionId;

	/**
	 * Takes a Long but stores an Integer via intValue. A null stays null, and values beyond the
	 * int range wrap, so 2147483648L is stored as -2147483648; getActionId then returns that
	 * Integer.
	 */
	public void setActionId(Long actionId) {
		this.actionId = actionId != null ? Integer.valueOf(actionId.intValue()) : null;
	}

	public Long getActionOperationId() {
		return this.actionOperationId;
	}

	public void setActionOperationId(Long actionOperationId) {
		this.actionOperationId = actionOperationId;
	}

	public Long getOperationId() {
		return this.operationId;
	}

	public void setOperationId(Long operationId) {
		this.operationId = operationId;
	}

	public Integer getActionId() {
		return this.actionId;
	}
}
