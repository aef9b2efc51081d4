/*
 * Holds one secured resource row: a path, a display name, the project's display name and location,
 * the repository name, content and schema type strings, audit user ids and timestamps. All
 * accessors read or write fields directly. getResourceName is a second getter over the display
 * name field.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * A secured resource: a path in a project of a repository.
 */
public class NdSecrtyResource implements java.io.Serializable {

	private Long resourceId;
	/**
	 * The path and display name are independent; setting the path does not derive a display name.
	 */
	private String resourcePath;
	private String resourceDisplayName;
	/**
	 * Same project and repository fields as NdLcmProcess, but kept as separate copies, so changing
	 * one bean does not change the other.
	 */
	private String projectDisplayName;
	private String projectLocation;
	private String repositoryName;
	private String contentType;
	private String schemaType;
	/**
	 * schemaType and schemaSubType are set separately, and the class does not check that the
	 * subtype fits the type.
	 */
	private String schemaSubType;
	private Long createdByUserId;
	private Long lastUpdatedByUserId;
	private Date createdDttm;
	private Date lastUpdatedDttm;

	/**
	 * The resource is named by its display name.
	 */
	public String getResourceName() {
		// Has no field of its own, so setResourceDisplayName changes what this returns; a resource
		// whose display name is Orders returns Orders from both getters.
		return this.resourceDisplayName;
	}

	public Long getResourceId() {
		return this.resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourcePath() {
		return this.resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getResourceDisplayName() {
		return this.resourceDisplayName;
	}

	public void setResourceDisplayName(String resourceDisplayName) {
		this.resourceDisplayName = resourceDisplayName;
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

	public String getContentType() {
		return this.contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSchemaType() {
		return this.schemaType;
	}

	public void setSchemaType(String schemaType) {
		this.schemaType = schemaType;
	}

	public String getSchemaSubType() {
		return this.schemaSubType;
	}

	public void setSchemaSubType(String schemaSubType) {
		this.schemaSubType = schemaSubType;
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
}
