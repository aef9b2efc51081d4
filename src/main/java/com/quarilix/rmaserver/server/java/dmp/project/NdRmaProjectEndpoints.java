/*
 * Serves REST endpoints that create, import, list, read, update and delete projects, replace one
 * item's content inside a project, and stream a zip export of the workspace or repository. Each
 * HTTP handler first checks the Accept header, and the Content-Type header where a body is sent,
 * answering 406 on a mismatch (415 for a bad Content-Type on batch import). Most handlers then
 * open an RMA session through an NdRmaRESTSupport instance and hand the work to
 * NdRmaProjectEndpointsHelper or the repository API. Exceptions become HTTP statuses, with
 * NdDecisionModelerRequestValidationException usually giving 400 and other failures 500. The
 * assets, workspace-export and import paths release their session with invalidateTempSession once
 * they are done with it.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaRomBackedProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.RepositoryZipExporter;
import com.quarilix.rmaserver.handlers.query.NdQueryHelper;
import com.quarilix.rmaserver.resources.NdDecisionModelerProjectsResourceInfoV1;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdManageTeamEndpointsUtil;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.security.NdSecurityValidatorFactory;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.APIError;
import com.quarilix.util.NdGuidValidator;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.NdSystemProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.slf4j.Logger;

@Path("/blaze/projects/")
public class NdRmaProjectEndpoints extends NdRmaEndpointsBase
{

    /**
     * Injected by the JAX-RS runtime and passed to every session lookup in this class and to the
     * import helpers.
     */
    @Context
    protected ServletContext context;
    /**
     * Per-instance support object used for session lookups by create, list, get, update, delete
     * and import; the assets and workspace-export handlers use the inherited restSupport instead.
     */
    private final NdRmaRESTSupport projectRestSupport = new NdRmaRESTSupport();
    private static final Logger projectLogger = NdDMPUtil.getLogger(NdRmaProjectEndpoints.class);
    /**
     * Header checks, APIError construction and the 406/415 responses all go through this helper.
     */
    private final NdRestUtil restUtil = new NdRestUtil();
    /**
     * Every APIError this class builds itself carries this one code, whatever the HTTP status
     * (400, 404, 405, 406 or 500).
     */
    private static String internalServerErrorCode = "RMA-PROJECTS-Internal-Server-Error";
    
    /**
     * Passes the injected JAX-RS Application on to the base endpoint class.
     */
    public NdRmaProjectEndpoints(@Context
        Application app)
    {
        super(app);
    }

    /**
     * Supplies this class's static logger to the base class through the overridden hook.
     */
    @Override
    protected Logger getSupplementatlLogger()
    {
        return projectLogger;
    }

    /**
     * POST on the base path with a JSON map body, routed by its content: a non-null "projectsInfo"
     * entry means import, and otherwise a non-null "name" entry means create. The
     * deployAfterUpload and async query flags are used only on the import path. Both Accept and
     * Content-Type must match one of the two JSON media types, or a 406 comes back without the
     * body being looked at.
     */
    @POST
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    @Consumes(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    @Operation(
        summary = "Creates a project or imports a project based on the payload",
        description = "Creates a project or imports a project based on the payload")
    @ApiResponses(
        {
            @ApiResponse(
                responseCode = "200",
                description = "Creates a project if the payload has name and descripton",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json")
                }),
            @ApiResponse(
                responseCode = "202",
                description = "Imports projects with aync= true if the payload has projectsInfo",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json")
                }),
            @ApiResponse(
                responseCode = "200",
                description = "Imports projects with aync= false if the payload has projectsInfo",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json")
                }),
            @ApiResponse(
                responseCode = "400",
                description = "Bad Request",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "406",
                description = "Not Acceptable",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "500",
                description = "Internal Server Error",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                })
        })
    @Tag(
        name = "projects")
    public Response projectsAPI(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @Context
        UriInfo uriInfo, Map<String, Object> payload, @QueryParam("deployAfterUpload")
        @DefaultValue("true")
        boolean deployOnCreat, @QueryParam("async")
        @DefaultValue("false")
        boolean async)
    {
        Response reponse = null;
        long lStart = System.currentTimeMillis();
        NdCreateUpdateProjectRequestV1 createRequest = null;
        // Both checks must pass; failing either one is enough to take the 406 branch below.
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        boolean isContentTypeValid = restUtil.hasValidContentTypeHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        if(isAcceptHeaderValid && isContentTypeValid)
        {
            try
            {
                ObjectMapper mapper = new ObjectMapper();
                // The value is only tested for null. A JSON value that is not an array, such as a
                // string, fails this runtime cast, and the ClassCastException is caught below as a
                // 500.
                @SuppressWarnings("unchecked")
                ArrayList<String> projectNames = (ArrayList<String>)payload.get("projectsInfo");
                if(projectNames != null)
                {
                    // The whole payload map is converted, not only the projectsInfo entry, so
                    // other fields are bound too if the target type declares them.
                    reponse = importProjects(request, response, mapper.convertValue(payload, NdDecisionModelerProjectsResourceInfoV1.class),
                        deployOnCreat, async);
                }
                else
                {
                    // The payload is already a map; this conversion only gives a String-typed view
                    // for reading name. A non-string name fails the cast on the next line and ends
                    // as a 500.
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = mapper.convertValue(payload, Map.class);
                    String name = (String)map.get("name");
                    if(name != null)
                    {
                        // createRequest is declared outside the try so the timing log can print
                        // it; it stays null on the import path.
                        createRequest = (NdCreateUpdateProjectRequestV1)mapper.convertValue(payload, NdCreateUpdateProjectRequestV1.class);
                        reponse = createProject(request, response, createRequest);
                    }
                }
            }
            catch(Throwable t)
            {
                // Validation failures raised by the create or import code become 400. Every other
                // Throwable, including the cast failures above, becomes 500, with the exception
                // message as the error detail.
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                if(t instanceof NdDecisionModelerRequestValidationException)
                {
                    statusType = Response.Status.BAD_REQUEST;
                }
                APIError error = restUtil.getApiErrorObj(internalServerErrorCode, t.getMessage(), null);
                reponse = Response.status(statusType).type("application/vnd.com.fico.blaze.internal.v1_0+json").entity(error).build();
            }
        }
        else
        {
        	log("Inside projectsAPI Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            reponse = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.v1_0+json");
        }
        // The elapsed time covers the header checks and the whole create or import call.
        long took = System.currentTimeMillis() - lStart;
        log("POST 'projects' took: " + took + " ms. Input payload: " + createRequest);
        return reponse;
    }

    /**
     * Creates one project from the bound request and returns 201 with the new project info as
     * JSON. The project limit is checked before any session is opened. With N deployment-enabled
     * projects and a limit L, the request is rejected when N + 1 > L; for example N = 10 and L =
     * 10 gives 11 > 10 and a 400 through the validation exception.
     */
    private Response createProject(HttpServletRequest request, HttpServletResponse response, NdCreateUpdateProjectRequestV1 requestV11)
    {
        Response reponse = null;
        NdDecisionModelerProjectInfoV1 projectInfo = null;
        NdDMPComponentJsonHelper jsonHelper = new NdDMPComponentJsonHelper();
        try
        {
            int count = jsonHelper.getDeploymentEnabledProjects();
            if(count + 1 > NdDaasConstants.MAXIMUM_LIMIT_OF_PROJECTS)
                throw new NdDecisionModelerRequestValidationException(NdStrings.formatOne(
                    "MaximumLimitOfProjectsReached",
                    NdDaasConstants.MAXIMUM_LIMIT_OF_PROJECTS));
            // Session lookup with the flag set to true and no user name, password or extra
            // arguments; get, update and delete use the same call shape.
            NdRmaSession session = projectRestSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
            // When the session properties report DaaS disabled, creation is refused with a 405
            // built directly, so the catch block is not involved.
            if(!session.getSessionProperties().isDaaSEnabled())
            {
                APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("RMAProjectsMethodIsNotAllowed"));
                reponse = buildErrorResponse(Response.Status.METHOD_NOT_ALLOWED, error);
            }
            else
            {
                projectInfo = NdRmaProjectEndpointsHelper.createProject(session, requestV11);
                Response.Status status = Response.Status.CREATED;
                reponse = Response.status(status).type("application/json").entity(projectInfo).build();
            }
        }
        catch(Throwable t)
        {
            // Unlike projectsAPI, failures here go through the base class handleThrowable, with
            // validation exceptions mapped to 400 and everything else to 500.
            Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
            if(t instanceof NdDecisionModelerRequestValidationException)
            {
                statusType = Response.Status.BAD_REQUEST;
            }
            reponse = handleThrowable(t, statusType);
        }
        return reponse;
    }

    /**
     * GET on the base path; three query flags choose what comes back. queryEmptyWorkspace takes
     * precedence and yields a bare boolean. Otherwise, when projectInfoFileExists() is false, an
     * empty project list is returned, plus an empty lifecycle state if includeLCMInfo is set, and
     * no session is opened. Only when the file exists is a session opened and the helper asked for
     * the projects info.
     */
    @GET
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.v1_0+json"
        })
    public Response getProjects(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @Context
        UriInfo uriInfo, @QueryParam("deploymentEnabled")
        boolean deploymentEnabled, @QueryParam("includeProjectInfo")
        @DefaultValue("true")
        boolean includeProjectInfo, @QueryParam("includeLCMInfo")
        boolean includeLCMInfo, @QueryParam("queryEmptyWorkspace")
        @DefaultValue("false")
        boolean queryEmptyWorkspace)
    {
        Response result = null;
        NdRmaSession session = null;
        long lStart = System.currentTimeMillis();
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.v1_0+json", "application/json");
        if(isAcceptHeaderValid)
            try
            {
                if(queryEmptyWorkspace)
                {
                    // Without the tracking file the workspace counts as empty and no session is
                    // opened; only when the file exists does the tracker decide.
                    boolean emptyWorkspace = true;
                    if(NdDecisionModelerProjectInfoTracker.projectInfoFileExists())
                    {
                        session = projectRestSupport.getRmaSessionWithProject(context, request, response, false, null, null, null, false);
                        NdDecisionModelerProjectInfoTracker tracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository());
                        emptyWorkspace = tracker.isEmptyWorkspace();
                    }
                    Response.Status status = Response.Status.OK;
                    result = Response.status(status).type("application/json").entity(Boolean.valueOf(emptyWorkspace)).build();
                }
                else
                if(!NdDecisionModelerProjectInfoTracker.projectInfoFileExists())
                {
                    // An empty list is set explicitly, so this response has the same shape as a
                    // populated one.
                    NdDMComponentProjectsInfoV1 projectsInfoV1 = new NdDMComponentProjectsInfoV1();
                    projectsInfoV1.setDecisionModelerProjectInfos(new ArrayList<NdDecisionModelerProjectInfoV1>());
                    if(includeLCMInfo)
                    {
                        projectsInfoV1.setComponentLifecycleState(new NdDMComponentLifecycleStateV1());
                    }
                    Response.Status status = Response.Status.OK;
                    result = Response.status(status).type("application/json").entity(projectsInfoV1).build();
                }
                else
                {
                    // When DMP is enabled and the read-permission check (called with a null
                    // argument) fails, the session is requested with the flag false; in every
                    // other case it is true.
                    boolean checkForAllProjects = true;
                    if(NdDMPUtil.isDMPEnabled() && !NdDMPProjectPermissionValidator.getInstance().hasReadPermission(null))
                        checkForAllProjects = false;
                    session = projectRestSupport.getRmaSessionWithProject(context, request, response, checkForAllProjects, null, null, null, false);
                    NdDMComponentProjectsInfoV1 projectsInfoV1 = NdRmaProjectEndpointsHelper.getDMComponentProjectsInfo(session,
                        deploymentEnabled,
                        includeLCMInfo);
                    // includeProjectInfo defaults to true and returns the whole object. If it is
                    // false but includeLCMInfo is true, only the lifecycle state is returned. If
                    // both are false, the body is an empty string with status 200.
                    if(includeProjectInfo)
                    {
                        Response.Status status = Response.Status.OK;
                        result = Response.status(status).type("application/json").entity(projectsInfoV1).build();
                    }
                    else
                    if(includeLCMInfo)
                    {
                        Response.Status status = Response.Status.OK;
                        result = Response.status(status).type("application/json")
                            .entity(projectsInfoV1.getComponentLifecycleState()).build();
                    }
                    else
                    {
                        Response.Status status = Response.Status.OK;
                        result = Response.status(status).type("application/json").entity("").build();
                    }
                }
            }
            catch(Throwable t)
            {
                // Every failure becomes 500 here; this handler has no 400 mapping for validation
                // exceptions.
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                result = handleThrowable(t, statusType);
            }
        else
        {
        	log("Inside getProjects Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            result = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.v1_0+json");
        }
        long took = System.currentTimeMillis() - lStart;
        log("GET 'projects' took: " + took + " ms. Deployment enabled: " + deploymentEnabled);
        return result;
    }

    /**
     * GET for one project by id. The helper returns null when no project matches, which becomes a
     * 404 with the id formatted into the message. includeLCMInfo is passed straight through to the
     * helper.
     */
    @GET
    @Path("{projectId}")
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    public Response getProject(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @Context
        UriInfo uriInfo, @PathParam("projectId")
        String projectId, @QueryParam("includeLCMInfo")
        boolean includeLCMInfo)
    {
        Response response1 = null;
        NdRmaSession session = null;
        NdDecisionModelerLCMProjectInfoV1 projectInfoV1 = null;
        long lStart = System.currentTimeMillis();
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        if(isAcceptHeaderValid)
            try
            {
                session = projectRestSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
                projectInfoV1 = NdRmaProjectEndpointsHelper.getDecisionModelerLCMProjectInfo(session, projectId, includeLCMInfo);
                if(projectInfoV1 != null)
                {
                    Response.Status status = Response.Status.OK;
                    response1 = Response.status(status).type("application/json").entity(projectInfoV1).build();
                }
                else
                {
                    APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null,
                        NdStrings.formatOne("CouldNotFindAProjectWithEntryGUID", projectId));
                    response1 = buildErrorResponse(Response.Status.NOT_FOUND, error);
                }
            }
            catch(Throwable t)
            {
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                response1 = handleThrowable(t, statusType);
            }
        else
        {
        	log("Inside getProject Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            response1 = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.internal.v1_0+json");
        }
        long took = System.currentTimeMillis() - lStart;
        log("GET 'projects/" + projectId + "' took: " + took + " ms.");
        return response1;
    }

    /**
     * PUT by id with a JSON body that JAX-RS binds directly to NdCreateUpdateProjectRequestV1. It
     * uses the same header checks and DaaS check as create. On success it returns 200 with an
     * empty string body, not the updated project. Validation exceptions map to 400 and everything
     * else to 500.
     */
    @PUT
    @Path("{projectId}")
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    @Consumes(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    public Response updateProject(@Context HttpServletRequest request, @Context HttpServletResponse response, @Context UriInfo uriInfo,
            @PathParam("projectId")
     String projectId, NdCreateUpdateProjectRequestV1 createRequest)
    {
        Response reisponse = null;
        NdRmaSession newSession = null;
        long lStart = System.currentTimeMillis();
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        boolean isContentTypeValid = restUtil.hasValidContentTypeHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        
        
        if(isAcceptHeaderValid && isContentTypeValid)
        {
            try
            {
                newSession = projectRestSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
                if(!newSession.getSessionProperties().isDaaSEnabled())
                {
                	APIError error =  restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("RMAProjectsMethodIsNotAllowed"));
                    reisponse = buildErrorResponse(Response.Status.METHOD_NOT_ALLOWED, error);
                }
                
                else
                {
                    // The helper either completes or throws; no result is inspected, so reaching
                    // the next line means the update is treated as done.
                    NdRmaProjectEndpointsHelper.updateProject(newSession, projectId, createRequest);              
                    Response.Status status = Response.Status.OK;
                    reisponse = Response.status(status).type("application/json").entity("").build();
                }
            }
            catch(Throwable t)
            {
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                if(t instanceof NdDecisionModelerRequestValidationException)
                {
                    statusType = Response.Status.BAD_REQUEST;
                }
                reisponse = handleThrowable(t, statusType);
            }
        }
        else
        {
        	log("Inside updateProject method Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            reisponse = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.internal.v1_0+json");
        }
        long took = System.currentTimeMillis() - lStart;
        log("PUT 'projects/" + projectId + "' took: " + took + " ms. Input payload: " + createRequest);
        return reisponse;
    }

    /**
     * Replaces the content of one item inside a project, found by project id and item path, with
     * an uploaded file. The steps run in this order: header checks, a session with the advisor
     * workspace credentials, the internal REST switch, the item path check, the upload size cap,
     * the project lookup, the item lookup, and then a checkout, write and check-in cycle. Every
     * exit from the try block, including the early returns, runs the finally block that
     * invalidates the temporary session. Those early returns do skip the timing log at the end.
     */
    @PUT
    @Path("{projectId}/assets")
    @Consumes(
        {
            "multipart/form-data", "multipart/vnd.com.fico.blaze.v1_0+json"
        })
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    @Operation(summary = "Updates a promItem content from the provided file", description = "promItem content update")
    @ApiResponses(
        {
            @ApiResponse(
                responseCode = "200",
                description = "Update PROM item content with project id and item path",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json")
                }),
            @ApiResponse(
                responseCode = "400",
                description = "Bad Request",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "405",
                description = "Method Not Allowed",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "406",
                description = "Not Acceptable",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "500",
                description = "Internal Server Error",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                })
        })
    @Tag(
        name = "Assets")
    public Response assets(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @PathParam("projectId")
        String projectId, @FormDataParam("itemPath")
        String itemPath, @FormDataParam("itemFile")
        InputStream itemFile)
    {
        Response result = null;
        NdRmaSession newSession = null;
        long lStart = System.currentTimeMillis();
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        boolean isContentTypeValid = restUtil.hasValidContentTypeHeader(request, "multipart/vnd.com.fico.blaze.v1_0+form-data",
            "multipart/form-data");
        if(isAcceptHeaderValid && isContentTypeValid)
            try
            {
                // The session is opened with the user name and password taken from the advisor
                // component config instead of the null credentials the other handlers pass.
                NdRmaRESTSupport.NdAdvisorDMPComponentConfig advisorConfig = getAdvisorComponentConfig();
                newSession = restSupport.getRmaSessionWithProject(context, request, response, true, advisorConfig.workspaceUserName,
                    advisorConfig.workspacePassword, null, false);
                // The session is opened before this check, so with internal REST disabled a
                // session is still created and then invalidated by the finally block.
                if(!NdDMPUtil.isInternalRESTEnabled())
                {
                    APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("RMAInternalRESTNotEnabled"));
                    return buildErrorResponse(Response.Status.METHOD_NOT_ALLOWED, error);
                }
                else if(itemPath == null || itemPath.length() == 0)
                {
                    // A null or empty itemPath is rejected with 400 before any upload bytes are
                    // read.
                    APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("MissingItemPath"));
                    return buildErrorResponse(Response.Status.BAD_REQUEST, error);
                }
                else
                {
                    if(itemFile != null)
                    {
                        // MAX_UPLOAD_FILE_SIZE is read as whole megabytes. If unset, the limit is
                        // 100 * 1024 * 1024 = 104857600 bytes; a value of "5" gives 5 * 1024 *
                        // 1024 = 5242880 bytes. A non-numeric value makes parseInt throw
                        // NumberFormatException, which is an IllegalArgumentException and so
                        // returns 400.
                        String val = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");
                        int maxSize = 100 * 1024 * 1024;
                        if(val != null)
                        {
                            maxSize = Integer.parseInt(val) * 1024 * 1024;
                        }
                        ByteArrayOutputStream itemBuffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int read;
                        // Reads 8192-byte chunks while the buffer holds at most maxSize bytes, so
                        // it can overshoot by up to one chunk. With maxSize 5242880, a file of
                        // exactly 5242880 bytes fills the buffer, the next read returns -1, and
                        // the file is accepted. A 5242881-byte file reads one more byte, the size
                        // becomes 5242881, and the loop stops there without reading further.
                        while(itemBuffer.size() <= maxSize && (read = itemFile.read(chunk)) != -1)
                            itemBuffer.write(chunk, 0, read);
                        // The stream is swapped for an in-memory copy, so the later readAllBytes
                        // call reads from this buffer. The limit test below uses the buffered
                        // size.
                        itemFile = new ByteArrayInputStream(itemBuffer.toByteArray());
                        if(itemBuffer.size() > maxSize)
                        {
                            APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("UploadLimitExceeds"));
                            return buildErrorResponse(Response.Status.BAD_REQUEST,error);
                        }
                    }
                    NdLocation projectLocation = null;
                    NdRmaProject project = null;
                    // With DMP enabled, the project info tracker is tried first to map the id to a
                    // stored project path.
                    if(NdDMPUtil.isDMPEnabled())
                    {
                        NdDecisionModelerProjectInfoTracker tracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(newSession.getRepository());
                        NdDecisionModelerProjectInfoV1 projectInfo = tracker.lookupProjectById(projectId);
                        if(projectInfo != null)
                            projectLocation = NdLocationFactory.createLocation(projectInfo.getProjectPath());
                    }
                    // Fallback when the tracker did not resolve the id, or DMP is off: every
                    // project location in the repository is scanned, and each entry's "guid"
                    // workspace attribute is compared with projectId until the first match. The
                    // cast requires the repository to be an NdRmaRepository2.
                    if(projectLocation == null && newSession.getRepository() != null)
                    {
                        NdRmaRepository repo = newSession.getRepository();
                        NdLocation projectLocations[] = repo.getAllProjectLocations();
                        NdRomDirectory rootDirectory = ((NdRmaRepository2)repo).getRootDirectory();
                        NdLocation candidates[] = projectLocations;
                        int count = candidates.length;
                        for(int index = 0; index < count; index++)
                        {
                            NdLocation loc = candidates[index];
                            NdRomEntry romEntry = rootDirectory.lookupEntry(loc);
                            // A null romEntry or a null guid value also throws inside this try, so
                            // those locations are passed over as well.
                            try
                            {
                                String attValue = NdRepositorySupport.getAttributeValue(romEntry.getWorkspaceEntry(), "guid");
                                if(attValue.equals(projectId))
                                {
                                    projectLocation = loc;
                                    break;
                                }
                            }
                            // entries whose guid cannot be read are skipped
                            catch(Exception exception) { }
                        }
                    }
                    // project stays null both when no location matched and when openProject
                    // returns null; either way the answer is 400 with the not-found message.
                    if(projectLocation != null)
                        project = newSession.getRepository().openProject(projectLocation);
                    if(project == null)
                    {
                        APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("CouldNotFindAProjectWithEntryGUID"));
                        return buildErrorResponse(Response.Status.BAD_REQUEST,error);
                    }
                    else
                    {
                        NdLocation promItemLocation = NdLocationFactory.createLocation(itemPath);
                        // itemPath is resolved as a location within the opened project; a path
                        // that names no entry gives 400 with the invalid-path message.
                        NdRmaEntry rmaEntry = project.lookupEntryByLocation(promItemLocation);
                        if(rmaEntry == null)
                        {
                            APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("InvalidItemPath"));
                            return buildErrorResponse(Response.Status.BAD_REQUEST,error);
                        }
                        else
                        {
                            // The project must be ROM-backed and its ROM project must be a rules
                            // project; other kinds fail these casts, and the ClassCastException
                            // ends as a 500.
                            NdPromRulesProject romProject = (NdPromRulesProject)((NdRmaRomBackedProject)project).getRomProject();
                            // Checkout happens before the write, and check-in sits in the finally
                            // block, so the entry is checked back in even when reading, validating
                            // or saving the content throws. The check-in returns the entry object
                            // that the code below uses.
                            NdRmaSessionSupport.handleImplicitCheckOut(rmaEntry);
                            try
                            {
                                NdPromItem promItem = (NdPromItem)romProject.lookupEntryByAbsoluteLocation(promItemLocation);
                                NdRomSchemaManager romSchemaManager = romProject.getRomConnectionContext().getSchemaManager();
                                NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(romSchemaManager);
                                int contentType = romSchemaSupport.getContentType(promItem);
                                String itemContents;
                                // For content type 3, the template value in the upload is replaced
                                // by the one already in the stored content. Content of every other
                                // type is stored exactly as uploaded.
                                if(contentType == 3)
                                {
                                    String currentContent = promItem.getContent();
                                    // No charset is given to the String constructor, so the bytes
                                    // are decoded with the platform default charset.
                                    itemContents = new String(NdIOUtil.readAllBytes(itemFile));
                                    // keep the item's own template reference instead of the uploaded one
                                    String templateName = extractTemplateAttribute(currentContent);
                                    // Both values come from extractTemplateAttribute, which throws
                                    // IllegalArgumentException when the text has no valid template
                                    // value. That exception is reported as a 400 by the catch
                                    // below.
                                    String uploadTemplateName = extractTemplateAttribute(itemContents);
                                    // replaceAll takes uploadTemplateName as a regular expression
                                    // and rewrites every occurrence in the uploaded text, not only
                                    // the attribute itself.
                                    itemContents = itemContents.replaceAll(uploadTemplateName, templateName);
                                } else
                                {
                                    itemContents = new String(NdIOUtil.readAllBytes(itemFile));
                                }
                                promItem.setContent(itemContents);
                                promItem.save();
                            }
                            finally
                            {
                                rmaEntry = NdRmaSessionSupport.handleImplicitCheckIn(rmaEntry, "");
                            }
                            // The working version id is read after check-in and passed to the
                            // compare-and-log task.
                            String sessionProperties = rmaEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
                            // The change comparison runs only when the session has BKM hosting
                            // enabled.
                            if(newSession.getSessionProperties().isBKMHostEnabled())
                            {
                                NdQueryHelper queryHelper = new NdQueryHelper(newSession);
                                queryHelper.executeCompareAndLogChangesTask(rmaEntry, sessionProperties, "");
                            }
                            // The stream is closed only on this success path, after the content
                            // has been saved and checked in.
                            NdIOUtil.closeSafely(itemFile);
                            result = Response.status(Response.Status.OK).build();
                        }
                    }
                }
            }
            catch(IllegalArgumentException iae)
            {
                // IllegalArgumentException, including NumberFormatException from the size setting
                // and the template checks, is reported as 400; every other failure is 500.
                result = handleThrowable(iae, Response.Status.BAD_REQUEST);
            }
            catch(Throwable t)
            {
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                result = handleThrowable(t, statusType);
            }
            finally
            {
                // Runs for every outcome of the try, including the early returns, so a session
                // opened above is always invalidated.
                if(newSession != null)
                    restSupport.invalidateTempSession(request);
            }
        else
        {
        	log("Inside assets method Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            result = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.internal.v1_0+json");
        }
        long took = System.currentTimeMillis() - lStart;
        log("'projects/" + projectId + "/assets' took: " + took + " ms.");
        return result;
    }

    /**
     * DELETE by id. Deployment change monitoring is suspended first and resumed with 0 in the
     * finally block, so monitoring resumes whatever the outcome. When DMP is enabled and a DM
     * database URL is configured, the tracker must know the id, or a 400 is returned, and the
     * current user must pass the write access check before the helper deletes anything.
     */
    @DELETE
    @Path("{projectId}")
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    @Consumes(
        {
            "application/json", "application/vnd.com.fico.blaze.internal.v1_0+json"
        })
    public Response deleteProject(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @Context
        UriInfo uriInfo, @PathParam("projectId")
        String projectId)
    {
        Response reponse = null;
        NdRmaSession newSession = null;
        long lStart = System.currentTimeMillis();
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.internal.v1_0+json",
            "application/json");
        if(isAcceptHeaderValid)
        {
            try
            {
                // Called with 15000 before the session is opened; the finally block at the end of
                // this try is its counterpart.
                NdDMPDeploymentManagerChangeMonitor.suspendMonitoring(15000L);
                newSession = projectRestSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
                if(!newSession.getSessionProperties().isDaaSEnabled())
                {
                	APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, NdStrings.getString("RMAProjectsMethodIsNotAllowed"));
                    reponse = buildErrorResponse(Response.Status.METHOD_NOT_ALLOWED,error);
                }
                else
                {
                    // projectLocation is set only in the DMP branch, so stored LCM and audit log
                    // data are cleared only when that branch found the project and the data
                    // accessor is enabled.
                    String projectLocation = null;
                NdDMPContext ndDMPContext = NdDMPUtil.getDMPContext();
                if(NdDMPUtil.isDMPEnabled() && ndDMPContext.getDMDatabaseURL() != null)
                {
                    NdDecisionModelerProjectInfoTracker tracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(newSession.getRepository());
                    NdDecisionModelerProjectInfoV1 projectInfo = tracker.lookupProjectById(projectId);
                    if(projectInfo == null)
                    {
                        throw new NdDecisionModelerRequestValidationException(NdStrings.formatOne("CouldNotFindAProjectWithEntryGUID", projectId));
                    }
                    else
                    {
                        projectLocation = projectInfo.getProjectPath();
                        // The write check uses the tracked project's own id and the context's user
                        // id; if it throws, the delete below never starts.
                        NdManageTeamEndpointsUtil.checkWriteAccess(projectInfo.getId(), ndDMPContext.getUserId());
                    }
                }
                    // The helper deletes by projectId itself, not by the path looked up above.
                    NdRmaProjectEndpointsHelper.deleteProject(newSession, projectId);
                    if(NdDMPUtil.isDataAccessorEnabled() && projectLocation != null)
                    {
                        // These clears run after the delete call has returned; if either one
                        // throws, the catch still reports an error status although the delete
                        // already went through.
                        NdDataAccessorFactory.getLCMDao().clearLcmData(projectLocation);
                        NdDataAccessorFactory.getAuditLogDao().clearAuditLogData(projectLocation);
                    }
                    // Success is 204 with no body.
                    Response.Status status = Response.Status.NO_CONTENT;
                    reponse = Response.status(status).type("application/json").build();
                }
            }
            catch(Throwable t)
            {
                // Validation exceptions map to 400, NdRmaImplicitVersioningException to 405, and
                // anything else to 500.
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                if(t instanceof NdDecisionModelerRequestValidationException)
                    statusType = Response.Status.BAD_REQUEST;
                else
                if(t instanceof NdRmaImplicitVersioningException)
                    statusType = Response.Status.METHOD_NOT_ALLOWED;
                reponse = handleThrowable(t, statusType);
            }
            finally
            {
                NdDMPDeploymentManagerChangeMonitor.resumeMonitoring(0L);
            }
        }
        else
        {
        	log("Inside deleteProject method Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            reponse = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.internal.v1_0+json");
        }
        long took = System.currentTimeMillis() - lStart;
        log("DELETE 'projects/" + projectId + "' took: " + took + " ms.");
        return reponse;
    }

    /**
     * POST on the base path for multipart uploads. JAX-RS picks this handler over projectsAPI by
     * the request Content-Type, because projectsAPI consumes JSON and this one consumes multipart.
     * The form parts and the deploy flag go to processImportProjectsRequest, which builds the
     * entire response. Unlike the other handlers, a bad Accept header gives 406 and a bad
     * Content-Type gives 415.
     */
    @POST
    @Consumes(
        {
            "multipart/form-data", "multipart/vnd.com.fico.blaze.v1_0+json"
        })
    @Produces(
        {
            "application/json", "application/vnd.com.fico.blaze.v1_0+json"
        })
    public Response batchImportProjects(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @Context
        UriInfo uriInfo, @QueryParam("deploy")
        @DefaultValue("true")
        boolean deploy, @FormDataParam("projectsPaths")
        FormDataBodyPart projectsPaths, @FormDataParam("uploadFile")
        FormDataBodyPart uploadFile)
    {
        Response reponse = null;
        Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
        long lStart = System.currentTimeMillis();
        log("Starting batchImportProjects");
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/vnd.com.fico.blaze.v1_0+json", "application/json");
        boolean isContentTypeValid = restUtil.hasValidContentTypeHeader(request, "multipart/vnd.com.fico.blaze.v1_0+json", "multipart/form-data");
        String projectPath = null;
        if(isAcceptHeaderValid && isContentTypeValid)
        {
            try
            {
                // The value from getProjectPath is handed to the helper as its project path
                // argument; if it throws IOException, projectPath is still null when the helper is
                // called.
                projectPath = getProjectPath();
            }
            catch(IOException e)
            {
                handleThrowable(e, statusType);
            }
            reponse = NdRmaProjectEndpointsHelper.processImportProjectsRequest(request, response, context, this.getLoggingContext(),
                projectsPaths,
                uploadFile, projectPath,
                deploy);
        }
        else if (!isAcceptHeaderValid)
        {
            log("Inside batchImportProjects Accept header is not valid.");
            reponse = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, Response.Status.NOT_ACCEPTABLE, "application/vnd.com.fico.blaze.v1_0+json");
        }
        else
        {
            log("Inside batchImportProjects Content-Type header is not valid.");
            reponse = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, Response.Status.UNSUPPORTED_MEDIA_TYPE, "application/vnd.com.fico.blaze.v1_0+json");
        }
        long took = System.currentTimeMillis() - lStart;
        log("POST 'batchImportProjects' took: " + took + " ms.");
        return reponse;
    }

    /**
     * GET on the base path that streams a zip export. JAX-RS chooses between this handler and
     * getProjects by the Accept header, since this one produces only application/octet-stream.
     * Unlike most handlers, it logs no timing.
     */
    @GET
    @Produces(
        {
            "application/octet-stream"
        })
    @Operation(
        summary = "Downloads Decision Modeler workspace/repository",
        description = "Decision Modeler workspace/repository download")
    @ApiResponses(
        {
            @ApiResponse(
                responseCode = "200",
                description = "Decision Modeler workspace/repository download",
                content =
                {
                    @Content(
                        mediaType = "application/octet-stream")
                }),
            @ApiResponse(
                responseCode = "400",
                description = "Bad Request",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "406",
                description = "Not Acceptable",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                }),
            @ApiResponse(
                responseCode = "500",
                description = "Internal Server Error",
                content =
                {
                    @Content(
                        mediaType = "application/vnd.com.fico.blaze.internal.v1_0+json",
                        schema = @Schema(implementation = APIError.class))
                })
        })
    @Tag(
        name = "project")
    public Response getWorkspace(@Context
        HttpServletRequest request, @Context
        HttpServletResponse response, @QueryParam("export")
        @DefaultValue("workspace")
        String exportParam)
    {
        Response result = null;
        NdRmaSession newSession = null;
        boolean isAcceptHeaderValid = restUtil.hasValidAcceptHeader(request, "application/octet-stream");
        if(isAcceptHeaderValid)
            try
            {
                // As in assets, the session uses the advisor component's workspace user name and
                // password.
                NdRmaRESTSupport.NdAdvisorDMPComponentConfig advisorConfig = getAdvisorComponentConfig();
                newSession = restSupport.getRmaSessionForUser(context, request, response, true, advisorConfig.workspaceUserName,
                    advisorConfig.workspacePassword);
                // The query value is mapped by getExportType; an unknown value gives -1 and is
                // passed on to the exporter. validate() runs before any header is written, so an
                // IllegalArgumentException it throws still yields a clean 400 from the catch.
                int exportType = getExportType(exportParam);
                RepositoryZipExporter exporter = new RepositoryZipExporter(newSession, exportType, null);
                exporter.validate();
                // The Content-Disposition value comes from the exporter and is passed through the
                // security validator's getDecodedInputHTML before being set on the servlet
                // response.
                response.setHeader("Content-Disposition", NdSecurityValidatorFactory.getValidator().getDecodedInputHTML(exporter.getContentDisposition()));
                // The export runs later, when JAX-RS writes the entity after this method has
                // returned. The session therefore cannot be released here; it is invalidated in
                // the finally block of write once streaming ends or fails.
                result = Response.ok(new StreamingOutput() {

                    public void write(OutputStream output)
                            throws IOException, WebApplicationException
                    {
                        try
                        {
                            exporter.export(output);
                        }
                        finally
                        {
                            restSupport.invalidateTempSession(request);
                        }
                    }

                }).build();
            }
            catch(Throwable t)
            {
                // Failures before streaming starts land here. IllegalArgumentException maps to 400
                // and everything else to 500, with the message as the error detail.
                Response.Status statusType = Response.Status.INTERNAL_SERVER_ERROR;
                if(t instanceof IllegalArgumentException)
                {
                    statusType = Response.Status.BAD_REQUEST;
                }
                APIError error = restUtil.getApiErrorObj(internalServerErrorCode, t.getMessage(), null);
                result = Response.status(statusType).type("application/vnd.com.fico.blaze.internal.v1_0+json").entity(error).build();
                // No StreamingOutput will run on this path to release the session, so it is
                // invalidated here.
                if(newSession != null)
                    restSupport.invalidateTempSession(request);
            }
        else
        {
        	log("Inside getWorkspace - Accept header is not valid.");
            Response.Status statusType = Response.Status.NOT_ACCEPTABLE;
            result = restUtil.unAcceptableHeaderResponse(internalServerErrorCode, statusType, "application/vnd.com.fico.blaze.internal.v1_0+json");
        }
        return result;
    }

    /**
     * Maps the export query value case-insensitively: "workspace", also the default, gives 2;
     * "repository" gives 1; anything else, including null, gives -1.
     */
    private static int getExportType(String exportType)
    {
        if("workspace".equalsIgnoreCase(exportType))
            return 2;
        if("repository".equalsIgnoreCase(exportType))
            return 1;
        else
            return -1;
    }

    /**
     * Collects, in body-part order, the String entity of every multipart part whose
     * content-disposition name equals fieldName. A null form yields an empty list, and a field
     * sent several times yields several values.
     */
    private ArrayList<String> getFormFieldValues(MultiPart form, String fieldName)
    {
        ArrayList<String> values = new ArrayList<String>();
        if(form != null)
        {
            for(BodyPart part : form.getBodyParts())
            {
                Map<String, String> parameters = part.getContentDisposition().getParameters();
                if(parameters != null && parameters.get("name").equals(fieldName))
                    values.add(part.getEntityAs(String.class));
            }

        }
        return values;
    }

    /**
     * Scans the text line by line for the marker " template='" (leading space included) and
     * returns the text between the marker and the next single quote once NdGuidValidator accepts
     * it. A line with the marker but no closing quote is skipped and scanning goes on. Reaching
     * the end of the text without a value throws IllegalArgumentException. getBytes uses the
     * platform default charset.
     */
    private static String extractTemplateAttribute(String promItemContent)
        throws IOException, IllegalArgumentException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(promItemContent.getBytes())));
        String line = null;
        String uuidPrefixMarker = " template='";
        do
        {
            if((line = reader.readLine()) == null)
                break;
            int templateIndex = line.indexOf(" template='");
            if(templateIndex != -1)
            {
                // fromIndex points at the first character of the value, just past the opening
                // quote.
                int fromIndex = templateIndex + uuidPrefixMarker.length();
                int endIndex = line.indexOf("'", fromIndex + 1);
                if(endIndex != -1)
                {
                    String templateValue = line.substring(fromIndex, endIndex);
                    NdGuidValidator.validate(templateValue);
                    return templateValue;
                }
            }
        } while(true);
        throw new IllegalArgumentException(NdStrings.getString("CouldNotFindAValidEntryGUID"));
    }

    /**
     * Runs an import described by the resource info. The session is opened for the fixed user
     * "dmpadmin" with no password, while the advisor config's workspace user name goes to the
     * helper as the source user. The caller's remote address and the value from getProjectPath are
     * passed along with the deploy and async flags, and the helper returns the response. Any
     * Throwable becomes a 500 with its message as the APIError detail, and the temporary session
     * is invalidated in finally.
     */
    private Response importProjects(HttpServletRequest request, HttpServletResponse response, NdDecisionModelerProjectsResourceInfoV1 projectsInfo, boolean deployOnCreate, boolean async)
    {
        NdRmaSession newSession = null;
        Response reponse = null;
        Response.Status status = Response.Status.OK;
        try
        {
            NdRmaRESTSupport.NdAdvisorDMPComponentConfig advisorConfig = getAdvisorComponentConfig();
            String sourceUserName = advisorConfig.workspaceUserName;
            newSession = projectRestSupport.getRmaSessionForUser(context, request, response, true, "dmpadmin", null);           
                String remoteAdrr = request.getRemoteAddr();
                // getProjectPath can throw IOException here; that exception is caught below like
                // any other failure and returned as a 500.
                String dmpWebAppHost = getProjectPath();
                reponse = NdRmaProjectEndpointsHelper.importProjects(newSession, sourceUserName, projectsInfo, dmpWebAppHost, context,
                    this.getLoggingContext(), deployOnCreate, async, remoteAdrr);
                
        }
        catch(Throwable t)
        {
            APIError error = restUtil.getApiErrorObj(internalServerErrorCode, null, t.getMessage());
            reponse = buildErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, error);
        }
        finally
        {
            // Runs after the helper has returned, whether or not async was requested.
            if(newSession != null)
                projectRestSupport.invalidateTempSession(request);
        }
        return reponse;
    }

    /**
     * Shared builder for the error responses: the given status, the APIError as the entity, and
     * the internal versioned JSON media type.
     */
    private Response buildErrorResponse(Response.Status statusType, APIError error)
    {
        return Response.status(statusType).type("application/vnd.com.fico.blaze.internal.v1_0+json").entity(error).build();
    }
}
