/*
 * Holds the license details the server returns as JSON, with one string per licensed component
 * plus an optional expiration warning and message. The five-argument constructor fills only the
 * component fields, so the two expiration fields stay null unless their setters are called.
 * Because null fields are left out of the JSON, a response built without those setter calls
 * carries no expiration keys at all.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_NULL drops every field that is still null when the object is serialized, so a missing key in
 * the JSON means the field was never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NdBlazeLicenseInfoResponseV1 {
	
    @JsonProperty
    private String ndDevelopment;
    
    @JsonProperty
    private String ndDeployment;
    
    @JsonProperty
    private String ndAdvisorServer;
    
    @JsonProperty
    private String ndInnovator;
    
    @JsonProperty
    private String ndPmmlExecutor;
    
    /**
     * Not set by either constructor, so it reaches the JSON only through setExpirationWarning.
     */
    @JsonProperty
    private String expirationWarning;
    
    @JsonProperty
    private String expirationMessage;

    public NdBlazeLicenseInfoResponseV1() {
    	// to support serialization/marshalling
    }

    /**
     * Leaves expirationWarning and expirationMessage null, so JSON built from this constructor
     * alone holds only the five component keys.
     */
    public NdBlazeLicenseInfoResponseV1(String ndDevelopment, 
    		String ndDeployment, String ndAdvisorServer,
    		String ndInnovator, String ndPmmlExecutor) {
        this.ndDevelopment = ndDevelopment;
        this.ndDeployment = ndDeployment;
        this.ndAdvisorServer = ndAdvisorServer;
        this.ndInnovator = ndInnovator;
        this.ndPmmlExecutor = ndPmmlExecutor;
    }

	public String getNdDevelopment() {
		return ndDevelopment;
	}

	public void setNdDevelopment(String ndDevelopment) {
		this.ndDevelopment = ndDevelopment;
	}

	public String getNdDeployment() {
		return ndDeployment;
	}

	public void setNdDeployment(String ndDeployment) {
		this.ndDeployment = ndDeployment;
	}

	public String getNdAdvisorServer() {
		return ndAdvisorServer;
	}

	public void setNdAdvisorServer(String ndAdvisorServer) {
		this.ndAdvisorServer = ndAdvisorServer;
	}

	public String getNdInnovator() {
		return ndInnovator;
	}

	public void setNdInnovator(String ndInnovator) {
		this.ndInnovator = ndInnovator;
	}

	public String getNdPmmlExecutor() {
		return ndPmmlExecutor;
	}

	public void setNdPmmlExecutor(String ndPmmlExecutor) {
		this.ndPmmlExecutor = ndPmmlExecutor;
	}

	public String getExpirationWarning() {
		return expirationWarning;
	}

	public void setExpirationWarning(String expirationWarning) {
		this.expirationWarning = expirationWarning;
	}

	public String getExpirationMessage() {
		return expirationMessage;
	}

	public void setExpirationMessage(String expirationMessage) {
		this.expirationMessage = expirationMessage;
	}

	
 }
