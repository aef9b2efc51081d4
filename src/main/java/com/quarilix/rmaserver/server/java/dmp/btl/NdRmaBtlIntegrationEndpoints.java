/*
 * Serves three REST operations on a business term library, addressed by a name path parameter: GET
 * reports whether the library is synchronized, POST synchronizes it, and DELETE removes its
 * resources. Each handler first checks the Accept header against the vendor media type, then the
 * server-wide integration switch, then opens a session and requires it to be DaaS-enabled before
 * calling NdBTLSupport. Every outcome is reduced to a status plus either a response object or an
 * APIError, and buildResponse turns these into the Response. The name is only logged and is never
 * passed to NdBTLSupport.
 */
package com.quarilix.rmaserver.server.java.dmp.btl;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;

/**
 * REST API end-point for BTL functionality.
 *
 */
@Path("/blaze/dm/business-term-libraries")
public class NdRmaBtlIntegrationEndpoints extends NdRmaEndpointsBase {

    /**
     * Static, so all instances share it; getSupplementatlLogger hands it to the base class.
     */
    private static final Logger logger2 = NdDMPUtil.getLogger(NdRmaBtlIntegrationEndpoints.class);

    /**
     * These key fields are resource keys resolved through NdStrings.lookupString on each request;
     * the looked-up text, not the key, goes into the response message.
     */
    private final String autoSyncNotApplicableKey = "BtlAutoSyncNotApplicable";

    private final String autoSyncCompletedKey = "BtlAutoSyncCompleted";

    private final String autoSyncApplicableKey = "BtlAutoSyncApplicable";

    private final String autoDeleteNotApplicableKey = "BtlAutoDeleteNotApplicable";

    private final String notApplicableNotDmKey = "BtlNotApplicableNotDM";
    
    private final String jarNotPresentKey = "BtlJarNotPresent";

    private final String unsupportedAcceptHeaderKey = "BtlUnSupportedAcceptHeader";

    /**
     * Supplies the session that each handler opens inside its try block.
     */
    protected final NdRmaRESTSupport _restSupport = new NdRmaRESTSupport();

    /**
     * Used for three jobs: the Accept header check, the 406 response, and building APIError
     * objects.
     */
    protected final NdRestUtil _rmaRestUtil = new NdRestUtil();

    /**
     * The same code is sent on both 500 errors and 406 responses, so clients cannot tell the two
     * apart by code alone.
     */
    private static String internalErrorCode = "DM-BTL-Internal-Server-Error";

    /**
     * Injected by JAX-RS and passed to getRmaSessionWithProject on every request.
     */
    @Context
    protected ServletContext context;

    /**
     * JAX-RS injects the Application, and the constructor hands it straight to the base class.
     */
    public NdRmaBtlIntegrationEndpoints(@Context Application application) {
        super(application);
    }

    @Override
    protected Logger getSupplementatlLogger() {
        return logger2;
    }

    /**
     * Gets the BTL synchronized status.
     */
    @GET
    @Path("{name}")
    @Produces("application/vnd.com.fico.blaze.v1_0+json")
    @Operation(summary = "Gets the '" + NdBTLConstants.DEFAULT_BTL + "' artifact integration status in DecisionModeler", description = "")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Status of '" + NdBTLConstants.DEFAULT_BTL + "' artifact integration" + " in DecisionModeler", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = NdRmaBtlApiResponseV1.class))),
            @ApiResponse(responseCode = "405", description = "Operation not applicable for this component (not in the context of Decision Modeler)"),
            @ApiResponse(responseCode = "406", description = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/vnd.com.fico.blaze.v1_0+json"),
            @ApiResponse(responseCode = "500", description = "server error", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class)))

    })
    @Tag(name = "btl")
    public Response isBTLSynchronizedV1(@Context HttpServletRequest req, @Context HttpServletResponse resp, @Context UriInfo uinfo, @PathParam("name") String libName) {
        // By the end, exactly one of respObj and apiError is set; buildResponse chooses which one
        // becomes the body based on status.
        APIError apiError = null;
        NdRmaBtlApiResponseV1 respObj = null;
        // Starts as 200 and changes only to 405 (non-DaaS session) or 500 (exception).
        Status status = Status.OK;
        log("start REST API isBTLSynchronizedV1 for library:..." + libName);
        long startTime = System.currentTimeMillis();
        Response response = null;
        // Check for valid Accept header before processing the request
        if (_rmaRestUtil.hasValidAcceptHeader(req, "application/vnd.com.fico.blaze.v1_0+json")) {
            // With integration disabled, the call still returns 200, with status false and the
            // not-applicable message, rather than an error code.
            if (NdDMPUtil.isBtmIntegrationEnabled()) {
                log("Inside isBTLSynchronizedV1 method when isBTMIntegrationEnabled is true and Accept header is valid.");
                try {
                    // The session is opened inside the try block, so a failure to get it becomes a
                    // 500 carrying the exception message.
                    NdRmaSession session = _restSupport.getRmaSessionWithProject(context, req, resp, false, null, null, null, false);
                    boolean testResult = session.getSessionProperties().isDaaSEnabled();
                    // A session without DaaS gets 405, but still with an NdRmaBtlApiResponseV1
                    // body, because buildResponse treats 405 like 200.
                    if(testResult) {
                        NdBTLSupport btlSupport = new NdBTLSupport(session);
                        boolean result = btlSupport.isSynchronized();
                        log("btlSupport.isSynchronized()..result:::" + result);
                        // Both outcomes are 200; only the flag and message differ. For example,
                        // false yields the auto-sync-applicable text, meaning a sync is still
                        // possible.
                        if (result)
                            respObj = newApiResponse(result, NdStrings.lookupString(autoSyncCompletedKey));
                        else
                            respObj = newApiResponse(result, NdStrings.lookupString(autoSyncApplicableKey));
                    } else {
                        log("btlSupport.isSynchronized() could not be called as the session is not DM:::");
                        status = Status.METHOD_NOT_ALLOWED;
                        respObj = newApiResponse(false, NdStrings.lookupString(notApplicableNotDmKey));
                    }
                } catch (Exception e) {
                    // The exception message becomes the APIError message, and it may be null for
                    // exceptions that carry no message.
                    log("Inside Exception in isBTLSynchronizedV1:::" + e.getMessage(),e);
                    status = Status.INTERNAL_SERVER_ERROR;
                    apiError = buildApiError(internalErrorCode, e.getMessage(), null);
                }
            } else {
                log("Inside isBTLSynchronizedV1 is false");
                respObj = newApiResponse(false, NdStrings.lookupString(autoSyncNotApplicableKey));
            }
            // Reached on every branch that passed the header check, including the
            // integration-disabled one.
            response = buildResponse(respObj, status, apiError);
        } else {
            log("Inside isBTLSynchronizedV1 Accept header is not valid.");
            response = _rmaRestUtil.unAcceptableHeaderResponse(internalErrorCode, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        }
        // The elapsed time covers every branch, including the 406 path.
        log("Total time taken in API isBTLSynchronizedV1...:::" + (System.currentTimeMillis() - startTime) + " ms ");
        return response;
    }

    /**
     * Picks the body by status: 200 and 405 carry the NdRmaBtlApiResponseV1, and any other status
     * (only 500 here) carries the APIError. For example, after an exception the status is 500, so
     * the body is apiError, while respObj is still null. Both cases use the vendor media type.
     */
    private Response buildResponse(NdRmaBtlApiResponseV1 respObj, Status status, APIError apiError) {
        Response response;
        if (Status.OK.equals(status) || Status.METHOD_NOT_ALLOWED.equals(status)) {
            response = Response.status(status).type("application/vnd.com.fico.blaze.v1_0+json").entity(respObj).build();
        } else {
            response = Response.status(status).type("application/vnd.com.fico.blaze.v1_0+json").entity(apiError).build();
        }
        return response;
    }
    
    /**
     * Synchronize BTL in DM
     */
    @POST
    @Path("{name}")
    @Produces("application/vnd.com.fico.blaze.v1_0+json")
    public Response synchronizeV1(@Context HttpServletRequest req, @Context HttpServletResponse resp, @Context UriInfo uinfo, @PathParam("name") String libName) {
        // Follows the same flow as isBTLSynchronizedV1; only the operation and the message for a
        // false result differ.
        APIError apiError = null;
        NdRmaBtlApiResponseV1 respObj = null;
        Status status = Status.OK;
        log("start REST API synchronizeV1 for library:..." + libName);
        long startTime = System.currentTimeMillis();
        Response response = null;
        // Check for valid Accept header before processing the request
        if (_rmaRestUtil.hasValidAcceptHeader(req, "application/vnd.com.fico.blaze.v1_0+json")) {
            if (NdDMPUtil.isBtmIntegrationEnabled()) {
                log("Inside synchronizeV1 when isBTMIntegrationEnabled is true and Accept request header is valid.");
                try {
                    NdRmaSession session = _restSupport.getRmaSessionWithProject(context, req, resp, false, null, null, null, false);
                    boolean testResult = session.getSessionProperties().isDaaSEnabled();
                    if(testResult) {
                        NdBTLSupport btlSupport = new NdBTLSupport(session);
                        // Returns false to report that nothing was synchronized, and the message
                        // for that case is the jar-not-present text.
                        boolean result = btlSupport.synchronize();
                        log("btlSupport.synchronize()..result:::" + result);
                        // A false result is still a 200, so clients must read the status field to
                        // detect failure.
                        if (result)
                            respObj = newApiResponse(result, NdStrings.lookupString(autoSyncCompletedKey));
                        else
                            respObj = newApiResponse(result, NdStrings.lookupString(jarNotPresentKey));
                    } else {
                        log("btlSupport.synchronize() could not be called as the session is not DM:::");
                        status = Status.METHOD_NOT_ALLOWED;
                        respObj = newApiResponse(false, NdStrings.lookupString(notApplicableNotDmKey));
                    }
                } catch (Exception e) {
                    log("Inside Exception in synchronizeV1:::" + e.getMessage(),e);
                    status = Status.INTERNAL_SERVER_ERROR;
                    apiError = buildApiError(internalErrorCode, e.getMessage(), null);
                }
            } else {
                // Integration disabled gives 200 with a false flag, the same as the GET endpoint.
                log("Inside synchronizeV1 when isBTMSyncEnabled is false");
                respObj = newApiResponse(false, NdStrings.lookupString(autoSyncNotApplicableKey));
            }
            response = buildResponse(respObj, status, apiError);
        } else {
            log("Inside synchronizeV1 Accept request header is not valid.");
            response = _rmaRestUtil.unAcceptableHeaderResponse(internalErrorCode, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        }
        log("Total time taken in API synchronizeV1...:::" + (System.currentTimeMillis() - startTime) + " ms ");
        return response;
    }

    /**
     * Shared by all three handlers to build the 200 or 405 body.
     */
    private NdRmaBtlApiResponseV1 newApiResponse(boolean result, String message) {
        return new NdRmaBtlApiResponseV1(result, message);
    }

    /**
     * De-Synchronize (delete the BTL resources) BTL in DM
     */
    @DELETE
    @Path("{name}")
    @Produces("application/vnd.com.fico.blaze.v1_0+json")
    public Response deSynchronizeV1(@Context HttpServletRequest req, @Context HttpServletResponse resp, @Context UriInfo uinfo, @PathParam("name") String libName) {
        // Same outline as the other handlers, but the integration check is inverted.
        APIError apiError = null;
        NdRmaBtlApiResponseV1 respObj = null;
        Status status = Status.OK;
        log("start REST API deSynchronizeV1 for library:..." + libName);
        long startTime = System.currentTimeMillis();
        Response response = null;
        // Check for valid Accept header before processing the request
        if (_rmaRestUtil.hasValidAcceptHeader(req, "application/vnd.com.fico.blaze.v1_0+json")) {
            // When integration is enabled, deletion is refused with 200, a false flag and the
            // auto-delete-not-applicable message; no session is opened.
            if (NdDMPUtil.isBtmIntegrationEnabled()) {
                log("Inside deSynchronizeV1 when isBTMSyncEnabled is true. Hence DELETE operation not applicable.");
                respObj = newApiResponse(false, NdStrings.lookupString(autoDeleteNotApplicableKey));
            } else {
                // The session and deletion run only when integration is disabled.
                try {
                    NdRmaSession session = _restSupport.getRmaSessionWithProject(context, req, resp, false, null, null, null, false);
                    boolean testResult = session.getSessionProperties().isDaaSEnabled();
                    if(testResult) {
                        NdBTLSupport btlSupport = new NdBTLSupport(session);
                        // deleteBTLResources returns nothing, so success means no exception was
                        // thrown. The reply then reuses the auto-sync-completed message with a
                        // true flag.
                        btlSupport.deleteBTLResources();
                        log("btlSupport.deleteBTLResources() is successful");
                        respObj = newApiResponse(true, NdStrings.lookupString(autoSyncCompletedKey));
                    } else {
                        log("btlSupport.deleteBTLResources() could not be called as the session is not DM:::");
                        status = Status.METHOD_NOT_ALLOWED;
                        respObj = newApiResponse(false, NdStrings.lookupString(notApplicableNotDmKey));
                    }
                } catch (Exception e) {
                    log("Inside Exception in deSynchronizeV1:::" + e.getMessage(),e);
                    status = Status.INTERNAL_SERVER_ERROR;
                    apiError = buildApiError(internalErrorCode, e.getMessage(), null);
                }
            }
            // As in the other handlers, a 500 here leaves respObj null and sends apiError as the
            // body.
            response = buildResponse(respObj, status, apiError);
        } else {
            log("Inside deSynchronizeV1 Accept request header is not valid.");
            response = _rmaRestUtil.unAcceptableHeaderResponse(internalErrorCode, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        }
        log("Total time taken in API deSynchronizeV1...:::" + (System.currentTimeMillis() - startTime) + " ms ");
        return response;
    }
    
    /**
     * All callers pass null for ref, so the APIError never carries a reference.
     */
    private APIError buildApiError(String errorCode, String errorMessage, String ref) {
        return _rmaRestUtil.getApiErrorObj(errorCode, errorMessage, ref);
    }

}
