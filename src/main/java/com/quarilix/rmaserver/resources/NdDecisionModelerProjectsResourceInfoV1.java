/*
 * Carries a resource id, a repository flag and an array of multiple-deployment project infos,
 * exposed to Jackson only through its getters and setters.
 */
package com.quarilix.rmaserver.resources;

import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectMultipleDeploymentsInfoV1;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Unknown JSON properties fail deserialization instead of being ignored. Fields are not
 * auto-detected, and projectsInfo and resourceId are written first.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,
getterVisibility=JsonAutoDetect.Visibility.ANY,
setterVisibility=JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({"projectsInfo", "resourceId"})
public class NdDecisionModelerProjectsResourceInfoV1 {
	
 public NdDecisionModelerProjectMultipleDeploymentsInfoV1[] getProjectsInfo() {
	return projectsInfo;
}

public void setProjectsInfo(
		NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
	this.projectsInfo = projectsInfo;
}

public String getResourceId() {
	return resourceId;
}

public void setResourceId(String resourceId) {
	this.resourceId = resourceId;
}

// The is-prefixed getter makes the flag the JSON property repository, written after the ordered
// ones.
public boolean isRepository() {
	return repository;
}

public void setRepository(boolean repository) {
	this.repository = repository;
}

private NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo;
	@JsonProperty(defaultValue="null")
	private String resourceId;
	
	private boolean repository;
	
 }
