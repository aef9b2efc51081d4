package com.quarilix.rmaserver.server.java.dmp.api;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * NdUndeployRulesResponse represents an undeploy response from the Decision Modeler Plugin of DMP.
 * 
 *
 */
@XmlRootElement
public class NdUndeployRulesResponse {

    /**
     * Constructs an empty instance of the NdUndeployRulesResponse class.
     */
    public NdUndeployRulesResponse() { }
    
    /**
     * Constructs a new instance of the NdUndeployRulesResponse class.
     * @param projectName The name of the project
     */
    public NdUndeployRulesResponse(String projectName) {
        // The project name stays null if the empty constructor is used, so readers must allow for
        // that.
        this.projectName = projectName;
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
        // The public setter and no-argument constructor are needed for XML/JSON binding.
        this.projectName = projectName;
    }
    

    /**
     * The name of the project.
     */
    private String projectName;
}
