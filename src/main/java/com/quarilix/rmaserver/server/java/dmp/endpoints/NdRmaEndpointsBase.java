/*
 * Abstract base for the JAX-RS endpoint classes of a DMP component. Class loading runs the runtime
 * initializer, sets the hosting mode from the DMP context when one exists, and creates the shared
 * logger. Each instance takes its component from the injected Application. It offers loading and
 * saving of the component descriptor, a per-instance cached advisor configuration and project
 * path, and JSON error responses. Messages are logged to the injected ServletContext and also to
 * either a subclass-supplied logger or the static logger.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.objects.dmp.NdDMPCommonUtil;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.server.deploy.dmp.NdAbstractDMPComponent;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdHostingMode;
import com.quarilix.util.NdRuntimeInitializer;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.web.NdHttpLoggingContext;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.functions.descriptor.ErrorResponse;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

public abstract class NdRmaEndpointsBase {
    
    static {
        NdRuntimeInitializer.initialize();
        if (NdDMPCommonUtil.isRunningInDMP()) {
            NdDMPContext context = NdDMPUtil.findContext(false);
            if (context != null) {
                NdHostingMode.setHostedOnFAC(context.isHostedOnFAC());
            }
        }
        
        logger = NdLog4JConsoleFactory.getLogger(NdRmaEndpointsBase.class.getName());
    }
    
    protected NdRmaEndpointsBase(@Context Application application) {
        // Unwraps the JAX-RS Application to the actual application object and casts it to the
        // component; a different application type throws ClassCastException.
        this.component=(NdAbstractDMPComponent)(Object)NdRESTUtil.getActualApplication(application);
    }
    
    protected final NdAbstractDMPComponent getComponent() {
        return this.component;
    }
    
    /**
     * Reads the descriptor from the component directory on every call, with no caching.
     */
    protected ComponentDescriptor getComponentDescriptor() {
        return NdRmaRESTSupport.loadComponentDescriptor(NdDMPUtil.getComponentDirectory().getPath());
    }
    
    protected void saveComponentDescriptor(ComponentDescriptor descriptor)throws IOException{
        NdRmaRESTSupport.saveComponentDescriptor(descriptor, NdDMPUtil.getComponentDirectory().getPath());
        

    }
    
    /**
     * Loads the advisor configuration from the component directory on first use, then reuses the
     * copy stored in this instance.
     */
    protected NdRmaRESTSupport.NdAdvisorDMPComponentConfig getAdvisorComponentConfig() throws IOException {
        NdRmaRESTSupport.NdAdvisorDMPComponentConfig advisorConfig = this.advisorConfig;
        if (advisorConfig == null) {
            advisorConfig = NdRmaRESTSupport.findAdvisorConfig(NdDMPUtil.getComponentDirectory().getPath());
            this.advisorConfig = advisorConfig;
        }
        
        return advisorConfig;
    }
    
    protected String getProjectPath() throws IOException {
        NdRmaRESTSupport.NdAdvisorDMPComponentConfig advisorConfig = getAdvisorComponentConfig();
        // Falls back to "/Decision Executor" when the configuration has no project path.
        return (advisorConfig.projectPath==null) ? ("/Decision Executor") : (advisorConfig.projectPath);
    }

    protected static String getExceptionMessage(Throwable throwable) {
        // A LoggedException's own message is returned directly; any other throwable's message is
        // built through NdWrappedExceptionSupport.
        if (throwable instanceof NdUploadRulesSupport.LoggedException) {
            return throwable.getMessage();
        } else {
            return NdWrappedExceptionSupport.getMessage(throwable);
        }
    }
    
    /**
     * Builds a response with the given status and an ErrorResponse entity of type
     * application/json.
     */
    protected static Response createErrorResponse(Response.Status status, String message) {
        return Response
                .status(status)
                .type("application/json")
                .entity(new ErrorResponse(message))
                .build();
    }

    public static Response createErrorResponse(Throwable throwable, Response.Status status) {
        return createErrorResponse(status, getExceptionMessage(throwable));
    }
    
    /**
     * Logs the throwable, unless it is a request validation exception, and then returns the error
     * response.
     */
    public Response handleThrowable(Throwable throwable, Response.Status status) {
        logThrowable(throwable);
        return createErrorResponse(throwable, status);
    }
    
    protected Response handleThrowable(NdUploadRulesSupport.LoggedException loggedException, Response.Status status) {
        String message = getExceptionMessage(loggedException);
        if (!(loggedException instanceof NdUploadRulesSupport.LoggedException)) {
            log(message, loggedException);
        }
        
        return createErrorResponse(status, message);
    }
    
    /**
     * Returns null by default, so log falls back to the static logger; a subclass can return its
     * own logger instead.
     */
    protected Logger getSupplementatlLogger() {
        return null;
    }
    
    /**
     * Writes to the injected ServletContext first, so it needs that injection to have happened
     * before any call.
     */
    protected void log(String message) {
        context.log(message);
        Logger logger = getSupplementatlLogger();
        if (logger != null) {
            logger.info(message);
        } else {
            NdRmaEndpointsBase.logger.log(NdLogLevel.INFO, message);
        }
    }
    
    protected void log(String message, Throwable exception) {
        context.log(message, exception);
        Logger logger = getSupplementatlLogger();
        if (logger != null) {
            logger.error(message, exception);
        } else {
            NdRmaEndpointsBase.logger.log(NdLogLevel.SEVERE, message, exception);
        }
    }
    
    protected NdHttpLoggingContext getLoggingContext() {
        return loggingContext;
    }
    
    private void logThrowable(Throwable throwable) {
        if (!(throwable instanceof NdDecisionModelerRequestValidationException)) {
            log(NdWrappedExceptionSupport.getMessage(throwable), throwable);
        }
    }
    
	/**
	 * A separate REST support helper is created for each endpoint instance.
	 */
	protected final NdRmaRESTSupport restSupport=new NdRmaRESTSupport();
    
	@javax.ws.rs.core.Context
	protected ServletContext context;

	private final static NdLogger logger;
	private final NdAbstractDMPComponent component;
	/**
	 * Adapter passed to code that takes an NdHttpLoggingContext; it routes both log calls to this
	 * instance's log methods.
	 */
	private final NdHttpLoggingContext loggingContext = new NdHttpLoggingContext() {
		
		@Override
		public void log(String message, Throwable exception) {
			NdRmaEndpointsBase.this.log(message, exception);
		}
		
		@Override
		public void log(String message) {
			NdRmaEndpointsBase.this.log(message);
		}
		
	};
	private NdRmaRESTSupport.NdAdvisorDMPComponentConfig advisorConfig;

}
