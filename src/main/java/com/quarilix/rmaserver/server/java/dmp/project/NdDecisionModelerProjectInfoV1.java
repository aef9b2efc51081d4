package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * <p>
 * Java bean representing the details of a Decision Modeller project.
 * </p>
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.NONE, 
        getterVisibility = JsonAutoDetect.Visibility.ANY, 
        setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonPropertyOrder({ "name", "id", "description", "deploymentEnabled",  
    "projectPath", "subProjectPaths", "projectVersioningInfo", "projectDeploymentInfo", "lifeCycleStatus" })
public class NdDecisionModelerProjectInfoV1
{
    /**
     * The Decision Modeler Project Name
     */
    private String name;

    /**
     * The Decision Modeler Project Id
     */
    private String id;

    /**
     * The Decision Modeler Project Description
     */
    private String description;

    /**
     * Boolean value indicating whether Decision Modeler Project Deployment is enabled or not
     */
    private boolean deploymentEnabled;

    /**
     * The location of the Decision Modeler Project xml file
     */
    private String projectPath;

    /**
     * The locations of the Decision Modeler Sub Projects in this Decision Modeler Project
     */
    private List<String> subProjectPaths;

    /**
     * The Decision Modeler Project Versioning Details
     */
    private NdProjectVersioningInfoV1 projectVersioningInfo;

    /**
     * The Decision Modeler Project Deployment Details
     */
    private NdProjectDeploymentInfoV1 projectDeploymentInfo;

    
    /**
     * The Decision Modeler Life Cycle Status
     */
    private String lifeCycleStatus;
    
    /**
     * Decision  Modeler Project Status
     */
    private String projectStatus;
    
    /**
     * Gets the name of the Decision Modeler Project.
     * 
     * @return The Decision Modeler Project Name
     */
    public String getName()
    {
        // Jackson reads and writes this bean through its getters and setters only, since field
        // visibility is NONE, so renaming an accessor renames the JSON property.
        return name;
    }

    /**
     * Sets the name of the Decision Modeler Project.
     * 
     * @param name The Decision Modeler Project Name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the id of the Decision Modeler Project.
     * 
     * @return The Decision Modeler Project Id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Sets the id of the Decision Modeler Project.
     * 
     * @param id The Decision Modeler Project Id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Gets the description of the Decision Modeler Project.
     * 
     * @return Decision Modeler The Decision Modeler Project Description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description of the Decision Modeler Project.
     * 
     * @param description The Decision Modeler Project Description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Gets the path of the Decision Modeler Project.
     * 
     * @return Decision Modeler The Decision Modeler Project path
     */
    public String getProjectPath()
    {
        return projectPath;
    }

    /**
     * Sets the the path of the Decision Modeler Project.
     * 
     * @param projectPath The Decision Modeler Project path
     */
    public void setProjectPath(String projectPath)
    {
        this.projectPath = projectPath;
    }

    /**
     * Gets the paths of Decision Modeler Sub Projects of this Decision Modeler Project.
     * 
     * @return Decision Modeler Sub Project paths
     */
    public List<String> getSubProjectPaths()
    {
        return subProjectPaths;
    }

    /**
     * Sets the the paths of Decision Modeler Sub Projects of this Decision Modeler Project.
     * 
     * @param subProjectPaths Decision Modeler Sub Projects of this Decision Modeler Project
     */
    public void setSubProjectPaths(List<String> subProjectPaths)
    {
        this.subProjectPaths = subProjectPaths;
    }

    /**
     * Gets the Decision Modeler Deployment Enabled flag
     * 
     * @return Decision Modeler Deployment enabled flag
     */
    public boolean isDeploymentEnabled()
    {
        return deploymentEnabled;
    }

    /**
     * Sets the the Decision Modeler Deployment Enabled flag
     * 
     * @param deploymentEnabled Decision Modeler Deployment Enabled flag
     */
    public void setDeploymentEnabled(boolean deploymentEnabled)
    {
        this.deploymentEnabled = deploymentEnabled;
    }

    /**
     * Gets the Decision Modeler Versioning information
     * 
     * @return Decision Modeler Versioning information
     */
    public NdProjectVersioningInfoV1 getProjectVersioningInfo()
    {
        return projectVersioningInfo;
    }

    /**
     * Sets the Decision Modeler Versioning information
     * 
     * @param projectVersioningInfo Decision Modeler Versioning information
     */
    public void setProjectVersioningInfo(NdProjectVersioningInfoV1 projectVersioningInfo)
    {
        this.projectVersioningInfo = projectVersioningInfo;
    }

    /**
     * Gets the Decision Modeler Deployment information
     * 
     * @return Decision Modeler Deployment information
     */
    public NdProjectDeploymentInfoV1 getProjectDeploymentInfo()
    {
        return projectDeploymentInfo;
    }

    /**
     * Sets the Decision Modeler Deployment information
     * 
     * @param projectDeploymentInfo Decision Modeler Deployment information
     */
    public void setProjectDeploymentInfo(NdProjectDeploymentInfoV1 projectDeploymentInfo)
    {
        this.projectDeploymentInfo = projectDeploymentInfo;
    }

    /**
     * Gets the Decision Modeler Lifecycle Status
     * 
     * @return Decision Modeler Lifecycle Status
     */
    public String getLifeCycleStatus()
    {
    	// A null status is replaced by "NEW" and stored, so a getter call changes the field and
    	// the result of equals and hashCode afterwards.
    	if(this.lifeCycleStatus == null){
    		this.lifeCycleStatus = "NEW";
    	}
        return lifeCycleStatus;
    }

    /**
     * Sets the Decision Modeler Lifecycle Status
     * 
     */
    public void setLifeCycleStatus(String lifecycleStatus)
    {
        this.lifeCycleStatus = lifecycleStatus;
    }

    /**
     * Gets the Decision Modeler Project Status
     * 
     * @return Decision Modeler Project Status
     */
    public String getProjectStatus()
    {
    	// A null status is replaced by "Unconfigured" and stored; as with the lifecycle status,
    	// reading the value can change how this object compares.
    	if(projectStatus == null){
    		projectStatus = "Unconfigured";
    	}
        return projectStatus;
    }

    /**
     * Sets the Decision Modeler Project Status
     * 
     * @param projectStatus Decision Modeler Project Status
     */
    public void setProjectStatus(String projectStatus)
    {
        this.projectStatus = projectStatus;
    }
    
    @Override
    public int hashCode(){
    	final int prime = 31;
        int result = 1;
        // Every field that equals compares is folded in here, so two equal beans hash the same; a
        // field added to one method must be added to the other.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((projectPath == null) ? 0 : projectPath.hashCode());
        result = prime * result + ((subProjectPaths == null) ? 0 : subProjectPaths.hashCode());
        result = prime * result + ((projectVersioningInfo == null) ? 0 : projectVersioningInfo.hashCode());
        result = prime * result + ((projectDeploymentInfo == null) ? 0 : projectDeploymentInfo.hashCode());
        // The boolean adds 1 when true and 0 when false, so only that flag differs between two
        // otherwise equal beans.
        result = prime * result + (deploymentEnabled ? 1 : 0);
        result = prime * result + ((lifeCycleStatus == null) ? 0 : lifeCycleStatus.hashCode());
        result = prime * result + ((projectStatus == null) ? 0 : projectStatus.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o){
    	if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The instanceof test lets a subclass instance equal a base instance on the base fields;
        // the multiple-deployments subclass adds its own check on top.
        if (!(o instanceof NdDecisionModelerProjectInfoV1)) {
            return false;
        }
        NdDecisionModelerProjectInfoV1 other = (NdDecisionModelerProjectInfoV1) o;
        if (!NdBaseObject.areEqual(this.name, other.name)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.id, other.id)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.description, other.description)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.projectPath, other.projectPath)) {
            return false;
        }
        // These branches give the same result as a null-safe list equals; the size check only
        // returns early before the element-by-element comparison.
        if (this.subProjectPaths == null && other.subProjectPaths != null) {
            return false;
        } else if (other.subProjectPaths == null && this.subProjectPaths != null) {
            return false;
        } else if (this.subProjectPaths != null && this.subProjectPaths.size() != other.subProjectPaths.size()) {
            return false;
        } else if (this.subProjectPaths != null && !this.subProjectPaths.equals(other.subProjectPaths)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.projectVersioningInfo, other.projectVersioningInfo)) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.projectDeploymentInfo, other.projectDeploymentInfo)) {
            return false;
        }
        
        // Primitive boolean, so it is compared directly rather than through areEqual.
        if (this.deploymentEnabled != other.deploymentEnabled) {
            return false;
        }
        if (!NdBaseObject.areEqual(this.lifeCycleStatus, other.lifeCycleStatus)) {
            return false;
        }
        
        // The project status takes part in equality even though it is not listed in the JSON
        // property order, which places it after the listed properties.
        if (!NdBaseObject.areEqual(this.projectStatus, other.projectStatus)) {
            return false;
        }
        
        return true;
    }
}
