package com.quarilix.rmaserver.server.java.dmp.project;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/** Projects lifecycle request object for DMP REST services */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.ANY, setterVisibility = Visibility.ANY)
@JsonPropertyOrder({"projectStagingRequests","lifeCycleActionRequest"})
public class NdDMProjectsLifecycleRequestV1
{
    /** Constructor */
    public NdDMProjectsLifecycleRequestV1()
    {
    }
    
    /**
     * Get the Project Staging requests array
     * @return the Project Staging requests
     */
    public NdDMProjectStagingRequestV1[] getProjectStagingRequests()
    {
        // The array is handed back as stored, not copied, so changes made by the caller show up in
        // this request. It is null when the key is absent.
        return projectStagingRequests;
    }
    /**
     * Set the Project Staging requests array
     * @param p_projectStagingRequests the Project Staging requests to set
     */
    public void setProjectStagingRequests(NdDMProjectStagingRequestV1[] p_projectStagingRequests)
    {
    	// The array is stored as given; a JSON null or a missing key leaves it null, and an empty
    	// array stays empty, so callers must handle both.
    	projectStagingRequests = p_projectStagingRequests;
    }
    /**
     * Get lifecycle action request
     * @return the lifecycle action request
     */
    public NdDMProjectsLifecycleActionRequestV1 getLifeCycleActionRequest()
    {
        return lifeCycleActionRequest;
    }
    /**
     * Set Life Cycle Action Request
     * @param p_actionRequest the lifecycle action request to set
     */
    public void setLifeCycleActionRequest(NdDMProjectsLifecycleActionRequestV1 p_actionRequest)
    {
    	// The JSON key is "lifeCycleActionRequest", with a capital C, taken from this setter name;
    	// a client sending "lifecycleActionRequest" is rejected as unknown.
    	lifeCycleActionRequest = p_actionRequest;
    }
    
    private NdDMProjectStagingRequestV1[] projectStagingRequests;
    private NdDMProjectsLifecycleActionRequestV1 lifeCycleActionRequest;
    
}
