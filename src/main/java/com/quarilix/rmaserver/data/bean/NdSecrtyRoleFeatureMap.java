/*
 * Holds one role-to-feature link as a serializable bean: its own map id plus a role id and a
 * feature id, each read and written through plain accessors.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * Maps a role to a feature.
 */
public class NdSecrtyRoleFeatureMap implements java.io.Serializable {

	/**
	 * Left null by both constructors; only setRoleFeatureMapId fills it.
	 */
	private Long roleFeatureMapId;
	private Long roleId;
	private Long featureId;

	public NdSecrtyRoleFeatureMap() {
	}

	/**
	 * Sets both link ids and leaves roleFeatureMapId null.
	 */
	public NdSecrtyRoleFeatureMap(Long roleId, Long featureId) {
		this.roleId = roleId;
		this.featureId = featureId;
	}

	public Long getRoleFeatureMapId() {
		return this.roleFeatureMapId;
	}

	public void setRoleFeatureMapId(Long roleFeatureMapId) {
		this.roleFeatureMapId = roleFeatureMapId;
	}

	public Long getRoleId() {
		return this.roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getFeatureId() {
		return this.featureId;
	}

	public void setFeatureId(Long featureId) {
		this.featureId = featureId;
	}
}
