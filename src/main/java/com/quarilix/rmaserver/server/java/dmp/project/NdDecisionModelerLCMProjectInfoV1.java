/*
 * Holds a project's Decision Modeler info together with its lifecycle info as one Jackson-bound
 * value. Fields are hidden from auto-detection, so JSON reads and writes go through the getters
 * and setters, in the property order the annotation gives. equals and hashCode both use the same
 * two fields, so two instances with matching fields behave alike in hash-based collections.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Unknown JSON properties are not ignored, and renaming an accessor renames its JSON property.
 */
@JsonIgnoreProperties(ignoreUnknown=false)
@JsonAutoDetect(fieldVisibility=Visibility.NONE, getterVisibility=Visibility.ANY, setterVisibility=Visibility.ANY)
@JsonPropertyOrder({"decisionModelerProjectInfo", "projectLifecycleInfo"})
public class NdDecisionModelerLCMProjectInfoV1
{
	private NdDecisionModelerProjectInfoV1 decisionModelerProjectInfo;
	private NdDMProjectLCMInfo projectLifecycleInfo;
	
	
    public NdDecisionModelerLCMProjectInfoV1()
	{
	}

	public NdDecisionModelerProjectInfoV1 getDecisionModelerProjectInfo()
	{
		return decisionModelerProjectInfo;
	}
	public void setDecisionModelerProjectInfo(NdDecisionModelerProjectInfoV1 p_decisionModelerProjectInfo)
	{
		decisionModelerProjectInfo = p_decisionModelerProjectInfo;
	}
	public NdDMProjectLCMInfo getProjectLifecycleInfo()
	{
		return projectLifecycleInfo;
	}
	public void setProjectLifecycleInfo(NdDMProjectLCMInfo p_projectLifecycleInfo)
	{
		projectLifecycleInfo = p_projectLifecycleInfo;
	}
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// A null field adds 0, so with both fields null the result is 31*1=31, then 31*31=961.
		result = prime * result + ((decisionModelerProjectInfo == null) ? 0 : decisionModelerProjectInfo.hashCode());
		result = prime * result + ((projectLifecycleInfo == null) ? 0 : projectLifecycleInfo.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes, not instanceof, means a subclass instance never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		NdDecisionModelerLCMProjectInfoV1 other = (NdDecisionModelerLCMProjectInfoV1) obj;
		// Two null fields count as equal here, matching hashCode's 0 for null.
		if (decisionModelerProjectInfo == null)
		{
			if (other.decisionModelerProjectInfo != null)
				return false;
		}
		else if (!decisionModelerProjectInfo.equals(other.decisionModelerProjectInfo))
			return false;
		if (projectLifecycleInfo == null)
		{
			if (other.projectLifecycleInfo != null)
				return false;
		}
		else if (!projectLifecycleInfo.equals(other.projectLifecycleInfo))
			return false;
		return true;
	}
}
