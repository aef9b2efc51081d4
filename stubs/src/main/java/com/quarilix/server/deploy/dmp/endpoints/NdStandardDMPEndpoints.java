/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints, which is not available to this build.
 * Plain stand-in: the component's descriptor is the platform's component file, DMP-INF/component.json of its home (DMP_HOME).
 */
package com.quarilix.server.deploy.dmp.endpoints;

import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.File;

public class NdStandardDMPEndpoints {
    public static final File _COMPONENT_JSON_FILE = new File(NdDMPUtil.getDMPDirectory(), "component.json");
    public static final File MULTI_PROJECT_UI_CONTRIBUTIONS_FILE = new File(NdDMPUtil.getDmpDirectoryPath(), "DMP-INF/multiProjectUIContributions.json");

    public static ComponentDescriptor buildComponentDescriptor() {
        return ComponentDescriptor.load(_COMPONENT_JSON_FILE.getPath());
    }

    public NdStandardDMPEndpoints() {
    }

    public NdStandardDMPEndpoints(javax.ws.rs.core.Application application) {
        this.component = com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil.getActualApplication(application);
    }

    /** The servlet context Jersey injects. */
    @javax.ws.rs.core.Context
    protected javax.servlet.ServletContext context;

    private javax.ws.rs.core.Application component;

    /** The application (platform component) these endpoints belong to. */
    protected javax.ws.rs.core.Application getComponent() {
        return component;
    }

    /** A logger the subclass adds; messages also go to the servlet context log. */
    protected com.quarilix.util.logging.NdLogger getSupplementatlLogger() {
        return null;
    }

    protected void log(String message) {
        if (context != null) {
            context.log(message);
        }
        com.quarilix.util.logging.NdLogger logger = getSupplementatlLogger();
        if (logger != null) {
            logger.info(message);
        }
    }

    protected void log(String message, Throwable exception) {
        if (context != null) {
            context.log(message, exception);
        }
        com.quarilix.util.logging.NdLogger logger = getSupplementatlLogger();
        if (logger != null) {
            logger.log(com.quarilix.util.logging.NdLogLevel.SEVERE, message, exception);
        }
    }

    private final com.quarilix.web.NdHttpLoggingContext loggingContext = new com.quarilix.web.NdHttpLoggingContext() {
        @Override
        public void log(String message) {
            NdStandardDMPEndpoints.this.log(message);
        }

        @Override
        public void log(String message, Throwable exception) {
            NdStandardDMPEndpoints.this.log(message, exception);
        }
    };

    protected com.quarilix.web.NdHttpLoggingContext getLoggingContext() {
        return loggingContext;
    }
}
