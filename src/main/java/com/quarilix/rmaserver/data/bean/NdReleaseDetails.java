/*
 * Holds one released entity: the id of the release action it belongs to, its display name, path,
 * type, guid and version string, each set and read directly.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * One entity included in a release action.
 */
public class NdReleaseDetails implements java.io.Serializable {

	private Long releaseDetailsId;
	/**
	 * A plain Long key rather than a reference to NdReleaseAction, so many detail rows can name
	 * the same action id, and the class never checks that the action exists.
	 */
	private Long releaseActionId;
	private String displayName;
	private String entityPath;
	private String entityType;
	private String guid;
	/**
	 * A String, as in NdLcmProcessAction, not a number.
	 */
	private String versionId;


	public Long getReleaseDetailsId() {
		return this.releaseDetailsId;
	}

	public void setReleaseDetailsId(Long releaseDetailsId) {
		this.releaseDetailsId = releaseDetailsId;
	}

	public Long getReleaseActionId() {
		return this.releaseActionId;
	}

	public void setReleaseActionId(Long releaseActionId) {
		this.releaseActionId = releaseActionId;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getEntityPath() {
		return this.entityPath;
	}

	public void setEntityPath(String entityPath) {
		this.entityPath = entityPath;
	}

	public String getEntityType() {
		return this.entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getGuid() {
		return this.guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getVersionId() {
		return this.versionId;
	}

	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
}
