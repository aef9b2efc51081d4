/*
 * Records one release run as a mutable bean: the source and target project ids, the user and audit
 * log ids, environment details such as the Java version, label, type and state strings, and start
 * and end times. Each accessor reads or writes its own field directly, so values such as
 * releaseState are free text that this class neither validates nor moves between states. startTime
 * and endTime are independent; nothing here checks that the end comes after the start or sets
 * either one automatically.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * A publish or deployment-file generation run for a project.
 */
public class NdReleaseAction implements java.io.Serializable {

	private Long releaseActionId;
	/**
	 * Source and target are separate ids, so a run can name two different projects; the class
	 * accepts equal or null values alike.
	 */
	private Long srcProjectId;
	private Long targetProjectId;
	private Long userId;
	private Long auditLogId;
	private String adbUniqueId;
	private String advisorVersion;
	private String javaVersion;
	private String comments;
	private String publishEnvironment;
	private String publishType;
	private String releaseLabel;
	/**
	 * Free text; releaseState, releaseType and publishType are not limited to any list of values
	 * here.
	 */
	private String releaseState;
	private String releaseType;
	/**
	 * Held as java.util.Date, a mutable object; the getter returns the same instance, so calling
	 * setTime on the result changes this bean's value.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * Primitive, so it starts false; setNew(true) is needed to mark a bean as new.
	 */
	private boolean isNew;


	public Long getReleaseActionId() {
		return this.releaseActionId;
	}

	public void setReleaseActionId(Long releaseActionId) {
		this.releaseActionId = releaseActionId;
	}

	public Long getSrcProjectId() {
		return this.srcProjectId;
	}

	public void setSrcProjectId(Long srcProjectId) {
		this.srcProjectId = srcProjectId;
	}

	public Long getTargetProjectId() {
		return this.targetProjectId;
	}

	public void setTargetProjectId(Long targetProjectId) {
		this.targetProjectId = targetProjectId;
	}

	public Long getUserId() {
		return this.userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getAuditLogId() {
		return this.auditLogId;
	}

	public void setAuditLogId(Long auditLogId) {
		this.auditLogId = auditLogId;
	}

	public String getAdbUniqueId() {
		return this.adbUniqueId;
	}

	public void setAdbUniqueId(String adbUniqueId) {
		this.adbUniqueId = adbUniqueId;
	}

	public String getAdvisorVersion() {
		return this.advisorVersion;
	}

	public void setAdvisorVersion(String advisorVersion) {
		this.advisorVersion = advisorVersion;
	}

	public String getJavaVersion() {
		return this.javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getComments() {
		return this.comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getPublishEnvironment() {
		return this.publishEnvironment;
	}

	public void setPublishEnvironment(String publishEnvironment) {
		this.publishEnvironment = publishEnvironment;
	}

	public String getPublishType() {
		return this.publishType;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public String getReleaseLabel() {
		return this.releaseLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public String getReleaseState() {
		return this.releaseState;
	}

	public void setReleaseState(String releaseState) {
		this.releaseState = releaseState;
	}

	public String getReleaseType() {
		return this.releaseType;
	}

	public void setReleaseType(String releaseType) {
		this.releaseType = releaseType;
	}

	public Date getStartTime() {
		return this.startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public boolean isNew() {
		return this.isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
