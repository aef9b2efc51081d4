package com.quarilix.rmaserver.server.java.dmp.api;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * NdDeployRulesResponse represents a deploy response from the Decision Modeler Plugin of DMP.
 * 
 *
 */
@XmlRootElement
public class NdDeployRulesResponse {

    /**
     * Constructs an empty instance of the NdDeployRulesResponse.
     */
    public NdDeployRulesResponse() { }
    
    /**
     * Constructs a new instance of the NdDeployRulesResponse class.
     * @param wsdlUrl The URL for the WSDL
     * @param projectName The name of the project to deploy
     */
    public NdDeployRulesResponse(String wsdlUrl, String projectName) {
        // Both fields may stay null when built by the empty constructor during deserialization.
        this.wsdlUrl = wsdlUrl;
        this.projectName = projectName;
    }
    
    /**
     * Gets the WSDL URL of this response.
     * @return The WSDL URL.
     */
    public String getWsdlUrl() {
        return wsdlUrl;
    }
    
    /**
     * Sets the WSDL URL of this response.
     * @param wsdlUrl The WSDL URL.
     */
    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }
    
    /**
     * Gets the project name of this response.
     * @return The project name.
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Sets the project name of this response
     * @param projectName The project name.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * URL of the WSDL definition for a deployed project.
     */
    private String wsdlUrl;

    /**
     * The name of the project.
     */
    private String projectName;
}
