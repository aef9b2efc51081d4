/*
 * Stand-in for the platform SDK type com.fico.dmp.component.descriptor.WSEndpointDescriptor, which is not available to this build.
 * Plain stand-in: a web service endpoint element (type "ws").
 */
package com.fico.dmp.component.descriptor;

public class WSEndpointDescriptor extends EndpointDescriptor {
    public static final String TYPE = "ws";

    public WSEndpointDescriptor() { setType(TYPE); }
}
