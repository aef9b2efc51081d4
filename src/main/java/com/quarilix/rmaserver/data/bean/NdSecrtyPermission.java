/*
 * Holds one permission row that pairs an NdSecrtyResource with an NdSecrtyOperation by object
 * reference, together with a tenant code, a name, an application name, a version, audit ids, a row
 * status and timestamps. Each accessor reads or writes its own field directly. The resource and
 * operation are shared objects, so changes made through getSecrtyResource() or
 * getSecrtyOperation() are seen by every bean that holds them.
 */
package com.quarilix.rmaserver.data.bean;

import java.util.Date;

/**
 * An operation allowed on a resource.
 */
public class NdSecrtyPermission implements java.io.Serializable {

	private Long permissionId;
	private Long version;
	/**
	 * Either reference may be null; nothing here requires both to be set before use.
	 */
	private NdSecrtyResource secrtyResource;
	private NdSecrtyOperation secrtyOperation;
	/**
	 * Spelled tenantcd here, with getTenantcd and setTenantcd, while NdSecrtyAuthorization uses
	 * tenantCd, so code copying between them must use each class's own accessor.
	 */
	private Long tenantcd;
	private String permissionName;
	private String applicationName;
	private Long createdByUserId;
	private Long lastUpdatedByUserId;
	/**
	 * A free String; the class does not check its value.
	 */
	private String rowStatusCd;
	private Date createdDttm;
	private Date lastUpdatedDttm;


	public Long getPermissionId() {
		return this.permissionId;
	}

	public void setPermissionId(Long permissionId) {
		this.permissionId = permissionId;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public NdSecrtyResource getSecrtyResource() {
		return this.secrtyResource;
	}

	public void setSecrtyResource(NdSecrtyResource secrtyResource) {
		this.secrtyResource = secrtyResource;
	}

	public NdSecrtyOperation getSecrtyOperation() {
		return this.secrtyOperation;
	}

	public void setSecrtyOperation(NdSecrtyOperation secrtyOperation) {
		this.secrtyOperation = secrtyOperation;
	}

	public Long getTenantcd() {
		return this.tenantcd;
	}

	public void setTenantcd(Long tenantcd) {
		this.tenantcd = tenantcd;
	}

	public String getPermissionName() {
		return this.permissionName;
	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public String getApplicationName() {
		return this.applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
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
