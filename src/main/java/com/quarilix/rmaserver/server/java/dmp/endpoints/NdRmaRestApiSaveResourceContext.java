/*
 * Carries the state of one resource-save request from step to step. The session and component
 * configuration are fixed when the object is built. The upload parameters, resource manager
 * factory, file streams, file property tables and list of invalid resource names are filled in
 * later through setters. Each setter stores the reference it is given, and each getter returns
 * that same reference, so a caller that changes a returned map, array or list changes what every
 * later reader sees. Any field whose setter has not been called stays null.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class NdRmaRestApiSaveResourceContext {
    private NdRmaSession rmaSession;
    private NdRmaRESTSupport.NdAdvisorDMPComponentConfig dmpComponentConfig;
    private Map<String, Object> uploadParamsMap;
    private NdRmaResourceManagerFactory resourceMgr;
    private InputStream[] fileStreamArray ;
    /**
     * Raw Hashtable array: its entries have no type parameters, so anyone reading a table must
     * cast the values they get.
     */
    private Hashtable[] filePropsArray ;
    private ArrayList<String> invalidFicoDriveResources ;

    /**
     * Session and configuration are set only here and have no setters, so they stay the same for
     * the life of the context.
     */
    public NdRmaRestApiSaveResourceContext(NdRmaSession rmaSession, NdRmaRESTSupport.NdAdvisorDMPComponentConfig dmpComponentConfig) {
        this.rmaSession = rmaSession;
        this.dmpComponentConfig = dmpComponentConfig;
    }

    public NdRmaSession getRmaSession() {
        return rmaSession;
    }

    public NdRmaRESTSupport.NdAdvisorDMPComponentConfig getDmpComponentConfig() {
        return dmpComponentConfig;
    }

    public Map<String, Object> getUploadParamsMap() {
        return uploadParamsMap;
    }

    public void setUploadParamsMap(Map<String, Object> uploadParamsMap) {
        this.uploadParamsMap = uploadParamsMap;
    }

    public NdRmaResourceManagerFactory getResourceMgr() {
        return resourceMgr;
    }

    public void setResourceMgr(NdRmaResourceManagerFactory resourceMgr) {
        this.resourceMgr = resourceMgr;
    }

    public InputStream[] getFileStreamArray() {
        return fileStreamArray;
    }

    public void setFileStreamArray(InputStream[] fileStreamArray) {
        this.fileStreamArray = fileStreamArray;
    }

    public Hashtable[] getFilePropsArray() {
        return filePropsArray;
    }

    public void setFilePropsArray(Hashtable[] filePropsArray) {
        this.filePropsArray = filePropsArray;
    }

    public ArrayList<String> getInvalidFicoDriveResources() {
        return invalidFicoDriveResources;
    }

    public void setInvalidFicoDriveResources(ArrayList<String> invalidFicoDriveResources) {
        this.invalidFicoDriveResources = invalidFicoDriveResources;
    }
}
