/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil, which is not available to this build.
 * A working replacement handing on to Jersey: unwraps the JAX-RS application.
 */
package com.quarilix.server.deploy.webservice.java.rest;

import javax.ws.rs.core.Application;

import org.glassfish.jersey.server.ResourceConfig;

public class NdRESTUtil {

    /** The application the container wraps (Jersey's ResourceConfig wraps the configured one). */
    public static Application getActualApplication(Application application) {
        Application current = application;
        while (current instanceof ResourceConfig && ((ResourceConfig) current).getApplication() != null
            && ((ResourceConfig) current).getApplication() != current) {
            current = ((ResourceConfig) current).getApplication();
        }
        return current;
    }
}
