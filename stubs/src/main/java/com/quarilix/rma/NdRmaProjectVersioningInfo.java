/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectVersioningInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaProjectVersioningInfo {
    private java.util.Date lastModified;
    private String createdBy;

    public java.util.Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(java.util.Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
}
