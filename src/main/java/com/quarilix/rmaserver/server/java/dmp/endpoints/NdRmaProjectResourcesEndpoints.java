/*
 * REST resource under /blaze/dm that accepts multipart uploads of project ZIPs and project JARs.
 * Each POST method passes the request, the response, the projectPath query value, the upload
 * parameters and the files to the inherited saveResources, together with a method reference. Each
 * callback receives a NdRmaRestApiSaveResourceContext, takes the matching resource manager from
 * that context's factory and returns the manager's report. The JAR callback turns off
 * authorization checks on the project's authorization manager while it saves, and writes a
 * security-event entry for each saved resource when that logging is enabled.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.rma.NdRmaProjectConnection;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.resources.NdDecisionModelerProjectsResourceInfoV1;
import com.quarilix.rmaserver.resources.NdIRmaResourceManager;
import com.quarilix.rmaserver.resources.NdRmaProjectJarsResourceInfoV1;
import com.quarilix.rmaserver.resources.NdRmaProjectsZipResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.resources.NdRmaSaveResourcesReport;
import com.quarilix.rmaserver.resources.NdRmaSavedResourceInfo;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthorizationManager;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.util.APIError;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;

@Path("/blaze/dm")
@SuppressWarnings("unchecked")
public class NdRmaProjectResourcesEndpoints extends NdRmaRestApiBase{
    /**
     * Shared description for the 406 response; it must be a compile-time constant because
     * annotation attributes refer to it.
     */
    private static final String notAcceptableMessage = "Not Acceptable - if the 'Accept' request header is empty or contains any other value other than application/json or application/vnd.com.fico.blaze.internal.v1_0+json";

    /**
     * Jersey injects the Application, which is handed straight to the base class constructor.
     */
    public NdRmaProjectResourcesEndpoints(@Context Application application) {
        super(application);
    }

    /**
     * POST /blaze/dm/projects-zip forwards the uploadFiles and uploadParams parts unchanged; the
     * 200 body describes the valid and invalid entries of the ZIP.
     */
    @POST
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Operation( summary = "Upload resources to a project in ZIP format"
            , description = ""
            )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Descriptor of the valid and invalid entries of the zip file", content = @Content (mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdDecisionModelerProjectsResourceInfoV1.class))),
            @ApiResponse(responseCode = "401", description = "Unauthorized or Invalid access token"),
            @ApiResponse(responseCode = "403", description = "Requester does not have access rights"),
            @ApiResponse(responseCode = "404", description = "Resource is not available"),
            @ApiResponse(responseCode = "406", description = notAcceptableMessage),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content (mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
    })
    @Tag(name = "project-resources")
    @Path("/projects-zip")
    public Response saveProjectsZip(
            @Context HttpServletRequest servletRequest,
            @Context HttpServletResponse servletResponse,
            @FormDataParam("uploadFiles") FormDataBodyPart uploadFiles,
            @FormDataParam("uploadParams") String uploadParams,
            @QueryParam("projectPath") String projectPath) {

        // this::saveProjectsZip resolves to the one-argument overload below, not to this endpoint
        // method, because the target method's parameter count decides which overload is chosen.
        return super.saveResources(servletRequest, servletResponse, projectPath, uploadParams, uploadFiles, this::saveProjectsZip);
    }

    /**
     * POST /blaze/dm/project-jars takes the same parts as the ZIP endpoint; the 200 body describes
     * the saved JAR.
     */
    @POST
    @Produces({MediaType.APPLICATION_JSON, "application/vnd.com.fico.blaze.internal.v1_0+json"})
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Operation(summary = "Saves a JAR as part of the project resources"
            , description = ""
            )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Saved JAR file information", content = @Content (mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = NdRmaProjectJarsResourceInfoV1.class))),
            @ApiResponse(responseCode = "401", description = "Unauthorized or Invalid access token"),
            @ApiResponse(responseCode = "403", description = "Requester does not have access rights"),
            @ApiResponse(responseCode = "404", description = "Resource is not available"),
            @ApiResponse(responseCode = "406", description = notAcceptableMessage),
            @ApiResponse(responseCode = "500", description = "Internal Server Error", content = @Content (mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json", schema = @Schema(implementation = APIError.class))),
    })
    @Tag(name = "project-resources")
    @Path("/project-jars")
    public Response saveProjectJar(
            @Context HttpServletRequest servletRequest,
            @Context HttpServletResponse servletResponse,
            @FormDataParam("uploadFiles") FormDataBodyPart uploadFiles,
            @FormDataParam("uploadParams") String uploadParams,
            @QueryParam("projectPath") String projectPath) {

        return super.saveResources(servletRequest, servletResponse, projectPath, uploadParams, uploadFiles, this::saveProjectJar);
    }

    /**
     * ZIP callback: resourceType is set to projectszip only when at least one file was sent, so an
     * empty upload passes an empty property table.
     */
    public NdRmaSaveResourcesReport saveProjectsZip(NdRmaRestApiSaveResourceContext context) throws NdRmaServerException {
        Hashtable[] filePropsArray = context.getFilePropsArray();
        InputStream[] fileStreamArray = context.getFileStreamArray();
        NdRmaResourceManagerFactory resourceMgr = context.getResourceMgr();
        NdRmaSession rmaSession = context.getRmaSession();
        NdIRmaResourceManager projectsZipResourceManager;
        Hashtable resourcePropsForServer = new Hashtable();
        if(filePropsArray.length>0){
            resourcePropsForServer.put("resourceType", "projectszip");
        }
        projectsZipResourceManager = resourceMgr.getProjectsZipResourceManager();
        ((NdRmaProjectsZipResourceManager)projectsZipResourceManager).setContext(this.context);
        // Resources are saved into the project currently held by the session.
        return projectsZipResourceManager.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, resourcePropsForServer);
    }

    /**
     * JAR callback; resourcePropsForServer stays empty, unlike the ZIP callback.
     */
    public NdRmaSaveResourcesReport saveProjectJar(NdRmaRestApiSaveResourceContext context) throws NdRmaServerException {
        Hashtable[] filePropsArray = context.getFilePropsArray();
        InputStream[] fileStreamArray = context.getFileStreamArray();
        NdRmaResourceManagerFactory resourceMgr = context.getResourceMgr();
        NdRmaSession rmaSession = context.getRmaSession();
        NdRmaRESTSupport.NdAdvisorDMPComponentConfig dmpComponentConfig = context.getDmpComponentConfig();
        Hashtable resourcePropsForServer = new Hashtable();

        NdIRmaAuthorizationManager authorizationManager = null;
        NdIRmaResourceManager projectJarsResourceManager;
        NdRmaSaveResourcesReport saveResourcesReport = null;
        try {
            // Requires the session's project to be an NdRmaProjectConnection; the chain reaches
            // the authorization manager of its ROM connection.
            NdPromAuthorizationManager authMgr = ((NdRmaProjectConnection) rmaSession.getProject()).getRomConnection().getRomConnectionContext().getPromAuthorizationManager();
            // Only a manager that implements NdIRmaAuthorizationManager is switched off; for any
            // other type the checks stay on, authorizationManager stays null and the finally block
            // does nothing.
            if (authMgr instanceof NdIRmaAuthorizationManager) {
                authorizationManager = (NdIRmaAuthorizationManager) authMgr;
                authorizationManager.disableAuthorizationChecks();
            }
            projectJarsResourceManager = resourceMgr.getProjectJarsResourceManager();
            saveResourcesReport = projectJarsResourceManager.saveResources(rmaSession.getProject(), filePropsArray, fileStreamArray, resourcePropsForServer);
            // servletRequest is not a parameter of this method but a member visible to this class;
            // each saved resource produces one upload log entry.
            if (NdDMPUtil.isSecurityEventLoggingEnabled()) {
                Vector<NdRmaSavedResourceInfo> resources = saveResourcesReport.getSavedResourceInfos();
                // A null or empty vector of saved resources writes no log entries.
                if (resources != null && resources.size() > 0) {
                    for (NdRmaSavedResourceInfo resource : resources) {
                        NdRmaEndpointsUtil.logUploadedContent(dmpComponentConfig, servletRequest, resource.getResourceProps(), resource.getStatistics());
                    }
                }
            }
        } finally {
            // Restores the checks even when the save or the logging throws; the enabled test keeps
            // the checks from being enabled a second time.
            if (authorizationManager != null && !authorizationManager.isAuthorizationChecksEnabled())
                authorizationManager.enableAuthorizationChecks();
        }
        // Reached only after saveResources returned, so this is the manager's own report.
        return saveResourcesReport;
    }

}
