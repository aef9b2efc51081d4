package com.quarilix.rmaserver.server.java.dmp.api;

import com.quarilix.rmaserver.resources.NdSavedResourceStatistics;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Statistics for uploading rules to the Decision Modeler Plugin of DMP.
 */
@XmlRootElement
public class NdUploadRulesStatistics extends NdUploadRulesStatisticsBase implements NdSavedResourceStatistics {
    
    /**
     * Constructs an empty instance of the class NdUploadRulesStatistics.
     */
    public NdUploadRulesStatistics () {
        
    }
    
    /**
     * Constructs a new instance of the NdUploadRulesStatistics class.
     * @param undeployTime Time taken to undeploy a project from the server.
     * @param unzipTime Time taken to unzip the project.
     * @param installRepositoryTime Time taken to install the repository.
     */
    public NdUploadRulesStatistics (int undeployTime, int unzipTime, 
                                    int installRepositoryTime) {
        // Upload, deploy and total times are not set here; they stay 0 until their setters are
        // called.
        this.undeployTimeMs = undeployTime;
        this.installRepositoryTimeMs = installRepositoryTime;
        this.unzipTimeMs = unzipTime;                                    
    }
    
    /**
     * Gets the time it took to upload via REST API. 
     * @return The time it took to upload via REST API.
     */
    public int getUploadTimeMs() {
        return uploadTimeMs;
    }

    /**
     * Sets the time it took to upload via REST API.
     * @param uploadTime The time it took to upload via REST API.
     */
    public void setUploadTimeMs(int uploadTime) {
        this.uploadTimeMs = uploadTime;
    }
    
    /**
     * Gets the time it took to unzip the loaded archive.
     * @return The time it took to unzip the loaded archive.
     */
    public int getUnzipTimeMs() {
        return unzipTimeMs;
    }

    /**
     * Sets the time it took to unzip the loaded archive.
     * @param unzipTime The time it took to unzip the loaded archive.
     */
    public void setUnzipTimeMs(int unzipTime) {
        this.unzipTimeMs = unzipTime;
    }
    
    /**
     * Gets the time it took to install a repository 
     * @return The time it took to install a repository.
     */
    public int getInstallRepositoryTimeMs() {
        return installRepositoryTimeMs;
    }

    /**
     * Sets the time it took to install a repository 
     * @param installRepositoryTime The time it took to install a repository.
     */
    public void setInstallRepositoryTimeMs(int installRepositoryTime) {
        this.installRepositoryTimeMs = installRepositoryTime;
    }

    /**
     * Gets the time it took to undeploy a repository.
     * @return The time it took to undeploy a repository.
     */
    public int getUndeployTimeMs() {
        return undeployTimeMs;
    }

    /**
     * Sets the time it took to undeploy a repository.
     * @param undeployTime The time it took to undeploy a repository.
     */
    public void setUndeployTimeMs(int undeployTime) {
        this.undeployTimeMs = undeployTime;
    }

    /**
     * Gets the time it took to deploy a repository.
     * @return The time it took to deploy a repository.
     */
    public int getDeployTimeMs() {
        return deployTimeMs;
    }

    /**
     * Sets the time it took to deploy a repository.
     * @param deployTime The time it took to deploy a repository.
     */
    public void setDeployTimeMs(int deployTime) {
        this.deployTimeMs = deployTime;
    }

    /**
     * Gets the total time an upload request took to deploy the rules.
     * @return The total time of the upload request.
     */
    public int getTotalTimeMs() {
        return totalTimeMs;
    }

    /**
     * Sets the total time an upload request took to deploy the rules.
     * @param totalTime The total time of the upload request.
     */
    public void setTotalTimeMs(int totalTime) {
        this.totalTimeMs = totalTime;
    }
    
    /**
     * Converts this statistics object to a String by its components.
     * @return String representation of this statistics object.
     */
    @Override
    public String toString() {
        // The size comes from the base class and is -1 when unset, so "-1 bytes" means unknown,
        // not empty.
        return "Total time = " + totalTimeMs + 
                " ms. Upload time = " + uploadTimeMs + 
                " ms. Undeploy time = " + undeployTimeMs +
                " ms. Unzip time = " + unzipTimeMs + 
                " ms. Install repository time = " + installRepositoryTimeMs +
                " ms. Deploy time = " + deployTimeMs +
                " ms. Total size = " + getResourceSize() +
                " bytes.";
    }

    /**
     * All times are int milliseconds, so each one caps at about 24.8 days before overflow. The
     * total is stored, not summed from the parts.
     */
    private int totalTimeMs;
	private int undeployTimeMs;
	private int deployTimeMs;
    private int installRepositoryTimeMs;
    private int unzipTimeMs;
    private int uploadTimeMs;
}
