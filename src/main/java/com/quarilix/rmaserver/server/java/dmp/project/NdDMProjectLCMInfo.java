/*
 * Jackson data object holding three time-and-user pairs, for submission, status change and
 * deployment to production, all null until set. Binding goes through getters and setters only,
 * unknown JSON properties are rejected, and output follows the listed property order. equals and
 * hashCode each cover all six fields, so objects that compare equal always hash alike. Nothing
 * here checks that a time and its user are set together.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.sql.Timestamp;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({
    "submissionTime",
    "submissionUser",
    "changeStatusTime",
    "changeStatusUser",
    "deployToProductionTime",
    "deployToProductionUser"
})
public class NdDMProjectLCMInfo {
	// java.sql.Timestamp rather than Date: its equals also compares nanoseconds and returns false
	// when given a plain Date.
	private Timestamp submissionTime;

	// User fields are plain strings stored as given; no format is checked.
	private String submissionUser;

	private Timestamp changeStatusTime;

	private String changeStatusUser;

	private Timestamp deployToProductionTime;

	private String deployToProductionUser;

	
	// No-argument constructor for Jackson; every field starts null.
	public NdDMProjectLCMInfo() {
		
	}
	/**
	 * @return the submissionTime
	 */
	public Timestamp getSubmissionTime() {
		return submissionTime;
	}

	/**
	 * @param submissionTime the submissionTime to set
	 */
	public void setSubmissionTime(Timestamp submissionTime) {
		this.submissionTime = submissionTime;
	}

	/**
	 * @return the submissionUser
	 */
	public String getSubmissionUser() {
		return submissionUser;
	}

	/**
	 * @param submissionUser the submissionUser to set
	 */
	public void setSubmissionUser(String submissionUser) {
		this.submissionUser = submissionUser;
	}

	/**
	 * @return the changeStatusTime
	 */
	public Timestamp getChangeStatusTime() {
		return changeStatusTime;
	}

	/**
	 * @param changeStatusTime the changeStatusTime to set
	 */
	public void setChangeStatusTime(Timestamp changeStatusTime) {
		this.changeStatusTime = changeStatusTime;
	}

	/**
	 * @return the changeStatusUser
	 */
	public String getChangeStatusUser() {
		return changeStatusUser;
	}

	/**
	 * @param changeStatusUser the changeStatusUser to set
	 */
	public void setChangeStatusUser(String changeStatusUser) {
		this.changeStatusUser = changeStatusUser;
	}

	/**
	 * @return the deployToProductionTime
	 */
	public Timestamp getDeployToProductionTime() {
		return deployToProductionTime;
	}

	/**
	 * @param deployToProductionTime the deployToProductionTime to set
	 */
	public void setDeployToProductionTime(Timestamp deployToProductionTime) {
		this.deployToProductionTime = deployToProductionTime;
	}

	/**
	 * @return the deployToProductionUser
	 */
	public String getDeployToProductionUser() {
		return deployToProductionUser;
	}

	/**
	 * @param deployToProductionUser the deployToProductionUser to set
	 */
	public void setDeployToProductionUser(String deployToProductionUser) {
		this.deployToProductionUser = deployToProductionUser;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Fields are hashed in a different order from the JSON order, which only changes the
		// combined value. With all six fields null the result is 31 to the sixth power, 887503681,
		// which still fits in an int.
		result = prime * result + ((changeStatusTime == null) ? 0 : changeStatusTime.hashCode());
		result = prime * result + ((changeStatusUser == null) ? 0 : changeStatusUser.hashCode());
		result = prime * result + ((deployToProductionTime == null) ? 0 : deployToProductionTime.hashCode());
		result = prime * result + ((deployToProductionUser == null) ? 0 : deployToProductionUser.hashCode());
		result = prime * result + ((submissionTime == null) ? 0 : submissionTime.hashCode());
		result = prime * result + ((submissionUser == null) ? 0 : submissionUser.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass keeps subclass instances unequal to this class.
		if (getClass() != obj.getClass())
			return false;
		NdDMProjectLCMInfo other = (NdDMProjectLCMInfo) obj;
		// Each field is compared null-safely: two nulls match, a single null does not, and
		// otherwise the field's equals decides.
		if (changeStatusTime == null) {
			if (other.changeStatusTime != null)
				return false;
		} else if (!changeStatusTime.equals(other.changeStatusTime))
			return false;
		if (changeStatusUser == null) {
			if (other.changeStatusUser != null)
				return false;
		} else if (!changeStatusUser.equals(other.changeStatusUser))
			return false;
		if (deployToProductionTime == null) {
			if (other.deployToProductionTime != null)
				return false;
		} else if (!deployToProductionTime.equals(other.deployToProductionTime))
			return false;
		if (deployToProductionUser == null) {
			if (other.deployToProductionUser != null)
				return false;
		} else if (!deployToProductionUser.equals(other.deployToProductionUser))
			return false;
		if(submissionTime == null){
			if(other.submissionTime != null)
				return false;
		} else if(!submissionTime.equals(other.submissionTime)){
			return false;
		}
		if(submissionUser == null){
			if(other.submissionUser != null)
				return false;
		} else if(!submissionUser.equals(other.submissionUser)){
			return false;
		}
		return true;
	}



}
