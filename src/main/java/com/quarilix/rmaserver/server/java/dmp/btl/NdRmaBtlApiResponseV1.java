/*
 * Response body of the business term library endpoints, carrying a success flag and a message.
 * Jackson serializes the private fields through @JsonProperty, and @XmlRootElement marks the class
 * as a JAXB root element.
 */
package com.quarilix.rmaserver.server.java.dmp.btl;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NdRmaBtlApiResponseV1 {

    @JsonProperty
    private boolean status;

    @JsonProperty
    private String message;

    /**
     * No-argument constructor required by JAXB and used by Jackson when binding; both fields then
     * keep their defaults, false and null.
     */
    public NdRmaBtlApiResponseV1() {

    }
    
    public NdRmaBtlApiResponseV1(boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
