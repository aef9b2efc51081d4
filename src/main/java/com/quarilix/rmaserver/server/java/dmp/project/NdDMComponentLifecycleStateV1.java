/*
 * Jackson data object carrying three boolean flags, bound only through its is/set accessors
 * because field auto-detection is off. Unknown JSON properties fail deserialization, and
 * JsonPropertyOrder fixes the output order. equals and hashCode cover the same three flags, so
 * equal objects always hash alike.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({
    "enableSubmitToStaging",
    "enableChangeStatus",
    "enableDeployToProduction"
})
public class NdDMComponentLifecycleStateV1 {
    // All three flags default to false until set.
    private boolean enableSubmitToStaging;
	
	private boolean enableChangeStatus;

	private boolean enableDeployToProduction;

	/**
	 * @return the enableSubmitToStaging
	 */
	public boolean isEnableSubmitToStaging() {
		return enableSubmitToStaging;
	}

	/**
	 * @param enableSubmitToStaging the enableSubmitToStaging to set
	 */
	public void setEnableSubmitToStaging(boolean enableSubmitToStaging) {
		this.enableSubmitToStaging = enableSubmitToStaging;
	}

	/**
	 * @return the enableChangeStatus
	 */
	public boolean isEnableChangeStatus() {
		return enableChangeStatus;
	}

	/**
	 * @param enableChangeStatus the enableChangeStatus to set
	 */
	public void setEnableChangeStatus(boolean enableChangeStatus) {
		this.enableChangeStatus = enableChangeStatus;
	}

	/**
	 * @return the enableDeployToProduction
	 */
	public boolean isEnableDeployToProduction() {
		return enableDeployToProduction;
	}

	/**
	 * @param enableDeployToProduction the enableDeployToProduction to set
	 */
	public void setEnableDeployToProduction(boolean enableDeployToProduction) {
		this.enableDeployToProduction = enableDeployToProduction;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. With all flags
		// false the steps run 31*1+1237=1268, then 31*1268+1237=40545, then 31*40545+1237=1258132.
		result = prime * result + (enableChangeStatus ? 1231 : 1237);
		result = prime * result + (enableDeployToProduction ? 1231 : 1237);
		result = prime * result + (enableSubmitToStaging ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass, so an instance of a subclass never equals an instance of this class.
		if (getClass() != obj.getClass())
			return false;
		NdDMComponentLifecycleStateV1 other = (NdDMComponentLifecycleStateV1) obj;
		if (enableChangeStatus != other.enableChangeStatus)
			return false;
		if (enableDeployToProduction != other.enableDeployToProduction)
			return false;
		if (enableSubmitToStaging != other.enableSubmitToStaging)
			return false;
		return true;
	}



}
