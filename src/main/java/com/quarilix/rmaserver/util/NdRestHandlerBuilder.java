package com.quarilix.rmaserver.util;

import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;

/**
 * Programmatic approach to constructing an HTTP response from REST endpoints. This class neatly wraps the repetitive tasks required to prepare responses.
 * 
 * This class can be summarized as a kind of two-stage pipeline going from a {@link HttpServletRequest} to {@link HttpServletResponse}.
 * 
 * In the first stage, we validate the request and perform the work on which the response will be based.
 * 
 * In the second stage, we process the work performed in the first stage into an HTTP response.
 * 
 * This procedure is triggered by methods annotated by {@link GET}, {@link POST}, or similar, with a {@link Path} annotation that signals that this function handles a specific
 * endpoint.
 * 
 * Example of using this builder for the endpoint <i>checkGlobalRestPremise</i>:
 * 
 * <pre>
 * &#064;GET
 * &#064;Path("checkGlobalRestPremise")
 * &#064;Produces(MediaType.APPLICATION_JSON)
 * public Response checkGlobalRestPremise(&#064;Context HttpServletRequest request) {
 * 	return new NdRestHandlerBuilder(request, this.getClass(), servletContext)
 * 				.logTimeElapsed(true)
 * 				.build(() -> {
 * 						return doCheckGlobalRestPremise(request);
 * 					 });
 * }
 * 
 * private Response doCheckGlobalRestPremise(HttpServletRequest request) {
 * 	return NdRestHandlerBuilder.ResponseWrapper.of(new GlobalRestPremiseResponse(true), Status.OK);
 * }
 * </pre>
 * 
 * The <code>doCheckGlobalRestPremise</code> method can have any name, and technically could do anything that needs to be done to build the response based on the request. In this
 * example, it creates a {@link GlobalRestPremiseResponse} object which is used as the response payload.
 * 
 */
public class NdRestHandlerBuilder {
    /**
     * Value object for a mediaType and fallback type pair.
     */
    private class AcceptedType {
        /**
         * Carries a media type and the fallback type passed with it to the Accept-header check.
         */
        public final String mediaType;
        public final String fallbackType;

        public AcceptedType(String mediaType, String fallbackType) {
            this.mediaType = mediaType;
            this.fallbackType = fallbackType;
        }
    }

    /**
     * Container class for building response payloads.
     */
    public static final class ResponseWrapper {
        /**
         * @see #of(Object, Status)
         */
        public static <T> Response of(T response) {
            return of(response, Response.Status.OK);
        }

        /**
         * @param response
         *            the object to place in the payload
         * @param status
         *            the response status code
         * @return an HTTP response for the given object with the given status and no other headers
         */
        public static <T> Response of(T response, Response.Status status) {
            return Response.status(status).entity(response).build();
        }
    }

    private boolean logTimeEnabled = false;
    private boolean releaseSessionEnabled = false;
    private NdRestUtil restUtil = new NdRestUtil();
    private List<AcceptedType> acceptedTypes = new ArrayList<>();
    private HttpServletRequest request;
    private Class<?> resourceClass;
    private ServletContext servletContext;

    private Logger supplementalLogger = null;
    private NdLogger logger;

    private String errorCodeOverride;

    /**
     * @param request
     *            the request to which to respond
     * @param resourceClass
     *            the class in which the builder was instantiated
     * @param servletContext
     *            the servlet context for the servlet which received the request
     */
    public NdRestHandlerBuilder(HttpServletRequest request, Class<?> resourceClass, ServletContext servletContext) {
        this.request = request;
        this.resourceClass = resourceClass;
        this.servletContext = servletContext;
        this.logger = NdLog4JConsoleFactory.getLogger(this.resourceClass.getName());
        // Every builder starts with this type, so clearAcceptedTypes is needed to accept only
        // other types.
        addAcceptedType("application/vnd.com.fico.blaze.internal.v1_0+json", "application/json");
    }

    /**
     * Clears any previously-set accepted mediaTypes.
     */
    public NdRestHandlerBuilder clearAcceptedTypes() {
        this.acceptedTypes.clear();
        return this;
    }

    /**
     * Adds another mediaType variant to the list of accepted types for the response.
     * 
     * The constructor adds the type "application/vnd.com.fico.blaze.internal.v1_0+json" by default, with fallback type "application/json".
     * 
     * @param mediaType
     *            a mediaType as a String
     * @param fallbackType
     *            a fallback mediaType
     */
    public NdRestHandlerBuilder addAcceptedType(String mediaType, String fallbackType) {
        this.acceptedTypes.add(new AcceptedType(mediaType, fallbackType));
        return this;
    }

    /**
     * Enables logging time elapsed for this handler.
     * 
     * @param enabled
     *            true to enable time logging, false to disable
     */
    public NdRestHandlerBuilder logTimeElapsed(boolean enabled) {
        this.logTimeEnabled = enabled;
        return this;
    }

    /**
     * If set, {@link NdRmaRESTSupport#invalidateTempSession(HttpServletRequest)} is called in the 'finally' block of {@link #build} when DMP is enabled.
     * 
     * @param enabled
     *            true to invalidate the temporary session, false to disable
     */
    public NdRestHandlerBuilder releaseSession(boolean enabled) {
        this.releaseSessionEnabled = enabled;
        return this;
    }

    /**
     * Set a supplemental logger for recording logging.
     * 
     * By default, messages are logged to the default rma logger. When a supplemental logger is set, it is used instead.
     * 
     * @param logger
     *            the logger for delegation
     */
    public NdRestHandlerBuilder supplementalLogger(Logger logger) {
        this.supplementalLogger = logger;
        return this;
    }

    /**
     * Override the value that may be reported by the error handler with a custom error code.
     * 
     * There is a built-in default fallback that is only used if the client does not provide a custom ID.
     * 
     * @param customErrorCode
     *            a custom error code to use when constructing APIErrors
     */
    public NdRestHandlerBuilder errorCode(String customErrorCode) {
        this.errorCodeOverride = customErrorCode;
        return this;
    }

    /**
     * Build an HTTP Response for the given request, using the handler function specified in this parameter, if the request has a valid accept header.
     * 
     * If the accept header is not valid, a {@link Status#NOT_ACCEPTABLE} response is returned. If the handler returns null, a {@link Status#NOT_FOUND} response is returned.
     * A {@link ForbiddenException} thrown by the handler gives a {@link Status#FORBIDDEN} response; any other exception gives a {@link Status#INTERNAL_SERVER_ERROR} response.
     * Errors are logged.
     * 
     * @param handlerFunction
     *            - the handler function, which transforms the request into a Response
     * @return a response based on the given request
     */
    public <E extends Throwable> Response build(NdFunctionalUtils.ThrowingSupplier<Response, E> handlerFunction) {
        Response response = null;
        
        // Computed before the handler runs; with no accepted types at all, any Accept header
        // passes.
        boolean hasValidAcceptHeader = hasValidAcceptHeader();
        
        String requestURL = request.getRequestURL().toString();
        
        long start = System.currentTimeMillis();
        try {
            if (hasValidAcceptHeader) {
                // Runs only after the Accept header check passes; a null result becomes a
                // NOT_FOUND error response.
                response = handlerFunction.get();
                if (response == null) {
                    logInfo("Resource not found for request with URL " + requestURL + ".");
                    // Despite the method name, the status sent here is NOT_FOUND.
                    response = restUtil.unAcceptableHeaderResponse(resolveErrorCode(), Response.Status.NOT_FOUND, MediaType.APPLICATION_JSON);
                }
            } else {
                logInfo("The Accept header for request with URL " + requestURL + " is not valid.");
                response = restUtil.unAcceptableHeaderResponse(resolveErrorCode(), Response.Status.NOT_ACCEPTABLE, MediaType.APPLICATION_JSON);
            }
        } catch (ForbiddenException e) {
            logError("Forbidden access when URL " + requestURL + " was requested: " + e.getMessage() + ".", e);
            APIError apiError = restUtil.getApiErrorObj(resolveErrorCode(), e.getMessage(), null);
            // Returning from the catch still runs the finally block, so the timing is logged and
            // the session released on errors too.
            return Response.status(Status.FORBIDDEN).entity(apiError).build();
        } catch (Throwable e) {
            // In case of E is an Exception.
            logError("A server error occurred when URL " + requestURL + " was requested: " + e.getMessage() + ".", e);
            APIError apiError = restUtil.getApiErrorObj(resolveErrorCode(), e.getMessage(), null);
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity(apiError).build();
        } finally {
            if (logTimeEnabled) {
                long end = System.currentTimeMillis();
                // Wall-clock milliseconds from just before the handler runs, including its error
                // handling.
                long timeElapsed = (end - start);
                logInfo(request.getMethod() + " '" + requestURL + "' took: " + timeElapsed + " ms.");
            }
            if (releaseSessionEnabled && NdDMPUtil.isDmpEnabled()) {
                // Runs after every outcome, but only when both the option and DMP are on.
                new NdRmaRESTSupport().invalidateTempSession(request);
            }
        }

        return response;
    }

    /**
     * Determine whether the request has an accept header that can accommodate the build response.
     * 
     * @return true if the request has a valid accept header for any of the responses that this builder builds, otherwise false.
     */
    private boolean hasValidAcceptHeader() {
        // Starts true only when the list is empty; otherwise at least one type must match, and
        // later checks are skipped once one does.
        boolean hasValidAcceptHeader = acceptedTypes.isEmpty();
        for (AcceptedType acceptedType : acceptedTypes) {
            hasValidAcceptHeader = hasValidAcceptHeader || restUtil.hasValidAcceptHeader(request, acceptedType.mediaType, acceptedType.fallbackType);
        }
        return hasValidAcceptHeader;
    }

    /**
     * Record an info-level message to any of the available loggers.
     * 
     * @param message
     *            the message to log
     */
    private void logInfo(String message) {
        // Always written to the servlet log, plus either the supplemental logger or the class
        // logger, never both.
        servletContext.log(message);
        if (supplementalLogger != null) {
            supplementalLogger.info(message);
        } else {
            logger.log(NdLogLevel.INFO, message);
        }
    }

    /**
     * Record an error-level message to any of the available loggers.
     * 
     * @param message
     *            the message to log
     * @param e
     *            the associated error
     */
    private void logError(String message, Throwable e) {
        servletContext.log(message, e);
        if (supplementalLogger != null) {
            supplementalLogger.error(message, e);
        } else {
            logger.log(NdLogLevel.SEVERE, message, e);
        }
    }

    /**
     * Determine if the user has set a custom error code, and return it if it is set. Otherwise, provides the default error code.
     */
    private String resolveErrorCode() {
        // The override, when set, replaces the default code built from the resource class name.
        return errorCodeOverride == null ? defaultErrorCode() : errorCodeOverride;
    }

    /**
     * Construct an error code for use by API errors.
     * 
     * This function is called only if the user does not wish to set a custom error code.
     */
    private String defaultErrorCode() {
        return buildErrorCodeFor(this.resourceClass);
    }

    public static String buildErrorCodeFor(Class<?> resourceClass) {
        // Puts a hyphen between a lowercase letter and the run of capitals after it; for example
        // "NdRestHandlerBuilder" becomes "Nd-Rest-Handler-Builder", giving
        // "Nd-Rest-Handler-Builder-Internal-Server-Error".
        String classNameNoSnake = resourceClass.getSimpleName().replaceAll("([a-z])([A-Z]+)", "$1-$2");
        return String.format("%s-Internal-Server-Error", classNameNoSnake);
    }
}
