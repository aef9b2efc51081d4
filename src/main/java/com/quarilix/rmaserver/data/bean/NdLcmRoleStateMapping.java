/*
 * Holds one role-to-transition row: a role id, the current and next state names, and Integer flags
 * for whether the operation is allowed and whether the mapping holds in read-only mode. Every
 * field is set and read directly.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * Which role may move a process from one state to the next.
 */
public class NdLcmRoleStateMapping implements java.io.Serializable {

	private Long roleStateMapId;
	/**
	 * Integer flags start as null and carry no range check in this class.
	 */
	private Integer operationAllowed;
	private Long roleId;
	/**
	 * States are held as name strings here, while NdLcmProcess stores status ids as Long; the
	 * class does not check that a named state exists.
	 */
	private String currentState;
	private String nextState;
	private Integer validInReadOnlyMode;


	public Long getRoleStateMapId() {
		return this.roleStateMapId;
	}

	public void setRoleStateMapId(Long roleStateMapId) {
		this.roleStateMapId = roleStateMapId;
	}

	public Integer getOperationAllowed() {
		return this.operationAllowed;
	}

	public void setOperationAllowed(Integer operationAllowed) {
		this.operationAllowed = operationAllowed;
	}

	public Long getRoleId() {
		return this.roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public String getCurrentState() {
		return this.currentState;
	}

	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}

	public String getNextState() {
		return this.nextState;
	}

	public void setNextState(String nextState) {
		this.nextState = nextState;
	}

	public Integer getValidInReadOnlyMode() {
		return this.validInReadOnlyMode;
	}

	public void setValidInReadOnlyMode(Integer validInReadOnlyMode) {
		this.validInReadOnlyMode = validInReadOnlyMode;
	}
}
