/*
 * Exposes two REST operations under the security-overrides path. POST appends an uploaded policy
 * to the current security policy, and DELETE resets the policy to its baseline. Each request
 * creates a new NdSecurityPolicyUpdater and checks access first, returning 403 when access is
 * refused. Otherwise it hands off to upgradePolicy or restorePolicy, which return either a message
 * entity or an APIError entity, both with the vendor JSON media type. Any Throwable becomes a 500
 * carrying the exception's message. Upgrades, failed upgrades and restores that change something
 * are logged on the security event logger.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdSecurityPolicyUpdater;
import com.quarilix.util.APIError;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("/blaze/dm/security-overrides")
public class NdRmaSecurityOverrideEndpoints extends NdRmaEndpointsBase {

    public static final String FILE_UPLOAD_PARAM = "uploadFile";

    /**
     * Error codes placed in APIError bodies; errorCodeFor picks one per HTTP status.
     */
    private static String internalErrorCode = "Security-Override-Internal-Server-Error";

    private static String badRequestCode = "Security-Override-Bad-Request";

    private static String forbiddenCode = "Security-Override-Forbidden";

    /**
     * Builds the APIError entities returned by buildErrorResponse.
     */
    protected final NdRestUtil _rmaRestUtil = new NdRestUtil();

    /**
     * Jersey injects the Application, which is passed to the base class.
     */
    protected NdRmaSecurityOverrideEndpoints(@Context Application application) {
        super(application);
    }

    /**
     * Only 400 and 403 get their own codes; every other status keeps the internal-error code. For
     * example, NOT_FOUND would yield Security-Override-Internal-Server-Error.
     */
    private String errorCodeFor(Status status) {
        String errorCode = internalErrorCode;
        if (Status.BAD_REQUEST.equals(status)) {
            errorCode = badRequestCode;
        } else if (Status.FORBIDDEN.equals(status)) {
            errorCode = forbiddenCode;
        } else if (Status.INTERNAL_SERVER_ERROR.equals(status)) {
            errorCode = internalErrorCode;
        }
        return errorCode;
    }

    private Response buildMessageResponse(Status status, String message) {
        // CHECKSTYLE:OFF
        NdRmaSecurityOverrideApiResponseV1 responseEntity = new NdRmaSecurityOverrideApiResponseV1(
                message);
        // Success bodies use the same media type as errors, matching the @Produces value of both
        // endpoints.
        return Response.status(status)
                .type("application/vnd.com.fico.blaze.v1_0+json").entity(responseEntity)
                .build();
        // CHECKSTYLE:ON
    }

    private Response buildErrorResponse(Status status, String message) {
        // CHECKSTYLE:OFF
        String errCode = errorCodeFor(status);
        // The error code comes from the status, and the message is passed through unchanged.
        APIError errorObj = _rmaRestUtil.getApiErrorObj(errCode, message, null);
        return Response.status(status).type("application/vnd.com.fico.blaze.v1_0+json")
                .entity(errorObj).build();
        // CHECKSTYLE:ON
    }

    /**
     * Validates the given policy and appends it to the current security policy.
     */
    private Response upgradePolicy(NdSecurityPolicyUpdater updator, String policy) throws IOException {
        
        // CHECKSTYLE:OFF
        if (!updator.validatePolicy(policy)) {
            
            // Validation comes first, so for an invalid file updatePolicy is never called and the
            // caller gets 400.
            return buildErrorResponse(Status.BAD_REQUEST,
                    NdStrings.getString("InvalidPolicyFile"));
        }

        // A false result from updatePolicy is reported as 400 rather than 500; only thrown
        // exceptions reach the 500 path in the caller.
        if (updator.updatePolicy(policy)) {
            logSecurityMessage("Upgraded security");

            return buildMessageResponse(Status.OK,
                    NdStrings.getString("SecurityPolicyUpgraded"));
        } else {
            logSecurityMessage("Error upgrading security");
            return buildErrorResponse(Status.BAD_REQUEST,
                    NdStrings.getString("ErrorUpdatingSecurityPolicy"));
        }
        // CHECKSTYLE:ON
    }

    /**
     * Restores the security policy to the baseline.
     */
    private Response restorePolicy(NdSecurityPolicyUpdater updator) throws IOException {
        // CHECKSTYLE:OFF
        if (updator.resetPolicy()) {
            logSecurityMessage("Restore security");
            return buildMessageResponse(Status.OK,
                    NdStrings.getString("SecurityPolicyRestored"));
        } else {
            // A false reset is not an error: the caller still gets 200 with a no-changes message,
            // and nothing is logged.
            return buildMessageResponse(Status.OK,NdStrings.getString("NoChangesToResore"));
        }

        // CHECKSTYLE:ON
    }

    /**
     * Writes at info level to the named security event logger.
     */
    protected void logSecurityMessage(String msg) {
       NdLog4JConsoleFactory.getLogger("blaze.security.event").info(msg);
    }

    /**
     * Binding the multipart form parts relies on MultiPartFeature, which RmaBlazeRestApiConfig
     * registers.
     */
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces("application/vnd.com.fico.blaze.v1_0+json")
    @Operation(summary = "Upgrades the security policy", description = "Upgrade the security policy by appending the provided policy to the current policy")
    @ApiResponses({
            // The documented 400 covers both an invalid policy and a failed update.
            @ApiResponse(responseCode = "200", description = "Upgrade the security policy", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = NdRmaSecurityOverrideApiResponseV1.class))),
            @ApiResponse(responseCode = "400", description = "Bad Request", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "403", description = "Forbidden", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))) })
    @Tag(name = "securityOverride")
    public Response upgradeSecurity(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response, @Context UriInfo info,
            @FormDataParam(FILE_UPLOAD_PARAM) InputStream uploadFileStream,
            @FormDataParam(FILE_UPLOAD_PARAM) FormDataContentDisposition info2) {

        NdSecurityPolicyUpdater updator = new NdSecurityPolicyUpdater();

        // A forbidden request gets 403 before the upload is read or validated.
        if (!updator.isAccessAllowed()) {
            return buildErrorResponse(Status.FORBIDDEN, NdStrings.getString("ActionNotAllowed"));
        }

        try {
            // The whole stream is read into memory and decoded with the platform default charset,
            // as new String(byte[]) does.
            return upgradePolicy(updator,new String(NdIOUtil.readAllBytes(uploadFileStream)));
        } catch (Throwable e) {
            // Catching Throwable turns any failure, including runtime errors from the updater,
            // into 500; the message may be null.
            return buildErrorResponse(Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

    }

    @DELETE
    @Produces("application/vnd.com.fico.blaze.v1_0+json")
    @Operation(summary = "Deletes the appended security policies due to upgrades", description = "Delete appended security upgrades and restore the security policy to the baseline")
    @ApiResponses({
            // No 400 is documented, because restorePolicy answers 200 whether or not anything
            // changed.
            @ApiResponse(responseCode = "200", description = "Delete appended security upgrades", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = NdRmaSecurityOverrideApiResponseV1.class))),
            @ApiResponse(responseCode = "403", description = "Forbidden", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))) })
    @Tag(name = "securityOverride")
    public Response restoreSecurity(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response, @Context UriInfo info) {

        NdSecurityPolicyUpdater updator = new NdSecurityPolicyUpdater();

        // The same access check as the upgrade comes before any reset attempt.
        if (!updator.isAccessAllowed()) {
            return buildErrorResponse(Status.FORBIDDEN, NdStrings.getString("ActionNotAllowed"));
        }

        try {
            return restorePolicy(updator);
        } catch (Throwable e) {
            // Any failure during the reset becomes 500 with the exception's message.
            return buildErrorResponse(Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

    }

}
