/*
 * Serves three HTTP routes under blaze/: two GET downloads (workspace and repository) and a POST
 * that imports projects from a multipart upload. Each route first checks the request's Accept
 * header, and the POST also checks Content-Type; a failed check gets an error response with an
 * APIError body and no further work. Both downloads go through buildDownloadResponse. It opens a
 * temporary session with the configured workspace credentials, validates an exporter, and returns
 * a StreamingOutput that writes the export and then ends the session. Failures become 400 for
 * IllegalArgumentException and 500 for anything else. Imports are delegated to
 * NdRmaProjectEndpointsHelper, and every route logs its elapsed time.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.RepositoryZipExporter;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.util.APIError;
import com.quarilix.util.NdRestUtil;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * The class-level "/blaze/" is prefixed to each method path. The log, restSupport, getProjectPath
 * and getAdvisorComponentConfig members used below are inherited, not declared here.
 */
@Path("/blaze/")
public class NdWorkspaceRepositoryEndpoints extends NdRmaEndpointsBase implements NdRmaEndpointConstants {

    /**
     * The servlet context is injected by JAX-RS and passed on to both session lookup and the
     * import helper.
     */
    @Context
    protected ServletContext context;

    /**
     * The injected Application is handed to the base constructor unchanged.
     */
    public NdWorkspaceRepositoryEndpoints(@Context Application app) {
        super(app);
    }

    @GET
    @Path("workspace")
    @Produces("application/octet-stream")
    @Operation(summary = "Downloads Decision Modeler workspace", description = "Decision Modeler workspace download")
    @ApiResponses(value = {@ApiResponse(responseCode = "200", description = "Decision Modeler workspace download", content = @Content(mediaType = "application/octet-stream")),
            @ApiResponse(responseCode = "400", description = "Bad Request", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "406", description = "Not Acceptable", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class)))})

    @Tag(name = "workspace")
    public Response getWorkspace(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        String user = null;
        long startTime = System.currentTimeMillis();
        Response res = null;
        // The download is built only when the Accept header allows application/octet-stream;
        // otherwise the client gets 406 Not Acceptable.
        if (restUtil.hasValidAcceptHeader(request, "application/octet-stream")) {
            // 2 selects the workspace download
            res = buildDownloadResponse(request, response, 2);
        } else {
            log("Inside getWorkspace - Accept header is not valid.");
            res = restUtil.unAcceptableHeaderResponse(workspaceErrorKey, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        }

        // This time covers only building the Response, because the StreamingOutput body is written
        // after this method returns, so export time is not included.
        long elapsedTime = System.currentTimeMillis() - startTime;
        log("Download workspace took: " + elapsedTime + " ms.");
        return res;
    }

    /**
     * Follows the same flow as getWorkspace, differing only in the type code passed and the log
     * text.
     */
    @GET
    @Path("repository")
    @Produces("application/octet-stream")
    @Operation(summary = "Downloads Decision Modeler repository", description = "Decision Modeler repository download")
    @ApiResponses(value = {@ApiResponse(responseCode = "200", description = "Decision Modeler repository download", content = @Content(mediaType = "application/octet-stream")),
            @ApiResponse(responseCode = "400", description = "Bad Request", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "406", description = "Not Acceptable", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class))),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content(mediaType = "application/vnd.com.fico.blaze.v1_0+json", schema = @Schema(implementation = APIError.class)))})

    @Tag(name = "repository")
    public Response getRepository(@Context HttpServletRequest request, @Context HttpServletResponse response) {
        String user = null;
        long startTime = System.currentTimeMillis();
        Response res = null;
        if (restUtil.hasValidAcceptHeader(request, "application/octet-stream")) {
            // 1 selects the repository download
            res = buildDownloadResponse(request, response, 1);
        } else {
            log("Inside getRepository - Accept header is not valid.");
            res = restUtil.unAcceptableHeaderResponse(workspaceErrorKey, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        }
        long elapsedTime = System.currentTimeMillis() - startTime;
        log("Download repository took: " + elapsedTime + " ms.");
        return res;
    }
    
    /**
     * The import expects two multipart form fields, projectsPaths and uploadFile, and both are
     * handed through untouched.
     */
    @POST
    @Path("repository")
    @Consumes({MediaType.MULTIPART_FORM_DATA, "multipart/vnd.com.fico.blaze.v1_0+json"})
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.v1_0+json"})
    public Response importProjects(
            @Context HttpServletRequest request,
            @Context HttpServletResponse response,
            @Context UriInfo info,
            @FormDataParam("projectsPaths") FormDataBodyPart projectsPathsPart,
            @FormDataParam("uploadFile") FormDataBodyPart uploadFilePart) {
        
        Response res = null;
        javax.ws.rs.core.Response.Status serverError = Status.INTERNAL_SERVER_ERROR;
        long startTime = System.currentTimeMillis();
        log("Starting to Import Projects");

        // Accept must allow the vendor JSON type or application/json. Content-Type must be the
        // vendor multipart type or multipart/form-data.
        boolean validAcceptHeader = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.v1_0+json", MediaType.APPLICATION_JSON);
        boolean validContentTypeHeader = restUtil.hasValidContentTypeHeader(request, "multipart/vnd.com.fico.blaze.v1_0+json", MediaType.MULTIPART_FORM_DATA);
        // When either header check fails, an error response is built instead of importing.
        if (validAcceptHeader && validContentTypeHeader) {

            String pathToProjectsLocal = null;

            try {
                pathToProjectsLocal = getProjectPath();
            } catch (IOException e) {
                handleThrowable(e, serverError);
            }
            // The local projects path from getProjectPath is passed to the helper along with both
            // form parts. The helper's Response is returned as is.
            res = NdRmaProjectEndpointsHelper.processImportProjectsRequest(request, response, context, getLoggingContext(), projectsPathsPart, uploadFilePart, pathToProjectsLocal, true);
        } else if (!validAcceptHeader) {
            log("Inside importProjects - Accept header is not valid.");
            res = restUtil.unAcceptableHeaderResponse(repositoryErrorKey, Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        } else {
            log("Inside importProjects - Content-Type header is not valid.");
            // This branch is reached only when Accept is valid and Content-Type is not, which
            // yields 415 Unsupported Media Type.
            res = restUtil.unAcceptableHeaderResponse(repositoryErrorKey, Status.UNSUPPORTED_MEDIA_TYPE, "application/vnd.com.fico.blaze.v1_0+json");
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        log("POST 'blaze/repository' took: " + elapsedTime + " ms.");

        return res;
    }

    /**
     * The type code selects what the exporter produces: getWorkspace passes 2 and getRepository
     * passes 1. The result is either a 200 streaming response or an error response, never null.
     */
    private Response buildDownloadResponse(HttpServletRequest request, HttpServletResponse response, int type) {
        Response res = null;
        String user = null;
        Throwable ex = null;
        javax.ws.rs.core.Response.Status serverError = Status.INTERNAL_SERVER_ERROR;
        final RepositoryZipExporter exp = null;
        NdRmaSession mySession = null;
        try {
                NdRmaRESTSupport.NdAdvisorDMPComponentConfig config = getAdvisorComponentConfig();
                
                // The session is requested with the workspace user name and password from the
                // component config instead of the caller's own credentials.
                mySession = restSupport.getRmaSessionForUser(context, request, 
                        response, true, config.workspaceUserName, config.workspacePassword);
                // This is copied into a final local because mySession is reassigned and cannot be
                // captured by the anonymous StreamingOutput below.
                final boolean hasSession = mySession != null;
                RepositoryZipExporter exporter = new RepositoryZipExporter(mySession, type, null);
                // Validation runs before any header is set. An IllegalArgumentException from it
                // ends up as 400 Bad Request through the catch below.
                exporter.validate();
                // The Content-Disposition header is written straight onto the servlet response
                // after passing through the security validator's getDecodedInputHTML.
                response.setHeader("Content-Disposition",NdSecurityValidatorFactory.getValidator().getDecodedInputHTML(exporter.getContentDisposition()));

                // JAX-RS calls write only after this method has returned. The session therefore
                // has to stay valid until then, and it is invalidated in write's finally whether
                // or not the export succeeds.
                res = Response.ok(new StreamingOutput() {
                    public void write(OutputStream output) throws IOException, WebApplicationException {
                        try {
                            exporter.export(output);
                        } finally {
                            if (hasSession) {
                                restSupport.invalidateTempSession(request);
                            }
                        }
                    }
                }).build();
        } catch (Throwable t) {
            // Catching Throwable routes every failure, Errors included, into the JSON error
            // response built in the finally block.
            ex = t;
            res = null;
        } finally {
            if (ex != null) {
                serverError = Status.INTERNAL_SERVER_ERROR;
                // For example, if validate throws IllegalArgumentException the status becomes 400,
                // while an IOException or NullPointerException gives 500.
                if (ex instanceof IllegalArgumentException) {
                    serverError = Status.BAD_REQUEST;
                }
                // Download failures of either type use repositoryErrorKey, and the exception
                // message is carried into the APIError.
                APIError apiErrorObj = restUtil.getApiErrorObj(repositoryErrorKey, ex.getMessage(), null);
                res = Response.status(serverError).type("application/vnd.com.fico.blaze.v1_0+json").entity(apiErrorObj).build();

            }

            // On failure the temporary session is invalidated here; on success it is invalidated
            // once the streaming export has written its bytes.
            if (mySession != null && ex != null) {
              // Checking ex as well keeps a successful download's session alive for the streaming
              // write, which invalidates it itself.
              restSupport.invalidateTempSession(request);
            }

        }

        return res;
    }


    /**
     * These keys label the APIError bodies: the workspace key is used for the download 406
     * responses, and the repository key for import errors and download failures.
     */
    private static String workspaceErrorKey = "RMA-WORKSPACE-Internal-Server-Error";
    private static String repositoryErrorKey = "RMA-REPOSITORY-Internal-Server-Error";

    /**
     * Each endpoint instance creates its own NdRestUtil for header checks and error objects.
     */
    private final NdRestUtil restUtil = new NdRestUtil();

}
