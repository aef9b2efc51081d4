package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfigurationConstants;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsBase;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

/**
 * The project lifecycle REST endpoints: the lifecycle view of the projects, the staging of
 * projects, the lifecycle actions on the staged projects and the status of such an action. Each
 * hands the request to NdRmaProjectLCMEndpointsHelper. Moving projects is refused (403) to a user
 * whose role may not do it: staging and submitting need the submit-to-staging operation, approving
 * and rejecting the change-status operation, publishing the deploy-to-production operation. A
 * request the helper finds invalid is answered 400.
 */
@Path("/blaze/projects-lifecycle/")
public class NdRmaProjectLCMEndpoints extends NdRmaEndpointsBase
{
    /**
     * Handed to the base class through getSupplementatlLogger.
     */
    private static final Logger lcmLogger = NdDMPUtil.getLogger(NdRmaProjectLCMEndpoints.class);

    public NdRmaProjectLCMEndpoints(@Context Application app)
    {
        super(app);
    }

    @Override
    protected Logger getSupplementatlLogger()
    {
        return lcmLogger;
    }

    /**
     * The lifecycle view of the projects; with an action, only the projects in that state.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProjectsLifecycle(@Context HttpServletRequest request, @Context HttpServletResponse response,
            @QueryParam("action") String action)
    {
        try
        {
            NdRmaSession session = restSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
            return Response.ok(NdRmaProjectLCMEndpointsHelper.getProjectsLifeCycleStatusInfo(session, action),
                    MediaType.APPLICATION_JSON).build();
        }
        catch (Throwable t)
        {
            // statusOf picks 400 or 500 for the failure.
            return handleThrowable(t, statusOf(t));
        }
    }

    /**
     * Adds projects to or removes them from the staged projects, then generates the functions of
     * the added ones; answers a message per project id.
     */
    @PUT
    @Path("staging")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response stageProjects(@Context HttpServletRequest request, @Context HttpServletResponse response,
            NdDMProjectStagingRequestV1[] stagingRequests)
    {
        // Checked before a session is opened, so a refused user causes no repository work.
        if (!NdDMPProjectPermissionValidator.getInstance().isOperationAllowed(null, NdRmaHttpConfigurationConstants.SUBMIT_TO_STAGING_UI))
        {
            return createErrorResponse(Response.Status.FORBIDDEN, NdStrings.getString("LifecycleActionNotAllowed"));
        }
        try
        {
            NdRmaSession session = restSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
            // projectState generates the functions of the staged projects itself
            HashMap<String, String> states = NdRmaProjectLCMEndpointsHelper.projectState(session, stagingRequests);
            return Response.ok(states, MediaType.APPLICATION_JSON).build();
        }
        catch (Throwable t)
        {
            return handleThrowable(t, statusOf(t));
        }
    }

    /**
     * Runs a lifecycle action on the staged projects; run in the background unless async is
     * false, its status is then polled by its operation id.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response runLifecycleAction(@Context HttpServletRequest request, @Context HttpServletResponse response,
            @QueryParam("async") @DefaultValue("true") boolean async, NdDMProjectsLifecycleRequestV1 projectRequest)
    {
        // A missing request or action gives null, which operationOf checks as a submit.
        String action = projectRequest != null && projectRequest.getLifeCycleActionRequest() != null
                ? projectRequest.getLifeCycleActionRequest().getAction() : null;
        // The role check uses the action before the helper validates the request, so a forbidden
        // action answers 403 even when the request is also invalid.
        if (!NdDMPProjectPermissionValidator.getInstance().isOperationAllowed(null, operationOf(action)))
        {
            return createErrorResponse(Response.Status.FORBIDDEN, NdStrings.getString("LifecycleActionNotAllowed"));
        }
        try
        {
            NdRmaSession session = restSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
            NdProjectLifecylcleStatusV1 status = NdRmaProjectLCMEndpointsHelper.projectsLifecycle(session, projectRequest, async);
            // 202 when the action runs in the background, 200 otherwise; the body is the status in
            // both cases.
            return Response.status(async ? Response.Status.ACCEPTED : Response.Status.OK)
                    .type(MediaType.APPLICATION_JSON).entity(status).build();
        }
        catch (Throwable t)
        {
            return handleThrowable(t, statusOf(t));
        }
    }

    /**
     * The operation whose role check a lifecycle action needs (an action the helper does not know
     * is checked as a submit, and then refused by the helper).
     */
    private static String operationOf(String action)
    {
        // Action names are matched exactly, case included: "approved" is checked as a submit.
        if ("APPROVED".equals(action) || "REJECTED".equals(action))
        {
            return NdRmaHttpConfigurationConstants.CHANGE_STATUS_UI;
        }
        if ("PUBLISHED".equals(action))
        {
            return NdRmaHttpConfigurationConstants.DEPLOY_TO_PRODUCTION_UI;
        }
        return NdRmaHttpConfigurationConstants.SUBMIT_TO_STAGING_UI;
    }

    /**
     * A request the helper found invalid is answered 400, any other failure 500.
     */
    private static Response.Status statusOf(Throwable t)
    {
        // Every other Throwable, errors included, answers 500, since the endpoints catch
        // Throwable.
        return t instanceof NdDecisionModelerRequestValidationException ? Response.Status.BAD_REQUEST
                : Response.Status.INTERNAL_SERVER_ERROR;
    }

    /**
     * The status of a lifecycle action; an id no action was given is not found.
     */
    @GET
    @Path("tasks/{taskId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getLifecycleActionStatus(@PathParam("taskId") String taskId)
    {
        try
        {
            // Only NdRMAException is caught and answered 404; any other failure leaves the method.
            return Response.ok(NdRmaProjectLCMEndpointsHelper.getProjectLifecycleActionStatusByTaskId(taskId),
                    MediaType.APPLICATION_JSON).build();
        }
        catch (NdRMAException e)
        {
            return handleThrowable(e, Response.Status.NOT_FOUND);
        }
    }
}
