/*
 * Holds one action row: an id, a name and the request class name it applies to, each set and read
 * directly.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * A request class whose actions are checked against operations.
 */
public class NdSecrtyAction implements java.io.Serializable {

	private Long actionId;
	private String actionName;
	/**
	 * Kept as a String, so no class is loaded or checked when it is set.
	 */
	private String actionRequestClass;


	public Long getActionId() {
		return this.actionId;
	}

	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public String getActionName() {
		return this.actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionRequestClass() {
		return this.actionRequestClass;
	}

	public void setActionRequestClass(String actionRequestClass) {
		this.actionRequestClass = actionRequestClass;
	}
}
