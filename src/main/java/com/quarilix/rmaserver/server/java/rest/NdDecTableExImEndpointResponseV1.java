/*
 * Carries the result of a decision table import or export call: the latest instance version and a
 * message. Because null fields are omitted, a response built with either value null serializes
 * without that key.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * {
 *  "instanceVersion": <version>,
 *  "message" : <message>
 * }
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NdDecTableExImEndpointResponseV1 {
    private String latestInstanceVersion;
    private String message;

    public NdDecTableExImEndpointResponseV1() {
    	// to support serialization/marshalling
    }

    public NdDecTableExImEndpointResponseV1(String latestInstanceVersion, String message) {
        this.latestInstanceVersion = latestInstanceVersion;
        this.message = message;
    }

	/**
	 * The JSON key is "instanceVersion", not the field name, which matches the shape in the class
	 * comment.
	 */
	@JsonProperty("instanceVersion")
	public String getLatestInstanceVersion() {
		return latestInstanceVersion;
	}

	public void setLatestInstanceVersion(String latestInstanceVersion) {
		this.latestInstanceVersion = latestInstanceVersion;
	}

	@JsonProperty("message")
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
