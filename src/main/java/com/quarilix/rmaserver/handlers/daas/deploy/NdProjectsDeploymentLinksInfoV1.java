/*
 * Top of the deployment link tree: the component instance's environment and the per-project nodes.
 * The deploy helper leaves projects null when no project had endpoints, and sets the environment
 * to the empty string when there is no instance.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({ "environment", "projects" })
public class NdProjectsDeploymentLinksInfoV1
{
	private String environment;
	private List<NdProjectEntryPointsDeploymentInfoV1> projects;

	public NdProjectsDeploymentLinksInfoV1()
	{

	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public List<NdProjectEntryPointsDeploymentInfoV1> getProjects() {
		return projects;
	}

	public void setProjects(List<NdProjectEntryPointsDeploymentInfoV1> projects) {
		this.projects = projects;
	}

}
