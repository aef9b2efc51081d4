/*
 * Holds one feature row, an id and a name, each set and read directly with no checks.
 */
package com.quarilix.rmaserver.data.bean;

/**
 * A feature that roles may be mapped to.
 */
public class NdSecrtyFeature implements java.io.Serializable {

	private Long featureId;
	private String featureName;


	public Long getFeatureId() {
		return this.featureId;
	}

	public void setFeatureId(Long featureId) {
		this.featureId = featureId;
	}

	public String getFeatureName() {
		return this.featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}
}
