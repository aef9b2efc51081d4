/*
 * A JSON/XML response body holding a single human-readable message.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NdRmaSecurityOverrideApiResponseV1 {

    private String message;

    /**
     * JAXB needs this no-argument constructor to create the entity.
     */
    public NdRmaSecurityOverrideApiResponseV1() {
        super();
    }

    public NdRmaSecurityOverrideApiResponseV1(String message) {
        super();
        this.message = message;
    }

    /**
     * Fixes the JSON field name as "message".
     */
    @JsonProperty("message")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
