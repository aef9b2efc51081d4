/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.RESTEndpointDescriptor, which is not available to this build.
 * Plain stand-in: a REST endpoint element (type "rest").
 */
package com.fico.dmp.component.descriptor;

public class RESTEndpointDescriptor extends EndpointDescriptor {
    public static final String TYPE = "rest";

    public RESTEndpointDescriptor() { setType(TYPE); }
}
