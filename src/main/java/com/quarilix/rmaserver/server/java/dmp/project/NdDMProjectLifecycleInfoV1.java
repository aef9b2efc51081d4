/*
 * Jackson data object describing one project: an id, a name, two status strings, last-modified and
 * last-submitted dates, and a staging-availability flag. Only the accessors are bound, and unknown
 * JSON properties are rejected. equals and hashCode cover the same seven fields, so equal objects
 * share a hash.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({
    "id",
    "name",
    "lastModifiedTime",
    "lastSubmittedTime",
    "projectStatus",
    "projectLifeCycleStatus",
    "isAvailableInStaging"
})
public class NdDMProjectLifecycleInfoV1 {


	private String id;
	
	private String name;
	
	private String projectStatus;

	private String projectLifeCycleStatus;
	
	private Date lastModifiedTime;

	private Date lastSubmittedTime;

	// Bound through isAvailableInStaging and setAvailableInStaging; defaults to false.
	private boolean availableInStaging;

	
	public NdDMProjectLifecycleInfoV1() {
	
	}

	public Date getLastSubmittedTime() {
		return lastSubmittedTime;
	}

	public void setLastSubmittedTime(Date lastSubmittedTime) {
		this.lastSubmittedTime = lastSubmittedTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectStatus() {
		return projectStatus;
	}

	public void setProjectStatus(String projectStatus) {
		this.projectStatus = projectStatus;
	}

	public String getProjectLifeCycleStatus() {
		return projectLifeCycleStatus;
	}

	public void setProjectLifeCycleStatus(String projectLifeCycleStatus) {
		this.projectLifeCycleStatus = projectLifeCycleStatus;
	}

	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public boolean isAvailableInStaging() {
		return availableInStaging;
	}

	public void setAvailableInStaging(boolean availableInStage) {
		this.availableInStaging = availableInStage;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// int arithmetic wraps on overflow. With every field null and the flag false the steps run
		// 31, 2198, 68138, 2112278, 65480618 and 2029899158, and the last multiply wraps to
		// -1497635542.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (availableInStaging ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((projectStatus == null) ? 0 : projectStatus.hashCode());
		result = prime * result + ((projectLifeCycleStatus == null) ? 0 : projectLifeCycleStatus.hashCode());
		result = prime * result + ((lastModifiedTime == null) ? 0 : lastModifiedTime.hashCode());
		result = prime * result + ((lastSubmittedTime == null) ? 0 : lastSubmittedTime.hashCode());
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

		NdDMProjectLifecycleInfoV1 other = (NdDMProjectLifecycleInfoV1) obj;


		// Object fields are compared through NdBaseObject.areEqual and the flag through !=. The
		// order of the checks only decides which mismatch ends the comparison first.
		if (!NdBaseObject.areEqual(id, other.id))
			return false;

		if (!NdBaseObject.areEqual(name, other.name))
			return false;

		if (!NdBaseObject.areEqual(projectStatus, other.projectStatus))
			return false;

		if (!NdBaseObject.areEqual(projectLifeCycleStatus, other.projectLifeCycleStatus))
			return false;

		if (!NdBaseObject.areEqual(lastModifiedTime, other.lastModifiedTime))
			return false;

		if (availableInStaging != other.availableInStaging)
			return false;
		
		if(!NdBaseObject.areEqual(lastSubmittedTime, other.lastSubmittedTime))
			return false;

		
		return true;
	}

}
