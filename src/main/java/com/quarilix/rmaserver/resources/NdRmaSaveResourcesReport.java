/*
 * Collects the outcome of one save: a response string, an optional error message and one
 * saved-resource record per file, kept in the order they were added.
 */
package com.quarilix.rmaserver.resources;

import java.util.Vector;

/**
 * Contains information about a previous saveResources operation.
 */
public class NdRmaSaveResourcesReport {
    private String response = null;
    private Vector savedResourceInfos = new Vector();
    private String errorMessage;

    public NdRmaSaveResourcesReport() {
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return this.response;
    }

    public void addSavedResourceInfo(NdRmaSavedResourceInfo info) {
        this.savedResourceInfos.addElement(info);
    }

    /**
     * Returns the live vector, so changes a caller makes to it show up in the report itself.
     */
    public Vector getSavedResourceInfos() {
        return this.savedResourceInfos;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
