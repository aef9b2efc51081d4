package com.quarilix.rmaserver.server.java.dmp.api;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 *
 * Base class for saving resource statistics, containing utility methods.
 */
public class NdUploadRulesStatisticsBase {
    /**
     * Sets the resource size.
     * @param resourceSize The resource size.
     */
    @JsonIgnore
    public void setResourceSize(long resourceSize) {
        // Ignored by JSON, so the size is only known on the server side and is lost in the REST
        // response.
        this.resourceSize = resourceSize;
    }

    /**
     * Gets the resource size.
     * @return The resource size
     */
    @JsonIgnore
    public long getResourceSize() {
        return resourceSize;
    }

    /**
     * Sets the time it took to save the resource.
     * @param timeToSaveResource The time it took to save the resource.
     */
    @JsonIgnore
    public void setTimeToSaveResource(long timeToSaveResource) {
        this.timeToSaveResource = timeToSaveResource;
    }

    /**
     * Gets the time it took to save the resource.
     * @return The time it took to save the resource.
     */
    @JsonIgnore
    public long getTimeToSaveResource() {
        return timeToSaveResource;
    }

    /**
     * Sets the resource path.
     * @param resourcePath The resource path.
     */
    @JsonIgnore
    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Gets the resource path.
     * @return The resource path.
     */
    @JsonIgnore
    public String getResourcePath() {
        return resourcePath;
    }
    
    /**
     * The resource size in bytes.
     */
    @JsonIgnore
    private long resourceSize = -1;
    
    /**
     * The resource path where we saved it.
     */
    @JsonIgnore
    private String resourcePath = "Unset";
    
    /**
     * The time it took to save the resource in ms.
     */
    @JsonIgnore
    private long timeToSaveResource;
}
