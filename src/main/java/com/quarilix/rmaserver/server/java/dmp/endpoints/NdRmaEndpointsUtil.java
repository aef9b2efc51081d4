/*
 * Helpers for the decision-modeler REST endpoints. Two methods write security-event log entries,
 * and two gather deployed projects and build function descriptors for them. Both logging methods
 * prefer the user id from the current DMP context, when one exists, over the name supplied by the
 * caller. getDeployedProjects returns the tracker's deployed-project list for a session, and
 * generateFunctions takes such a list with a session. For each project it checks readiness, opens
 * the project, runs the function generator and merges the resulting descriptors.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.resources.NdSavedResourceStatistics;
import com.quarilix.rmaserver.server.java.dmp.NdDMPDeploymentStatusInfo;
import com.quarilix.rmaserver.server.java.dmp.functions.NdDMFunctionGenerator;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdWrappedIllegalStateException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class NdRmaEndpointsUtil {

    /**
     * Logger group that receives the upload and project-status events; it is public, so other
     * classes can write to the same group.
     */
    public static final String SECURITY_EVENT_LOGGER_GROUP = "blaze.security.event";
    private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdRmaEndpointsUtil.class.getName());

    /**
     * Writes one FileUploadedLogMessage entry with five arguments: the user, the props "fileName",
     * the content type, the resource size and the time taken to save it, both from the statistics.
     */
    public static void logUploadedContent(NdRmaRESTSupport.NdAdvisorDMPComponentConfig dmpComponentConfig, HttpServletRequest servletRequest, Hashtable props, NdSavedResourceStatistics statistics) {

        String userName = dmpComponentConfig.workspaceUserName;
        NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
        // Any DMP context replaces the workspace user name here, even when its user id is null;
        // logMultipleProjectsStatusContent additionally requires a non-null id.
        if (dmpContext != null)
            userName = dmpContext.getUserId();
        String contentType = (String) props.get("type");
        // When Jersey stored the parsed multipart body on the request, the media type of the
        // uploaded part takes precedence over the props "type" entry; the part named uploadFile is
        // tried before uploadFiles.
        if (servletRequest.getAttribute("org.glassfish.jersey.media.multipart.FormDataMultiPart") instanceof FormDataMultiPart) {

            FormDataMultiPart multiPart = (FormDataMultiPart) servletRequest.getAttribute("org.glassfish.jersey.media.multipart.FormDataMultiPart");
            FormDataBodyPart field = multiPart.getField("uploadFile");
            if (field == null) {
                field = multiPart.getField("uploadFiles");
            }
            if (field != null) {
                // The instanceof test also rejects a null media type, so the props value is kept
                // in that case.
                if (field.getMediaType() instanceof MediaType) {
                    contentType = field.getMediaType().toString();
                }
            }
        }
        NdLogger securityLogger = NdLog4JConsoleFactory.getLogger(SECURITY_EVENT_LOGGER_GROUP);

        securityLogger.info(NdStrings.formatWithArray("FileUploadedLogMessage", new Object[]{userName, props.get("fileName"), contentType, new Long(statistics.getResourceSize()), new Long(statistics.getTimeToSaveResource())}));
    }

    /**
     * Logs a project status event under the caller's message key, with the user, the "projectName"
     * entry and the "endTime" entry of props as its arguments.
     */
    public static void logMultipleProjectsStatusContent(String userName, String securityLogMessage, Hashtable props) {

        NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
        if (dmpContext != null)
            if (dmpContext.getUserId() != null)
                userName = dmpContext.getUserId();
        NdLogger securityLogger = NdLog4JConsoleFactory.getLogger(SECURITY_EVENT_LOGGER_GROUP);
        securityLogger.info(NdStrings.formatWithArray(securityLogMessage, new Object[]{userName, props.get("projectName"), props.get("endTime")}));
    }

    public static List<NdDecisionModelerProjectInfoV1> getDeployedProjects(NdRmaRESTSupport rmaRESTSupport, ServletContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Any exception from getting the session or reading the tracker propagates to the caller
        // unchanged.
        NdRmaSession rmaSession = rmaRESTSupport.getRmaSessionWithProject(context, request, response, true, null, null, null, false);
        //Obtain the details of deployed projects
        List<NdDecisionModelerProjectInfoV1> deployedProjects = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository()).getDeployedProjectsInfo(rmaSession);
        return deployedProjects;
    }

    /**
     * Returns the combined descriptors of all the projects, or null when no generator returned a
     * list, which includes an empty input list.
     */
    public static List<FunctionDescriptor> generateFunctions(NdRmaSession rmaSession, List<NdDecisionModelerProjectInfoV1> deployedProjects) {
        // Built once from the whole list, then shared by every readiness check and every generator
        // call.
        NdDMPDeploymentStatusInfo deploymentStatusInfo = new NdDMPDeploymentStatusInfo(deployedProjects);
        List<FunctionDescriptor> functions = null;
        String userMessage = null;
        for (NdDecisionModelerProjectInfoV1 deployedProject : deployedProjects) {
            boolean isReadyForDeploy = deploymentStatusInfo.isReadyForCommit(deployedProject);
            if (!isReadyForDeploy) {
                // With several projects the message names the project that failed; with a single
                // project a generic message is used.
                if (deployedProjects.size() > 1) {
                    userMessage = NdStrings.formatWithOne("ProjectMustBeReadyForCommitBeforePublish", deployedProject.getName());
                } else {
                    userMessage = NdStrings.lookup("MustBeReadyForCommitBeforePublish");
                }
                logger.warning(userMessage);
            }
            // userMessage is never reset, so the first project that is not ready throws before it
            // is opened; earlier projects in the list have already been generated.
            if (userMessage != null) {
                throw new NdWrappedIllegalStateException(new Exception(userMessage));
            }
            NdLocation projectPathLoc = NdLocationFactory.createLocation(deployedProject.getProjectPath());
            NdRmaProject projectConn = null;
            try {
                projectConn = rmaSession.getRepository().openProject(projectPathLoc);

                NdDMFunctionGenerator generator = new NdDMFunctionGenerator();
                generator.setIsServerlessExecutionSupported(NdDMPUtil.isServerlessExecutionSupported());
                generator.generateFunctionsIfNeeded(projectConn, deploymentStatusInfo, deployedProject);
                List<FunctionDescriptor> generated = generator.getFunctionDescriptors();
                if (generated != null) {
                    // The list is created lazily, which is why the method returns null rather than
                    // an empty list when nothing was generated.
                    if (functions == null) {
                        functions = new ArrayList<>();
                    }
                    functions.addAll(generated);
                }
            }
            catch (Exception e) {
                String message = NdStrings.lookup("FunctionGenerationFailed");
                logger.warning(message, e);
                // A failure while opening the project or generating its functions is logged and
                // rethrown wrapped, and the remaining projects are skipped.
                throw new NdWrappedIllegalStateException(e);
            }
            finally {
                // Runs on success and on failure; projectConn is still null here if openProject
                // threw.
                NdRmaServiceSupport.projectDispose(projectConn);
            }
        }
        return functions;
    }
}
