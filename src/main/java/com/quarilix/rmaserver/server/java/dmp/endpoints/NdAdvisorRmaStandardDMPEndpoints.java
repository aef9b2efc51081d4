/*
 * Serves the lifecycle REST calls under the dmp path for a component, branching on whether it is
 * an RMA functions component and on design time versus runtime. Commit builds a deployment status
 * from the deployed projects, may write its health JSON to the decision status file and pushes the
 * component configuration; for a functions component it only moves the system folder aside. Pulls
 * run in order pre_pull, pull, post_pull: pre_pull pauses the deployment manager change monitor
 * and clears workspaces and deployments, pull syncs files or configuration and resumes the
 * monitor, and post_pull registers ADM namespaces. A 205 RESET_CONTENT answer from pull or sync
 * signals that a restart is needed.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIDecisionModelerProjectLCMDao;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.handlers.daas.deploy.RuleServiceDeployer;
import com.quarilix.rmaserver.server.java.dmp.NdComponentConfigurationManager;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonConstants;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDMPDeploymentStatusInfo;
import com.quarilix.rmaserver.server.java.dmp.NdDMPLifecycleManagementUtil;
import com.quarilix.rmaserver.server.java.dmp.functions.NdRmaFunctionsComponent;
import com.quarilix.rmaserver.server.java.dmp.project.NdADMRegistrationEndpointsHelper;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoTracker;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectMultipleDeploymentsInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectStatusV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.admin.NdSystemRepositoryAdmin;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJsonUtil;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedIllegalStateException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.context.DMPContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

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
import javax.ws.rs.core.UriInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every handler resolves relative to the dmp path and reads the inherited context field for
 * servlet logging and session lookups; most handlers re-check isRmaFunctionsComponent on each call
 * instead of caching it.
 */
@Path("dmp")
public class NdAdvisorRmaStandardDMPEndpoints extends NdStandardDMPEndpoints {

    /**
     * Also handed to the superclass through getSupplementatlLogger, so inherited endpoints log to
     * the same logger.
     */
    private static final NdLogger logger = NdLog4JConsoleFactory
            .getLogger(NdAdvisorRmaStandardDMPEndpoints.class.getName());

    /**
     * Shared per instance by commit and decisionstatus for session lookups; pull builds its own
     * NdRmaRESTSupport instances instead.
     */
    protected final NdRmaRESTSupport restSupport = new NdRmaRESTSupport();

    /**
     * Resolved against the data directory; pre_pull uses the file names found here to pick which
     * entries of the deployments directory to delete.
     */
    public static final String DMP_SAVED_DEPLOYMENTS_SUBDIR = "DMP-INF/deployments";

    /**
     * Folder name moved between the repository and data directories by configureForExport and
     * revertConfigureForExport.
     */
    private static final String systemFolderName = "system";

    /**
     * The JAX-RS runtime injects the Application, which is passed straight to the superclass.
     */
    public NdAdvisorRmaStandardDMPEndpoints(@Context Application application) {
        super(application);
    }

    /**
     * Checked afresh on every call, so commit's finally block and the pull helpers all reach the
     * same answer as the handler that called them.
     */
    private boolean isRmaFunctionsComponent() {
        return this.getComponent() instanceof NdRmaFunctionsComponent;
    }

    /**
     * Moves the repository's system folder into the data directory; commit calls it for a
     * functions component, and revertConfigureForExport undoes it.
     */
    public static void configureForExport() throws IOException {
        NdUploadRulesSupport.ComponentPathInfo componentPathInfo = new NdUploadRulesSupport.ComponentPathInfo();

        File repoSystem = new File(componentPathInfo.repositoryDir, systemFolderName);
        // After a successful move the repository folder is gone, so a second call returns here and
        // is harmless.
        if (!repoSystem.exists()) {
            return;
        }
        File dataSystem = new File(componentPathInfo.dataDir, systemFolderName);
        // tryRenameFolder reports failure by returning false, which becomes an IOException
        // carrying a localized message.
        if (!NdIOUtil.tryRenameFolder(repoSystem, dataSystem, 5, 1000)) {
            throw new IOException(
                    NdStrings.lookup("FailedToMoveSystemFolder"));
        }
    }

    /**
     * Restores the repository's system folder in one of three ways: nothing when it already
     * exists, a rename back from the data directory when the moved copy is there, or else a fresh
     * copy from repoRepositoryDir.
     */
    public static void revertConfigureForExport() throws IOException {
        NdUploadRulesSupport.ComponentPathInfo componentPathInfo = new NdUploadRulesSupport.ComponentPathInfo();

        File repoSystem = new File(componentPathInfo.repositoryDir, systemFolderName);
        // Checked before the data directory so a folder that is already in place is never
        // overwritten by the moved copy.
        if (repoSystem.exists()) {
            return;
        }
        File dataSystem = new File(componentPathInfo.dataDir, systemFolderName);
        if (dataSystem.exists()) {
            if (!NdIOUtil.tryRenameFolder(dataSystem, repoSystem, 5, 1000)) {
                throw new IOException(
                        NdStrings.lookup("FailedToRestoreSystemFolder"));
            }
        } else {
            // Reached only when neither copy exists, for example when configureForExport never ran
            // on this machine; the source is the repoRepositoryDir tree rather than repositoryDir.
            File repoSystemSource = new File(componentPathInfo.repoRepositoryDir,
                    systemFolderName);
            try {
                // A copy failure is wrapped with the same localized message as a failed rename, so
                // callers see one message whichever path failed.
                NdIOUtil.copyFolder(repoSystemSource.getAbsolutePath(), repoSystem.getAbsolutePath());
            } catch (IOException e) {
                throw new NdWrappedIOException(
                        NdStrings.lookup("FailedToRestoreSystemFolder"), e);
            }
        }
    }

    /**
     * For a normal component this pauses the change monitor, opens a session, checks that
     * something is deployed, builds the status, optionally writes it and pushes configuration; the
     * result is 200, 412 when nothing is deployed or function generation fails, or 500 for a
     * failed push or any other exception.
     */
    @POST
    @Path("commit")
    public Response commit(@Context HttpServletRequest httpServletRequest,
                           @Context HttpServletResponse httpServletResponse, @Context UriInfo uriInfo) {

        final long startTime = System.currentTimeMillis();
        try {
            logger.info("In 'commit' endpoint.");
            log("POST 'commit' took: " + (System.currentTimeMillis() - startTime) + " ms.");
            // A functions component returns here before the monitor is paused, which is why the
            // finally block skips the resume for it.
            if (isRmaFunctionsComponent()) {
                configureForExport();
                log("POST 'commit' took: " + (System.currentTimeMillis() - startTime) + " ms.");
                return Response.status(Status.OK).build();
            }

            // Paused before any project data is read; the finally block resumes it on every exit,
            // including the early 412 returns.
            NdDMPDeploymentManagerChangeMonitor.pauseMonitor(0);

            NdRmaSession rmaSession = restSupport.getRmaSession(context, httpServletRequest, httpServletResponse,
                    true);

            // Collect the deployed projects to build the decision status from
            NdDecisionModelerProjectInfoTracker projectInfoTracker = NdRmaProjectEndpointsHelper
                    .getProjectInfoTracker(rmaSession.getRepository());
            List<NdDecisionModelerProjectInfoV1> deployedProjects = projectInfoTracker
                    .getDeployedProjectsInfo(rmaSession);
            NdIDecisionModelerProjectLCMDao decisionModelerProjectLCMDao = NdDataAccessorFactory.getDMProjectLCMDao();
            List<?> projectLCMStatusList = null;
            // With no DAO available the LCM list stays null, and only the deployed project list
            // decides the precondition below.
            if (decisionModelerProjectLCMDao != null) {
                projectLCMStatusList = decisionModelerProjectLCMDao.getAllProjectsLCMStatus();
            }
            NdDMPDeploymentStatusInfo deploymentStatus = null;

            // Fails only when both sources are empty; for example no deployed projects and a null
            // DAO gives 412 with the localized message, while one LCM status entry is enough to go
            // on.
            if(deployedProjects.size() == 0 && (projectLCMStatusList == null || projectLCMStatusList.isEmpty())){
                logger.info("There are no deployed projects, so failing commit.");
                String message = NdStrings.lookup("MustBeReadyForCommitBeforePublish");
                Response r = Response.status(Status.PRECONDITION_FAILED).entity(message).build();
                log("POST 'commit' took: " + (System.currentTimeMillis() - startTime) + " ms. Number of projects are zero, so commit will be failed.");
                return r;
            }

            // Chooses the status source: the tracker's deployed projects, which also drive
            // function generation, or the file names found in the deployment status directory.
            if (!NdDMPUtil.isDecisionStatusFromFiles()) {
                deploymentStatus = new NdDMPDeploymentStatusInfo(deployedProjects);

                try {
                    // A NdWrappedIllegalStateException here maps to 412 with its own message
                    // instead of the generic 500 from the outer catch.
                    NdRmaEndpointsUtil.generateFunctions(rmaSession, deployedProjects);
                } catch (NdWrappedIllegalStateException e) {
                    Response r = Response.status(Status.PRECONDITION_FAILED).entity(e.getMessage()).build();
                    log("POST 'commit' took: " + (System.currentTimeMillis() - startTime) + " ms. Function generation failed.", e);
                    return r;
                }
            } else {

                File decisionStatusDir = NdDMPUtil.getDeploymentStatusDir();
                List<String> decisionStatusFiles = new ArrayList<String>();
                // If the status directory does not exist, deploymentStatus is built from an empty
                // list.
                if (decisionStatusDir.exists()) {
                    // Each file name is used as a project ID; a directory holding files p1 and p2
                    // yields a status built from the tracker entries for p1 and p2.
                    decisionStatusFiles = Arrays.asList(decisionStatusDir.list());
                }

                if (decisionStatusFiles != null) {
                    List<NdDecisionModelerProjectInfoV1> deployedInfoList = new ArrayList<NdDecisionModelerProjectInfoV1>();

                    for (String id : decisionStatusFiles) {
                        // Names with no matching project in the tracker are skipped silently, so
                        // stray files do not break the status.
                        NdDecisionModelerProjectInfoV1 project = projectInfoTracker.lookupProjectById(id);
                        if(project != null) {
                            logger.info(id+" is added to decisionstatus endpoint");
                            deployedInfoList.add(project);
                        }
                    }

                    deploymentStatus = new NdDMPDeploymentStatusInfo(deployedInfoList);
                }


            }

            // Written only at design time with component configuration enabled; the runtime branch
            // of decisionstatus reads this same file back.
            if (NdDMPUtil.isComponentConfigEnabled() && NdDMPUtil.isDesignTime()) {
                Object json =  deploymentStatus.health();
                NdJsonUtil.getObjectMapper().writerWithDefaultPrettyPrinter()
                        .writeValue(NdDMPComponentJsonConstants.DECISION_STATUS_FILE, json);
            }


            // With component configuration disabled the push is skipped and commit succeeds at
            // once; otherwise a push that returns false gives 500 with a localized message.
            if (!NdDMPUtil.isComponentConfigEnabled()
                    || NdComponentConfigurationManager.getInstance().pushConfiguration()) {
                log("POST 'commit' took: " + (System.currentTimeMillis() - startTime) + " ms.");
                return Response.status(Status.OK).build();
            } else {
                String message = NdStrings.lookup("PushConfigDirFailed");
                logger.severe(message);
                Response r = Response.status(Status.INTERNAL_SERVER_ERROR).entity(message).build();
                log("POST 'commit' took: " + (System.currentTimeMillis() - startTime) + " ms. Push configuration failed.");
                return r;
            }

        } catch (Exception e) {
            // Any exception becomes a WebApplicationException carrying a bare 500 response, logged
            // to both the servlet context and the logger, and rethrown for JAX-RS to answer.
            WebApplicationException ex = new WebApplicationException(e,
                    Response.status(Status.INTERNAL_SERVER_ERROR).build());
            context.log(NdWrappedExceptionSupport.getMessage(ex), e);
            logger.severe(NdWrappedExceptionSupport.getMessage(ex), e);
            throw ex;
        } finally {
            try {
                // Mirrors the early return above: a functions component never paused the monitor,
                // so it is not resumed for it.
                if (!isRmaFunctionsComponent()) {
                    NdDMPDeploymentManagerChangeMonitor.resumeMonitor(0);
                }
            } catch (Exception e) {
                // An exception thrown from a finally block replaces whatever response or exception
                // the try produced, so a failed resume always ends the request with 500.
                WebApplicationException ex = new WebApplicationException(e,
                        Response.status(Status.INTERNAL_SERVER_ERROR).build());
                context.log(NdWrappedExceptionSupport.getMessage(ex), e);
                logger.severe(NdWrappedExceptionSupport.getMessage(ex), e);
                throw ex;
            }
        }
    }

    /**
     * Flags parsed from the JSON body shared by pre_pull and pull; it is an inner class so the
     * constructor can log through the endpoint's context.
     */
    private final class PullOptions {
        public final boolean prototypeChanges;
        public final boolean configurationChanges;
        public final boolean rollback;
        public final String componentRevisionId;

        PullOptions(String pullRequest) throws JSONException {
            JSONObject json = new JSONObject(pullRequest);
            // Both flags are required: a missing or non-boolean value throws JSONException out of
            // the constructor, which the calling handlers turn into 500.
            prototypeChanges = json.getBoolean("prototypeChanges");
            configurationChanges = json.getBoolean("configurationChanges");
            boolean rb = false;
            // A missing or invalid rollback is logged as severe and read as false; for example
            // {"prototypeChanges":true,"configurationChanges":false} gives rollback false and a
            // null componentRevisionId.
            try {
                if (json.getBoolean("rollback")) {
                    rb = true;
                }
            } catch (JSONException je) {
                logger.severe(NdWrappedExceptionSupport.getMessage(je), je);
                context.log(NdWrappedExceptionSupport.getMessage(je), je);
            }
            rollback = rb;
            String revId = null;
            // componentRevisionId is optional in the request
            if (json.has("componentRevisionId")) {
                revId = json.getString("componentRevisionId");
            }
            componentRevisionId = revId;
        }
    }

    /**
     * Parses the options and prepares the deployments before a pull; the constructor runs inside
     * the try, so malformed JSON also comes back as a 500 text response carrying the exception
     * message.
     */
    @POST
    @Path("pre_pull")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.TEXT_PLAIN})
    public Response pre_pull(String pullRequest) throws JSONException {
        logger.info("In 'pre_pull' endpoint with data " + pullRequest);
        final long startTime = System.currentTimeMillis();
        String resultMessage = "pre_pull sucessful";
        // Starts as 500 and becomes OK only once prepareDeployments returns without throwing.
        Status status = Status.INTERNAL_SERVER_ERROR;
        Response r;
        try {
            PullOptions pullOptions = new PullOptions(pullRequest);
            prepareDeployments(pullOptions.prototypeChanges, pullOptions.configurationChanges, pullOptions.rollback);
            status = Status.OK;
        } catch (Exception e) {
            resultMessage = NdWrappedExceptionSupport.getMessage(e);
            logger.severe(resultMessage, e);
            context.log(resultMessage, e);
            status = Status.INTERNAL_SERVER_ERROR;
        } finally {
            // Built in finally so success and failure produce the same plain-text shape, differing
            // only in status and message.
            r = Response.status(status).type(MediaType.TEXT_PLAIN_TYPE)
                    .entity(resultMessage).build();
        }
        log("POST 'pre_pull' took: " + (System.currentTimeMillis() - startTime) + " ms.");
        return r;
    }

    /**
     * Clears state ahead of a pull: for a rollback or a configuration change it clears workspaces,
     * deployments and ADM registrations; for a prototype-only change it deletes the saved
     * deployment files; with neither flag set it does nothing.
     */
    private void prepareDeployments(boolean prototypeChanges, boolean configurationChanges, boolean rollback)
            throws Exception {
        // Rollback takes this branch even when prototypeChanges is also true; for example
        // rollback=true, configurationChanges=false still clears the workspaces.
        if (rollback || configurationChanges) {
            if (!isRmaFunctionsComponent() && NdDMPUtil.isDesignTime()) {
                // The monitor is paused here and resumed by the pull endpoint once the pull
                // request has been processed.
                NdDMPDeploymentManagerChangeMonitor.pauseMonitor(0);
            }
            // The directory cleanup below runs at design time for functions components too,
            // although only other components pause the monitor.
            if (NdDMPUtil.isDesignTime()) {
                File workspacesDir = new File(NdDMPUtil.getDataDir(), "workspaces");
                if (workspacesDir.exists()) {
                    // A failed delete throws before the saved deployments and ADM registrations
                    // are touched, so pre_pull answers 500 and the later steps are skipped.
                    if (!NdIOUtil.tryDeleteFolder(workspacesDir, 5, 1000)) {
                        throw new IOException(
                                NdStrings.lookup("FailedToDeleteWorkspacesDirectory"));
                    }
                }

                File savedDeploymentsDir = new File(NdDMPUtil.getDataDir(),
                        DMP_SAVED_DEPLOYMENTS_SUBDIR);
                if (savedDeploymentsDir.exists()) {
                    File deploymentsDir = NdDMPUtil.getDeploymentsDir();
                    File[] savedDeployments = savedDeploymentsDir.listFiles();
                    // Only deployments whose names match a saved entry are deleted; if the saved
                    // directory holds x, deploymentsDir/x is removed and every other deployment
                    // and the saved copies stay.
                    for (File savedDeployment : savedDeployments) {
                        File deployment = new File(deploymentsDir, savedDeployment.getName());
                        if (deployment.exists()) {
                            deployment.delete();
                            logger.info("Deleted deployment: " + deployment.getName());
                        }
                    }
                }
            }
            // Removes this component's ADM registrations; post_pull registers namespaces again
            // only when none remain.
            if (isAdmRegistrationEnabled()) {
                NdADMRegistrationEndpointsHelper.deleteADMRegistrationsForComponent(
                        NdDMPUtil.getContext().getComponentUUID(), false);
            }
        } else if (prototypeChanges && !configurationChanges) {
            // Project upgrade in progress
            // delete old deployments from decisions folder
            if (!isRmaFunctionsComponent() && NdDMPUtil.isDesignTime()) {
                // In the prototype-only case the saved copies themselves are deleted, not the
                // matching entries in the deployments directory.
                File savedDeploymentsDir = new File(NdDMPUtil.getDataDir(),
                        DMP_SAVED_DEPLOYMENTS_SUBDIR);
                if (savedDeploymentsDir.exists()) {
                    File[] savedDeployments = savedDeploymentsDir.listFiles();
                    for (File deployment : savedDeployments) {
                        if (deployment.exists()) {
                            deployment.delete();
                            logger.info("Deleted deployment file: " + deployment.getName());
                        }
                    }
                }
            }
        }

        if (isRmaFunctionsComponent()) {
            return;
        }
    }

    /**
     * Applies a pull and answers 205 when a restart is needed, 200 on success and 500 with the
     * exception message on failure; the work done depends on component kind, design time or
     * runtime, and the change flags.
     */
    @POST
    @Path("pull")
    @Produces({MediaType.APPLICATION_JSON})
    public Response pull(@Context HttpServletRequest httpServletRequest,
                         @Context HttpServletResponse httpServletResponse, String pullRequest) {
        logger.info(NdStrings.formatWithOne("PullEndpoint", pullRequest));

        final long startTime = System.currentTimeMillis();
        String resultMessage = NdStrings.lookup("PullSuccessful");
        Status status = Status.OK;
        boolean restartNeeded = false;
        Response r;

        try {

            NdRmaSession session = null;

            PullOptions pullOptions = new PullOptions(pullRequest);

            if (!isRmaFunctionsComponent()) {

                if (NdDMPUtil.isDesignTime()) {

                    try {
                        // A session is only needed for prototype-only changes (e.g. project upgrade)
                        if (pullOptions.prototypeChanges && !pullOptions.configurationChanges) {
                            NdRmaRESTSupport support = new NdRmaRESTSupport();
                            session = support.getRmaSession(context, httpServletRequest, httpServletResponse, false);
                        }
                        restartNeeded = processPullRequest(pullOptions, session);
                    } finally {
                        // Uses the same rollback-or-configuration test that made pre_pull pause
                        // the monitor, so each pause is paired with a resume even when
                        // processPullRequest throws.
                        if (pullOptions.rollback || pullOptions.configurationChanges) {
                            NdDMPDeploymentManagerChangeMonitor.resumeMonitor(0);
                        }
                    }

                } else {
                    // Make sure to restart if there are changes to configuration
                    restartNeeded = needsRestartForConfiguration(pullOptions);
                }

            } else {

                // --------------------------------------------------
                // RMA Functions component
                // --------------------------------------------------

                NdRmaRESTSupport support = new NdRmaRESTSupport();
                // A functions component always opens a session, because both branches below work
                // on its repository.
                session = support.getRmaSession(context, httpServletRequest, httpServletResponse, false);

                if (pullOptions.prototypeChanges && !pullOptions.configurationChanges) {

                    if (NdDMPUtil.isDesignTime()) {
                        // Syncs the system folder and component files first, then drops the
                        // design-time deployments folder under the data directory; the delete
                        // result is not checked.
                        syncComponentFiles(session);
                        File designTimeDeploymentsDir = new File(NdDMPUtil.getDataDir(), "deployments");
                        if (designTimeDeploymentsDir.exists()) {
                            NdIOUtil.tryDeleteFolder(designTimeDeploymentsDir);
                        }
                    }
                } else {
                    // This can happen in design time or in runtime.
                    File runtimeWorkspacesDir = new File(NdDMPUtil.getDataDir(), "workspace");
                    // The runtime workspace is copied from the repository only once; an existing
                    // data workspace is kept and brought up to date through the repository below.
                    if (!runtimeWorkspacesDir.exists()) {
                        NdIOUtil.copyFolder(new File(NdDMPUtil.getRepositoryDir(), "workspace").getAbsolutePath(),
                                runtimeWorkspacesDir.getAbsolutePath());
                    }

                    // Update the versioned project folder of the managed workspace to its latest revision
                    NdLocation projectLocation = NdLocationFactory.createLocation("/Business User Projects");
                    // Reaches the connection context through the session's repository, so the
                    // update runs against the workspace that session is bound to.
                    NdRomConnectionContext cc = ((NdRmaRepository2)session.getRepository()).getRomConnectionContext();

                    // Only a versioned project folder is updated, which leaves an unversioned
                    // workspace as it is.
                    if (cc.getWorkspace().getWorkspaceVersionManager().isVersioned(projectLocation, true)) {
                        NdRmaServiceSupport.updateEntry(projectLocation, cc, true);
                    }
                }
            }
            // Only the non-functions paths set restartNeeded, so a successful functions pull
            // always answers 200.
            status = restartNeeded ? Status.RESET_CONTENT : Status.OK;
        } catch (Exception e) {
            resultMessage = NdWrappedExceptionSupport.getMessage(e);
            context.log(resultMessage, e);
            logger.severe(NdWrappedExceptionSupport.getMessage(e), e);
            status = Status.INTERNAL_SERVER_ERROR;
        } finally {
            // On failure the message was replaced in the catch, so the body carries the exception
            // text instead of the success message.
            r = Response.status(status).type(MediaType.TEXT_PLAIN_TYPE).entity(resultMessage).build();
        }
        log("POST 'pull' took: " + (System.currentTimeMillis() - startTime) + " ms. Returned HTTP code: " + status);
        return r;
    }

    /**
     * After a successful pull, registers ADM namespaces for the component when ADM registration is
     * enabled and it has none yet; the answer is always 200, and on an error only the message body
     * changes.
     */
    @POST
    @Path("post_pull")
    @Produces({MediaType.APPLICATION_JSON})
    public Response post_pull(@Context HttpServletRequest httpServletRequest,
                              @Context HttpServletResponse httpServletResponse, String pullRequest) {
        logger.info(NdStrings.formatWithOne("PostPullEndpoint", pullRequest));

        final long startTime = System.currentTimeMillis();
        String resultMessage = NdStrings.lookup("PostPullSuccessful");
        Status status = Status.OK;
        Response r;

        try {
            if (isAdmRegistrationEnabled()) {
                JSONObject json = new JSONObject(pullRequest);
                // The success key is required; without it an exception is logged and the body
                // carries its message while the status stays 200.
                boolean success = json.getBoolean("success");

                if (success) {
                    NdDMPContext ctx = NdDMPUtil.getContext();
                    String componentUUID = ctx.getComponentUUID();
                    String solutionUUID = ctx.getSolutionUUID();

                    // Register the namespaces only if the component has no ADM registrations yet
                    if (NdADMRegistrationEndpointsHelper.getADMRegisteredProjectInfos(componentUUID).length == 0) {
                        NdADMRegistrationEndpointsHelper.registerNamespacesForComponent(solutionUUID, componentUUID,
                                "design", true);
                    }
                }
            }
        } catch (Exception e) {
            resultMessage = NdWrappedExceptionSupport.getMessage(e);
            logger.severe(resultMessage, e);
        } finally {
            r = Response.status(status).type(MediaType.TEXT_PLAIN_TYPE).entity(resultMessage).build();
        }
        log("'post_pull' took: " + (System.currentTimeMillis() - startTime) + " ms. Returned HTTP code: " + status);
        return r;
    }

    /**
     * Reports whether a restart is needed; only a non-functions component at runtime can get 205,
     * when the configuration manager says a configuration pull is due.
     */
    @POST
    @Path("sync")
    @Produces({MediaType.APPLICATION_JSON})
    public Response sync(@Context HttpServletRequest httpServletRequest,
                         @Context HttpServletResponse httpServletResponse, String pullRequest) {
        logger.info(NdStrings.formatWithOne("SyncEndpoint", pullRequest));

        final long startTime = System.currentTimeMillis();
        Status status = Status.OK;
        String resultMessage = NdStrings.lookup("SyncSuccessful");
        Response r;
        try {
            if (!isRmaFunctionsComponent()) {
                if (!NdDMPUtil.isDesignTime() && NdComponentConfigurationManager.getInstance().checkIfPullConfigurationNeeded()) {
                    logger.info("Sync endpoint: Change in the configuration, hence restart is needed.");
                    resultMessage = NdStrings.lookup("SyncRestart");
                    status = Status.RESET_CONTENT;
                    // This early return hands back its own response; the finally block still runs
                    // but its response is discarded, and the timing log below is skipped.
                    return Response.status(status).type(MediaType.TEXT_PLAIN_TYPE)
                            .entity(resultMessage).build();
                }
            }

        } catch (Exception e) {
            resultMessage = NdWrappedExceptionSupport.getMessage(e);
            context.log(resultMessage, e);
            logger.severe(NdWrappedExceptionSupport.getMessage(e), e);
            status = Status.INTERNAL_SERVER_ERROR;
        } finally {
            r = Response.status(status).type(MediaType.TEXT_PLAIN_TYPE)
                    .entity(resultMessage).build();
        }

        log("POST 'sync' took: " + (System.currentTimeMillis() - startTime) + " ms. Returned HTTP code: "
                + status);
        return r;
    }

    /**
     * Does the design-time pull for a non-functions component and returns the rollback flag, which
     * pull uses as its restart signal; functions components get the flag back unchanged without
     * any work.
     */
    private boolean processPullRequest(PullOptions pullOptions, NdRmaSession session) throws Exception {

        if (isRmaFunctionsComponent()) {
            return pullOptions.rollback;
        }

        // Set once a configuration push has been attempted, whatever its result
        boolean pushConfigurationDone = false;
        // Detects the first pull: both flags set, no rollback and no revision ID; for example
        // {"prototypeChanges":true,"configurationChanges":true} leads to asking for the last
        // pulled revision.
        if (pullOptions.prototypeChanges && pullOptions.configurationChanges && !pullOptions.rollback && pullOptions.componentRevisionId == null) {
            logger.info("Checking if this is first 'pull' request in the design environment.");
            String componentRevisionId = NdComponentConfigurationManager.getInstance()
                    .getLastPulledComponentRevision();

            // A null last pulled revision means nothing has been pulled yet, so the local
            // configuration is pushed instead of pulled.
            if (componentRevisionId == null) {
                logger.info("Pushing component state configuration.");

                long startTime = System.currentTimeMillis();
                boolean pushSucceeded = NdComponentConfigurationManager.getInstance().pushConfiguration();
                // Set whatever the push returned, so even a failed push skips the policy merge and
                // the configuration pull below.
                pushConfigurationDone = true;
                long endTime = System.currentTimeMillis() - startTime;
                // Only the failure message includes the elapsed time; a success logs just the word
                // success.
                logger.info("Component state push status: "
                        + (pushSucceeded ? "success" : "failure. Time taken: " + endTime + " ms."));

            }
        }

        // The security policy is merged only when no push took place in this request.
        if (!pushConfigurationDone) {
            new NdSecurityPolicyUpdater().mergePolicyAfterComponentChange();
        }

        // pull opens a session only for this prototype-only combination, and this is the only
        // branch here that uses it; files are synced before projects are redeployed.
        if (pullOptions.prototypeChanges && !pullOptions.configurationChanges) {
            long startTime = System.currentTimeMillis();
            syncComponentFiles(session);
            deployProjectsAfterUpgrade(session);
            logger.info("Component upgrade process took: " + (System.currentTimeMillis() - startTime) + " ms.");
        } else {
            // pull the configuration unless it was just pushed
            if (!pushConfigurationDone && NdComponentConfigurationManager.getInstance()
                    .pullConfigurationIfNeeded()) {
                // A new configuration was pulled
                NdDMPDeploymentManagerChangeMonitor.setLastUpdate(new Date());

                if (!pullOptions.rollback && pullOptions.configurationChanges) {
                    // The deployments directory comes from the DMP_DATA_DIR environment value; the
                    // project WAR is deployed only when it exists, while the LCM reset below runs
                    // either way.
                    File deploymentDir = new File(DMPContext.getEnv("DMP_DATA_DIR"), "/DMP-INF/deployments");
                    logger.info("### Pull Endpoint -- Check if deployments directory " + deploymentDir.getName()
                            + "::" + deploymentDir.toPath() + " exists. ### " + deploymentDir.exists());
                    if (deploymentDir.exists()) {
                        logger.info("Deploying project artifacts for pull endpoint.");
                        NdDMPLifecycleManagementUtil.deployProjectWar("pull");
                    }
                    resetProjectLcmStatus();
                }
            }
        }
        // A rollback always asks the caller to restart, whatever work ran above.
        return pullOptions.rollback;
    }

    /**
     * Resets the lifecycle status of every project that is neither new nor configured to configured.
     */
    private void resetProjectLcmStatus() throws NdRMAException, IOException {
        // The tracker is obtained with a null repository; for example projects in NEW, CONFIGURED
        // and any other status lead to only the third project's ID being set to CONFIGURED.
        NdDecisionModelerProjectInfoTracker projectInfoTracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(null);
        List<NdDecisionModelerProjectInfoV1> projectInfoList = projectInfoTracker.getProjectsInfo();
        List<String> projectIds = new ArrayList<String>();
        if (projectInfoList.size() > 0) { //If there are no projects, no op.
            for (NdDecisionModelerProjectInfoV1 projectInfo : projectInfoList) {
                if (!projectInfo.getLifeCycleStatus().equals("NEW") && !projectInfo
                        .getLifeCycleStatus().equals("CONFIGURED")) {
                    projectIds.add(projectInfo.getId());
                }
            }
        }
        // Skips the update call when no project needs resetting.
        if (projectIds.size() > 0) {
            logger.info("Reset project LCM status after pull configuration");
            projectInfoTracker.updateProjectLCMStatus(projectIds, "CONFIGURED");
        }
    }

    /**
     * Used by pull at runtime: a restart is needed only for a non-functions component with
     * configuration changes and no prototype changes, so prototype=true with configuration=true
     * gives false.
     */
    private boolean needsRestartForConfiguration(PullOptions pullOptions) throws Exception {

        boolean restartNeeded = false;
        if (!isRmaFunctionsComponent()) {
            // Restart is needed in the runtime environments when configuration changes
            if (!pullOptions.prototypeChanges && pullOptions.configurationChanges) {
                logger.info("Pull endpoint: Change in the configuration, hence restart is needed.");
                restartNeeded = true;
            }
        }
        return restartNeeded;
    }

    /**
     * Brings the data side up to date with the repository: it syncs the system folder between the
     * two workspaces, logs each entry's result, refreshes deploymentJars and copies
     * component.json, plus multiprojectUIContributions.json for non-functions components.
     */
    private void syncComponentFiles(NdRmaSession session) throws NdRomException, IOException {
        // Both flags passed to synchronizeSystemFolder are true and the lock timeout is 1; both
        // derive from the single updateToVersion value.
        boolean updateToVersion = true;
        boolean perserveContend = updateToVersion;
        int lockTimeout = 1;

        // A non-functions component keeps its workspace under /DMP-INF/workspace, a functions
        // component under workspace; the same relative path is resolved against both the
        // repository and data directories.
        String workspaceDir = "/DMP-INF/workspace";
        if (isRmaFunctionsComponent()) {
            workspaceDir = "workspace";
        }
        NdLocation systemFolderLocation = NdRomConstants.SYSTEM_FOLDER_LOCATION;

        // Sync the system folder between the repository and data workspaces
        NdEntryUpdateInfo[] updateInfo = NdSystemRepositoryAdmin.synchronizeSystemFolder(
                openRepositoryConnection(session, new File(NdDMPUtil.getRepositoryDir(),
                        workspaceDir).getPath()), openRepositoryConnection(session,
                new File(NdDMPUtil.getDataDir(), workspaceDir).getPath()),
                systemFolderLocation, perserveContend, updateToVersion, lockTimeout);

        // Logs one line per synchronized entry, followed by the completion message.
        logUpdateInfos(updateInfo);
        logger.info(NdStrings.lookup("SyncComplete"));

        // Refresh the deployment jars folder from the repository
        File deploymentJarSrc = null;
        File dataDeploymentJarDest = new File(NdDMPUtil.getDataDir(), "deploymentJars");
        // The jars are copied only after the old data copy was deleted; if the delete fails the
        // old jars stay in place and nothing is copied.
        if (NdIOUtil.tryDeleteFolder(dataDeploymentJarDest)) {
            deploymentJarSrc = new File(NdDMPUtil.getRepositoryDir(), "deploymentJars");
            NdIOUtil.copyFolder(deploymentJarSrc.getPath(), dataDeploymentJarDest.getPath());
            logger.info(NdStrings.lookup("DeploymentJarsComplete"));
        }

        // copy the component.json from repo to data
        File srcFile = new File(NdDMPUtil.getRepositoryDir(), "/DMP-INF/component.json");
        File destFile = new File(NdDMPUtil.getDataDir(), "/DMP-INF/component.json");
        // The old destination is deleted first so the native copy writes a fresh file at the
        // canonical path.
        if (destFile.exists()) {
            destFile.delete();
        }
        NdDotNETLib.getNativeIOSupport().copyFile(srcFile.getCanonicalPath(), destFile.getCanonicalPath());

        // copy the multiprojectUIContributions.json from repo to data
        if (!isRmaFunctionsComponent()) {
            // Same delete-then-copy step for the UI contributions file, which only non-functions
            // components take.
            srcFile = new File(NdDMPUtil.getRepositoryDir(), "/DMP-INF/multiprojectUIContributions.json");
            destFile = new File(NdDMPUtil.getDataDir(), "/DMP-INF/multiprojectUIContributions.json");
            if (destFile.exists()) {
                destFile.delete();
            }
            NdDotNETLib.getNativeIOSupport().copyFile(srcFile.getCanonicalPath(), destFile.getCanonicalPath());
        }
    }

    /**
     * Turns each entry's update state into a localized label; states 0 to 5 are logged, and any
     * other state produces no line.
     */
    private void logUpdateInfos(NdEntryUpdateInfo[] updateInfos) {
        for (int i = 0; i < updateInfos.length; ++i) {
            NdEntryUpdateInfo entryUpdateInfo = updateInfos[i];

            String logMessage = null;
            switch (entryUpdateInfo.getUpdateState()) {
                case 0:
                    logMessage = NdStrings.lookup("Updated");
                    break;
                case 1:
                    logMessage = NdStrings.lookup("Merged");
                    break;
                case 2:
                    logMessage = NdStrings.lookup("Added");
                    break;
                case 3:
                    logMessage = NdStrings.lookup("SkippedDueToVersioningFailure");
                    break;
                case 4:
                    logMessage = NdStrings.lookup("SkippedDueToOtherFailure");
                    break;
                case 5:
                    logMessage = NdStrings.lookup("Deleted");
                    break;
                default:
                    break;
            }
            if (logMessage != null) {
                // For example an entry in state 1 at location L whose wrapped exception says M
                // logs the merged label, then " - L", the localized colon and M.
                logMessage += " - " + entryUpdateInfo.getLocation();

                if (entryUpdateInfo.getWrappedException() != null) {
                    logMessage += NdLocalizedConstants.getColon() + entryUpdateInfo.getWrappedException()
                            .getMessage();
                }
                logger.info(logMessage);
            }
        }
    }

    /**
     * Opens a separate file repository connection for the given folder as the session's
     * default_user and returns its connection context; syncComponentFiles opens two of these, one
     * for the repository workspace and one for the data workspace.
     */
    private NdRomConnectionContext openRepositoryConnection(NdRmaSession rmaSession, String repositoryFolder)
            throws NdRomException {
        int connectCount = 1;
        String userName = (String)rmaSession.getSessionProperties().getSessionProperty(
                "default_user");

        // Open connection to repository and connection context.
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(repositoryFolder);
        connection.setUser(userName);

        // Get connection manager from factory parameterized by the repository connection.
        NdRomConnectionManager connectionManager
                = NdRomFactory.newRepositoryConnectionManager(connection);

        // Connect with connection count.
        connectionManager.connect(connectCount);

        // Get the connection context.
        return connectionManager.getConnectionContext();
    }

    /**
     * Redeploys after a component upgrade: every project whose status is not NEW is first
     * undeployed and then deployed again, and each project with deployment enabled is added to the
     * component JSON helper.
     */
    private void deployProjectsAfterUpgrade(NdRmaSession rmaSession) throws Exception {
        logger.info(NdStrings.lookup("deployAfterUpgradeInProgress"));
        List<NdDecisionModelerProjectInfoV1> projectInfoList =
                NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository())
                        .getDeployedProjectsInfoForUpgrade(rmaSession);
        if(projectInfoList.isEmpty()){
            logger.info(NdStrings.lookup("NoDeployments"));
        } else {
            List<NdDecisionModelerProjectInfoV1> deployedProjectList = new ArrayList<>();

            NdDMPComponentJsonHelper componentJsonHelper = new NdDMPComponentJsonHelper();

            for (NdDecisionModelerProjectInfoV1 ndDecisionModelerProjectInfoV1 : projectInfoList) {
                // The NEW check and the deployment-enabled check are independent, so a NEW project
                // with deployment enabled is still added to the helper but not redeployed.
                if (!ndDecisionModelerProjectInfoV1.getLifeCycleStatus().equals("NEW")) {
                    deployedProjectList.add(ndDecisionModelerProjectInfoV1);
                }
                if (ndDecisionModelerProjectInfoV1.isDeploymentEnabled()) {
                    componentJsonHelper.addProject(ndDecisionModelerProjectInfoV1);
                }
            }

            logger.info(NdStrings.formatWithOne("foundProjectsCount", deployedProjectList.size()));

            if (!deployedProjectList.isEmpty()) {

                // Jackson serializes the project infos and reads them back as the
                // multiple-deployments type, carrying over fields whose names match.
                NdDecisionModelerProjectMultipleDeploymentsInfoV1[] multipleDeploymentsInfos = new ObjectMapper()
                        .convertValue(deployedProjectList
                                        .toArray(),
                                NdDecisionModelerProjectMultipleDeploymentsInfoV1[]
                                        .class);
                // Undeploying runs first, and its statuses are passed to deployProjects together
                // with a deployer built from the logging context.
                HashMap<String, NdProjectStatusV1> undeployProjects = NdRmaProjectEndpointsHelper
                        .undeployProjects(rmaSession, deployedProjectList);
                ArrayList<NdProjectStatusV1> undeployList = new ArrayList<>(undeployProjects.values());

                HashMap<String, NdProjectStatusV1> deployStatuses = NdRmaProjectEndpointsHelper
                        .deployProjects(rmaSession, multipleDeploymentsInfos, new RuleServiceDeployer(getLoggingContext()), undeployList);


                //for logging
                if (deployStatuses.size() > 0) {
                    // One table is reused and overwritten for each status, so each log line reads
                    // the name and end time of the current project; the first format argument is
                    // always empty.
                    Hashtable<String, Object> logObj = new Hashtable<>();
                    List<NdProjectStatusV1> deploymentStatuses = new ArrayList<>(deployStatuses.values());
                    for (NdProjectStatusV1 deployStatus : deploymentStatuses) {
                        logObj.put("projectName", deployStatus.getName());
                        logObj.put("endTime", deployStatus.getEndTS());
                        logger.info(NdStrings.formatWithArray("ProjectDeployedLogMessage",
                                new Object[]{"", logObj.get("projectName"), logObj.get("endTime")}));
                    }
                }
            }
        }
        logger.info(NdStrings.lookup("deployAfterUpgradeComplete"));
    }


    /**
     * Design time computes a health summary from the live deployed projects; runtime returns the
     * file that commit writes; any failure answers 500 with the exception message as the body.
     */
    @GET
    @Path("decisionstatus")
    @Produces("application/json")
    @Deprecated
    public Response componentStatus(@Context HttpServletRequest httpServletRequest,
            @Context HttpServletResponse httpServletResponse) {

        String json = null;
        Status status = Status.INTERNAL_SERVER_ERROR;

        try {
            logger.info("In 'decisionstatus' endpoint.");
            if (NdDMPUtil.isDesignTime()) {
                List<NdDecisionModelerProjectInfoV1> deployedProjects = NdRmaEndpointsUtil.getDeployedProjects(restSupport, context, httpServletRequest, httpServletResponse);
                NdDMPDeploymentStatusInfo result = new NdDMPDeploymentStatusInfo(deployedProjects);
                json = result.healthSummary();
            } else {
                File f = NdDMPComponentJsonConstants.DECISION_STATUS_FILE;
                json = new String(NdIOUtil.readAllBytes(f));
            }
            status = Status.OK;
        } catch (IOException e) {
            // IO failures, such as a missing status file at runtime, are logged with a localized
            // message; other exceptions are logged with their own message.
            logger.severe(NdStrings.lookup("UnexpectedJsonException"),e);
            json = NdWrappedExceptionSupport.getMessage(e);
            context.log(json, e);
        } catch (Exception e) {
            logger.severe(e.getMessage(), e);
            json = NdWrappedExceptionSupport.getMessage(e);
            context.log(json, e);
        }
        return Response.status(status).type(MediaType.APPLICATION_JSON).entity(json).build();
    }

    /**
     * ADM registration applies only to non-functions components at design time where ADM is
     * supported; pre_pull and post_pull both depend on it.
     */
    private boolean isAdmRegistrationEnabled() {
        return !isRmaFunctionsComponent() && NdDMPUtil.isDesignTime() && NdDMPUtil.isAdmSupported();
    }

    /**
     * Exposes this class's logger to the superclass.
     */
    @Override
    protected NdLogger getSupplementatlLogger() {
        return logger;
    }
}
