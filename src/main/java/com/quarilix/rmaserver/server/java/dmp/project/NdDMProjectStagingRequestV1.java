package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/** Project staging request object for DMP REST services */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder(
{
        "projectId",
        "action"
})
public class NdDMProjectStagingRequestV1
{
    /** Constructor */
    public NdDMProjectStagingRequestV1()
    {
    }

    /**
     * Get the Project Identifier
     * @return the Project Identifier
     */
    public String getProjectId()
    {
        // The property name "projectId" comes from this getter name, not from the field, because
        // field detection is turned off; renaming the accessor pair renames the JSON key.
        return projectId;
    }
    /**
     * Set the Project Identifier
     * @param p_projectId the Project Identifier to set
     */
    public void setProjectId(String p_projectId)
    {
        projectId = p_projectId;
    }
    /**
     * Get the action to be performed
     * @return the Action to be performed
     */
    public String getAction()
    {
        return action;
    }
    /**
     * Set the Action Identifier
     * @param p_action the Action Identifier to set
     */
    public void setAction(String p_action)
    {
        action = p_action;
    }
    
    /**
     * toString
     */
    @Override
    public String toString()
    {
        // A null field prints as "null", so an empty request gives "null:null" and no exception.
        return projectId + ":"+ action ;
    }
    

    /** Project Identifier */
    private String projectId;
    /** Action Identifier */
    private String action;
}
