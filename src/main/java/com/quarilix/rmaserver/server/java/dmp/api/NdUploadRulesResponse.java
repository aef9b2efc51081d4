package com.quarilix.rmaserver.server.java.dmp.api;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * NdUploadRulesResponse represents a upload response from the Decision Modeler Plugin of DMP.
 */
@XmlRootElement
public class NdUploadRulesResponse {

    /**
     * Constructs a new, empty instance of the NdUploadRulesResponse class.
     */
    public NdUploadRulesResponse() {
    }

    /**
     * Constructs a new instance of the NdUploadRulesResponse class.
     * @param projectName Name of the uploaded project.
     * @param uploadedFileName Name of the file that was uploaded.
     * @param uploadStatistics Upload statistics.
     * @param hasDMContent True if the uploaded project is created using 
     * Decision Modeler tool.
     */
    public NdUploadRulesResponse(String projectName, String uploadedFileName,
                                 NdUploadRulesStatistics uploadStatistics,
                                 boolean hasDMContent) {
        // The WSDL URL is left null at upload; it is set later through setWsdlUrl, typically after
        // deployment.
        this.projectName = projectName;
        this.uploadedFileName = uploadedFileName;
        this.uploadStatistics = uploadStatistics;
        this.hasDMContent = hasDMContent;
        // An explicit null marks the URL as not yet known, so a null reading means no deploy has
        // happened for this response.
        this.wsdlUrl = null;
    }

    /**
     * Returns the name of the uploaded project.
     * @return Name of the uploaded project.
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * Sets the name of the uploaded project.
     * @param projectName Name of the uploaded project.
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Returns the name of the uploaded file.
     * @return Name of the uploaded file.
     */
    public String getUploadedFileName() {
        return uploadedFileName;
    }

    /**
     * Sets the name of the uploaded file.
     * @param uploadedFileName Name of the uploaded file.
     */
    public void setUploadedFileName(String uploadedFileName) {
        this.uploadedFileName = uploadedFileName;
    }
    
    /**
     * Returns the upload statistics.
     * @return Upload statistics.
     */
    public NdUploadRulesStatistics getUploadStatistics() {
        return uploadStatistics;
    }

    /**
     * Sets the upload statistics.
     * @param uploadStatistics Upload statistics.
     */
    public void setUploadStatistics(NdUploadRulesStatistics uploadStatistics) {
        this.uploadStatistics = uploadStatistics;
    }

    /**
     * Gets whether the uploaded project is created using the Decision Modeler tool.
     * @return Whether the uploaded project is created using the Decision Modeler tool.
     */
    public boolean getHasDMContent() {
        // Named with the "get" prefix for a boolean, so binding exposes it as property
        // hasDMContent.
        return hasDMContent;
    }

    /**
     * Sets whether the uploaded project is created using the Decision Modeler tool.
     * @param hasDMContent Whether the uploaded project is created using 
     * the Decision Modeler tool.
     */
    public void setHasDMContent(boolean hasDMContent) {
        // A false value after deserialization may just mean the field was absent.
        this.hasDMContent = hasDMContent;
    }

    /**
     * Returns the WSDL URL of this response.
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
     * Name of the uploaded project.
     */
    private String projectName;
    
    /**
     * Name of the uploaded file.
     */
    private String uploadedFileName;
    
    /**
     * Upload statistics
     */
    private NdUploadRulesStatistics uploadStatistics;
    
    /**
     * URL of the WSDL definition.
     */
    private String wsdlUrl;

    /**
     * Is this project a Decision Modeler Project.
     */
    private boolean hasDMContent;
}
