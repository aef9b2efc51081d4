/*
 * Contract for save statistics: the saved resource's size, the time taken to save it and the path
 * it was stored under.
 */
package com.quarilix.rmaserver.resources;

public interface NdSavedResourceStatistics {
    void setResourceSize(long resourceSize);

    long getResourceSize();

    void setTimeToSaveResource(long timeToSaveResource);

    long getTimeToSaveResource();

    void setResourcePath(String resourcePath);

    String getResourcePath();
}
