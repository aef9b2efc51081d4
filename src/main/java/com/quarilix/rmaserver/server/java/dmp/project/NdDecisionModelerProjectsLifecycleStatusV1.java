package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * <p>
 * Java bean representing the Lifecycle Status of the Decision Modeler project. It includes the following details:
 * </p>
 * <ol>
 * <li>Label</li>
 * <li>Lifecycle Infos</li>
 * <li>Lifecylce Mode</li>
 * </ol>
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE, 
        getterVisibility = JsonAutoDetect.Visibility.ANY, 
        setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({ "projectLifecycleInfos","label","lifecycleMode" })
public class NdDecisionModelerProjectsLifecycleStatusV1
{
	/**
	 * The Label of the Lifecycle
	 */
	private String label;
	
	
	/**
	 * Lifecycle Information and Metadata
	 */
	private List<NdDMProjectLifecycleInfoV1> projectLifecycleInfos;
	
	
	/**
	 * Mode of Lifecycle
	 */
	private String lifecycleMode = "unknown";
	
    /**
     * Gets the Lifecycle Label
     * 
     * @return Lifecycle Label
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Sets the Lifecycle Label
     * 
     * @param label Lifecycle Label
     */
    public void setLabel(String label)
    {
        this.label = label;
    }	

    /**
     * Gets the Lifecycle Infos
     * 
     * @return Lifecycle Infos
     */
    public List<NdDMProjectLifecycleInfoV1> getProjectLifecycleInfos()
    {
        return projectLifecycleInfos;
    }

    /**
     * Sets the Lifecycle Infos
     * 
     * @param projectLifecycleInfos Lifecycle Infos
     */
    public void setProjectLifecycleInfos(List<NdDMProjectLifecycleInfoV1> projectLifecycleInfos)
    {
        this.projectLifecycleInfos = projectLifecycleInfos;
    }

    /**
     * Gets the Lifecycle Mode
     * 
     * @return Lifecycle Mode
     */
    public String getLifecycleMode()
    {
        // The mode starts as "unknown" rather than null, but a setter call with null still stores
        // null.
        return lifecycleMode;
    }

    /**
     * Sets the Lifecycle Mode
     * 
     * @param lifecycleMode Lifecycle Mode
     */
    public void setLifecycleMode(String lifecycleMode)
    {
        this.lifecycleMode = lifecycleMode;
    }
    
	// Label, mode and the list of infos each feed the hash, matching the three fields that equals
	// compares.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result
				+ ((lifecycleMode == null) ? 0 : lifecycleMode.hashCode());
		result = prime
				* result
				+ ((projectLifecycleInfos == null) ? 0 : projectLifecycleInfos
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NdDecisionModelerProjectsLifecycleStatusV1))
			return false;
		// Each field goes through areEqual, so two null labels or two null lists count as equal.
		NdDecisionModelerProjectsLifecycleStatusV1 other = (NdDecisionModelerProjectsLifecycleStatusV1) obj;
		if(!NdBaseObject.areEqual(this.label, other.label)){
			return false;
		}
		if(!NdBaseObject.areEqual(this.projectLifecycleInfos, other.projectLifecycleInfos)){
			return false;
		}
		if(!NdBaseObject.areEqual(this.lifecycleMode, other.lifecycleMode)){
			return false;
		}
		return true;
	}

}
