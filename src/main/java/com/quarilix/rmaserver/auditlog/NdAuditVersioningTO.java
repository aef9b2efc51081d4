/*
 * Holds the details of one versioning action on an instance, folder or project: paths and names,
 * old and current version ids, comments, a failure reason, and flags for deleted, sub-instance and
 * success. Every field is a plain property with no checks and starts as null or false, so readers
 * must expect unset values.
 */
package com.quarilix.rmaserver.auditlog;

public class NdAuditVersioningTO {

	/**
	 * These three are static but not final, so any code can reassign them; resourceType takes
	 * whatever RESOURCE_TYPE_INSTANCE holds when each object is created, which is 0 by default.
	 */
	public static int RESOURCE_TYPE_INSTANCE = 0;
	public static int RESOURCE_TYPE_FOLDER = 1;
	public static int RESOURCE_TYPE_PROJECT = 2;
	private String instancePath = null;
	private String instanceName = null;
	private String oldInstanceName = null;
	private String projectPath = null;
	private String projectName = null;
	private String oldVersionId = null;
	private String currentVersionId = null;
	private String commandComments = null;
	private String failureReason = null;
	private boolean deleted = false;
	private boolean subInstance = false;
	/**
	 * Starts false, so a result reads as unsuccessful unless setSuccess(true) is called.
	 */
	private boolean success = false;
	private int resourceType = RESOURCE_TYPE_INSTANCE;

	public int getResourceType() {
		return resourceType;
	}

	/**
	 * Accepts any int; nothing limits it to the three RESOURCE_TYPE values.
	 */
	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getInstancePath() {
		return this.instancePath;
	}

	public void setInstancePath(String instancePath) {
		this.instancePath = instancePath;
	}

	public String getInstanceName() {
		return this.instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getOldInstanceName() {
		return this.oldInstanceName;
	}

	public void setOldInstanceName(String oldInstanceName) {
		this.oldInstanceName = oldInstanceName;
	}

	public String getOldVersionId() {
		return this.oldVersionId;
	}

	public void setOldVersionId(String oldVersionId) {
		this.oldVersionId = oldVersionId;
	}

	public String getCurrentVersionId() {
		return this.currentVersionId;
	}

	public void setCurrentVersionId(String currentVersionId) {
		this.currentVersionId = currentVersionId;
	}

	public String getCommandComments() {
		return this.commandComments;
	}

	public void setCommandComments(String commandComments) {
		this.commandComments = commandComments;
	}

	public String getFailureReason() {
		return this.failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.deleted = isDeleted;
	}

	public boolean isSubInstance() {
		return this.subInstance;
	}

	public void setSubInstance(boolean isSubInstance) {
		this.subInstance = isSubInstance;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public void setSuccess(boolean isSuccess) {
		this.success = isSuccess;
	}

	public String getProjectPath() {
		return projectPath;
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

}
