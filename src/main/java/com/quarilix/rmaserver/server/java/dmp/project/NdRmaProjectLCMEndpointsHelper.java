/*
 * Stages Decision Modeler projects and runs lifecycle actions (submit, approve, reject, publish)
 * against the DMP runtime REST API. projectsLifecycle checks a request, picks solution or
 * component mode in determineLcmMode, and runs a LifecycleTask on a new thread or inline. For a
 * submit the task first calls projectState, which zips the deploy cache and functions-gen folders
 * before copying artifacts, so restoreFolders can roll them back if a REST call fails. REST posts
 * go through sendWithRetry, which polls the component to judge a failed call. Progress is kept in
 * a static status tracker, and per-project LCM rows are kept through the DAO.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIDecisionModelerProjectLCMDao;
import com.quarilix.rmaserver.data.bean.NdDecisionModelerProjectLCMStatus;
import com.quarilix.rmaserver.server.java.dmp.NdDMPAPIRequestHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDMPPostRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.NdDMPRestClientException;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIResponse;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsUtil;
import com.quarilix.rmaserver.server.java.rest.NdRmaRestAPIAsyncBackgroundStatus;
import com.quarilix.server.deploy.dmp.NdDMComponentFeatureManager;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.server.serverless.NdPersistedRSDBKMFunction;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdWrappedIllegalStateException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;
import com.fico.dmp.manager.model.Component;
import com.fico.dmp.manager.model.ComponentInstance;
import com.fico.dmp.manager.model.ComponentInstanceRevision;
import com.fico.dmp.rest.client.DMPWebClientRequestException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;

import org.apache.commons.codec.net.URLCodec;

/**
 * Holds no instance state: every field, method and the nested task class is static, so the zip
 * file lists, the flag file logic and the status tracker are shared by every caller in the JVM.
 */
public class NdRmaProjectLCMEndpointsHelper {
    private final static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdRmaProjectLCMEndpointsHelper.class.getName());
    /**
     * JSON field names read from a component instance response when a task's status is refreshed
     * from the runtime.
     */
    private final static String stateKey = "state";
    private final static String stateDescriptionKey = "stateDescription";
    /**
     * Message written into the status before the runtime is queried; it stays visible if the query
     * fails with a DMP client exception.
     */
    private final static String startedLifecycleMessage = "Started lifecycle process";
    private final static String projectsLifecycleStatusTitle = "Projects Lifecycle Status";
    /**
     * Description put on the status while the solution is being self-approved.
     */
    private final static String changeStatusDescription = "Change Status ...";
    /**
     * Name of the marker file kept in the deploy cache folder; its presence makes determineLcmMode
     * choose component lifecycle for any action other than a submit without asking the runtime.
     */
    private final static String lcmFlagFileName = "DM_COMPONENT_LIFECYCLE_FLAG";
    /**
     * Snapshot of the deploy cache folder taken before staging; restoreFolders recognises it by
     * its file name "stateFolder.zip" and restores the deploy cache from it.
     */
    private final static String stateFolderZipPath = NdDMPUtil.getTempFolderPath() + "/stateFolder.zip";
    /**
     * Snapshot of the functions-gen folder taken before staging; restoreFolders recognises it by
     * file name and restores the functions-gen folder from it.
     */
    private final static String functionsFolderZipPath = NdDMPUtil.getTempFolderPath() + "/fnDeploymentsFolder.zip";
    /**
     * Suffix matched against each solution component's "type" to pick out Decision Modeler
     * components when the LCM mode is determined.
     */
    private final static String decisionModelerName = "Decision Modeler";

    /**
     * Folders that zipFolders snapshots; projectState appends the deploy cache folder and the
     * functions-gen folder here before each staging run, and the static list is shared across
     * calls.
     */
    private static List<File> stagingZipFiles = new ArrayList<File>();

    /**
     * Zip files that are restored when a lifecycle action fails.
     */
    private static List<File> cleanupFiles = new ArrayList<File>();

    /**
     * Message text that marks the registration of the component with ADM.
     */
    private final static String admRegistrationMessage = "Registering component with ADM";

    /**
     * State returned by the component poll when the LCM action should be retried.
     */
    private static final String retryLcmRequestState = "Retry_LCM_request";

    /**
     * poll the component only for five minutes
     */
    private static final int maxPollAttempts = 30;
    
    /**
     * Perform rety of LCM action for first two minutes
     */
    private static final int retryPollThreshold = 12;
    
    /**
     * Multiplier for the poll interval: with 1 the interval is 10 seconds, so 30 attempts span
     * about 300 seconds and the retry check at attempt 12 falls after about 120 seconds.
     */
    private static final int defaultInterval = 1;
    
    /**
     * Seconds between two polls of the component state.
     */
    private final static int pollIntervalSeconds = defaultInterval*10;

    /*
     * Used to manage the status of background project lifecycle tasks.
     */
    private static final NdRmaProjectBackgroundStatusListener statusTracker = new NdRmaProjectBackgroundStatusListener();

    /**
     * Applies each staging request and returns a map from project id to a localized result
     * message. ADD copies the project's war and xml bundle, its data folder and its generated
     * functions into the staged and deploy-cache folders; REMOVE unstages it. A null or empty
     * array, an unknown action, an unknown project, a NEW project or a deployed but not compiled
     * project each throw a validation exception. A failure on a later request is thrown after
     * earlier requests have already been copied; the zips taken before the loop are what
     * LifecycleTask restores.
     */
    public static HashMap<String, String> projectState(NdRmaSession rmaSession, NdDMProjectStagingRequestV1[] stagingRequests) throws NdRMAException, IOException{
        HashMap<String, String> projectStatesMap = new HashMap<String, String>(); 
        // The tracker resolves project ids to project info; an unknown id yields null, which the
        // ADD branch rejects and the REMOVE branch uses to choose its error message.
        NdDecisionModelerProjectInfoTracker infoTracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository());
        if(stagingRequests != null && stagingRequests.length > 0){
            //Get the file objects that will be used
            File cacheFolder = NdDMPUtil.getDeployCacheFolder();
            File warFolder = NdDMPUtil.getWarsFolder();
            // Bundles are staged into a "deployments" subfolder of the deploy cache, named by the
            // bundle name derived from the project id.
            File warDeployFilesFolder = new File(cacheFolder, "deployments");
            File projectsFolder = NdDMPUtil.getProjectsFolder();
            File stagedProjectsFolder = NdDMPUtil.getStagedProjectsFolder();
            // The functions-gen folder holds one source folder per project plus a "functions"
            // subfolder with the *_functionInfo.json files; the functions deploy cache mirrors
            // this layout.
            File fnGenFolder=NdDMPUtil.getFunctionsGenFolder();
            File functionsFolder = new File(fnGenFolder, "functions");
            File functionDeployCachefolder=NdDMPUtil.getFunctionsDeployCacheFolder();
            File functionDeployCacheProjectsFolder = new File(functionDeployCachefolder, "functions");
            //generate the functions
            generateFunctions(rmaSession,stagingRequests);

            // Ids collected for the endpoint contribution updates made after the loop, one list
            // for added projects and one for removed projects.
            List<String> stagedProjectIds = new ArrayList<String>();
            List<String> unstagedProjectIds = new ArrayList<String>();
            NdDMPComponentJsonHelper dmpComponentsHelper = new NdDMPComponentJsonHelper();
            // Function descriptor store rooted at the functions-gen folder; it lists the functions
            // belonging to each added project.
            NdPersistedRSDBKMFunction fnRuleSetDescriptor = new NdPersistedRSDBKMFunction(NdDMPUtil.getFunctionsGenFolder().getAbsolutePath());
            // Functions were generated just above, so the snapshot taken here includes them; only
            // the copies made in the loop below are undone when the snapshot is restored.
            stagingZipFiles.add(cacheFolder);
            stagingZipFiles.add(fnGenFolder);
            zipFolders(stagingZipFiles);
            for(int i = 0; i < stagingRequests.length; i++){
                String projectId = stagingRequests[i].getProjectId();
                NdDecisionModelerProjectInfoV1 projectInfo = infoTracker.lookupProjectById(projectId); 
                // Empty when the project is unknown; REMOVE uses the empty name to report the id
                // instead of the name.
                String projectName = projectInfo != null ? projectInfo.getName() : "";
                String bundleName = NdRmaServiceDeploymentBuilder.getBundleName(projectId);
                File destinationWarFile = new File(warDeployFilesFolder, bundleName + ".war");
                File destinationXmlFile = new File(warDeployFilesFolder, bundleName + ".xml");
                File destinationProjectFolder = new File(stagedProjectsFolder, projectId);
                // An unknown project gives an empty id, so both function folders point at their
                // parent folders; only ADD uses them and ADD throws for unknown projects before
                // reaching them.
                String functionProjectId=projectInfo!=null?projectId:""; 
                File functionSourceRepoProjectFolder = new File(fnGenFolder, functionProjectId);
                File functionDeployCacheProjectFolder = new File(functionDeployCachefolder, functionProjectId);

                // Checks run in order: unknown project, then NEW (not configured), then deployed
                // without an ADB file; the first that matches throws and nothing is copied for
                // this request.
                if("ADD".equalsIgnoreCase(stagingRequests[i].getAction())){
                    if(projectInfo == null){
                        String message = NdStrings.formatOne("StagingProjectFailedCouldNotFindProjectWithId",projectId);
                        throw new NdDecisionModelerRequestValidationException(message);
                    }
                    else if("NEW".equals(projectInfo.getLifeCycleStatus())){
                        String message = NdStrings.formatOne("StagingProjectFailedSinceProjectNotConfigured",projectName);
                        throw new NdDecisionModelerRequestValidationException(message);
                    }
                    else if(infoTracker.isWarDeployed(projectInfo.getId()) && !infoTracker.isAdbFileGenerated(projectInfo.getId())){
                        String message = NdStrings.formatOne("StagingProjectFailedSinceProjectNotCompiled",projectName);
                        throw new NdDecisionModelerRequestValidationException(message);

                    }
                    //Copy the war files from wars folder to the deployments folder. 
                    if(warFolder.exists()){
                        // Target folders are created on demand; a missing war or xml in the wars
                        // folder is skipped without error.
                        if(!cacheFolder.exists()){
                            cacheFolder.mkdirs();
                        }
                        if(!warDeployFilesFolder.exists()){
                            warDeployFilesFolder.mkdirs();
                        }
                        File warFile = new File(warFolder, bundleName + ".war");
                        if(warFile.exists()){
                            NdIOUtil.copyFile(warFile.getAbsolutePath(), destinationWarFile.getAbsolutePath());
                        }
                        File xmlFile = new File(warFolder, bundleName + ".xml");
                        if(xmlFile.exists()){
                            NdIOUtil.copyFile(xmlFile.getAbsolutePath(), destinationXmlFile.getAbsolutePath());
                        }
                    }
                    //Copy the data of each project to the staged projects folder
                    if(projectsFolder.exists()){
                        // Staged project folders are only written when the projects folder exists;
                        // a project without its own data folder is still reported as staged.
                        if(!stagedProjectsFolder.exists()){
                            stagedProjectsFolder.mkdirs();
                        }
                        File projectDataFolder = new File(projectsFolder, projectId);
                        // An existing staged folder is deleted and recreated before copying, so
                        // files removed from the project since the last staging do not linger.
                        if(projectDataFolder.exists()){
                            if(!destinationProjectFolder.exists()){
                                destinationProjectFolder.mkdirs();
                            }else{
                                NdIOUtil.deleteFolder(destinationProjectFolder.getAbsolutePath());
                                destinationProjectFolder.mkdirs();
                            }
                            NdIOUtil.copyFolder(projectDataFolder.getAbsolutePath(), destinationProjectFolder.getAbsolutePath());
                        }
                    }
                    // copy the generated functions of the project
                    if (fnGenFolder.exists()) {
                        // Both the deploy cache root and its "functions" subfolder must exist
                        // before function info files can be copied into it.
                        if (!functionDeployCachefolder.exists()) {
                            functionDeployCachefolder.mkdirs();
                        }
                        if(!functionDeployCacheProjectsFolder.exists()){
                            functionDeployCacheProjectsFolder.mkdirs();
                        }
                        // The project's function source folder is replaced wholesale, in the same
                        // way as the staged project folder.
                        if (functionSourceRepoProjectFolder.exists()) {
                            if (!functionDeployCacheProjectFolder.exists()) {
                                functionDeployCacheProjectFolder.mkdirs();
                            } else {
                                NdIOUtil.deleteFolder(functionDeployCacheProjectFolder.getAbsolutePath());
                                functionDeployCacheProjectFolder.mkdirs();
                            }
                            NdIOUtil.copyFolder(functionSourceRepoProjectFolder.getAbsolutePath(), functionDeployCacheProjectFolder.getAbsolutePath());
                        }
                        // Each function's info file is looked up by id and then by name, and is
                        // always written under its id; for id "f1" and name "score" the code tries
                        // f1_functionInfo.json, then score_functionInfo.json, and copies into
                        // functions/f1_functionInfo.json.
                        List<FunctionDescriptor> functionDescriptorList = fnRuleSetDescriptor.listFunctionsByProject(projectId);
                        for (FunctionDescriptor fd : functionDescriptorList) {
                            File functionInfoFile = new File(functionsFolder, fd.getId() + "_functionInfo.json");
                            if(!functionInfoFile.exists()){
                                 functionInfoFile = new File(functionsFolder, fd.getName() + "_functionInfo.json");
                            }
                            if (functionInfoFile.exists()) {
                                String deployCacheFunctionInfoFile = functionDeployCacheProjectsFolder.getAbsolutePath()+File.separator + fd.getId() + "_functionInfo.json";
                                NdIOUtil.copyFile(functionInfoFile.getAbsolutePath(), deployCacheFunctionInfoFile);
                            }
                        }
                    }
                    // Reaching this point means every check and copy for the project succeeded.
                    stagedProjectIds.add(projectId);
                    String message = NdStrings.formatOne("StagingProjectSuccessfully",projectName);
                    projectStatesMap.put(projectId, message);
                }
                else if("REMOVE".equalsIgnoreCase(stagingRequests[i].getAction())){

                    // A project counts as staged for REMOVE when either its staged folder exists
                    // or it has an LCM row; a null DAO leaves only the folder test.
                    NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
                    NdDecisionModelerProjectLCMStatus lcmStatus = null;
                    if(dao != null){
                       lcmStatus = dao.findProjectLCMStatusById(projectId);
                   }
                   // Neither a staged folder nor an LCM row means the project was never staged;
                   // the message names the project when its name is known and the id otherwise.
                   if(!destinationProjectFolder.exists() && lcmStatus == null){
                        if(projectName.length() > 0){
                            String message = NdStrings.formatOne("UnstagingProjectFailedProjectNotStaged",projectName);                            
                            throw new NdDecisionModelerRequestValidationException(message);
                        }else{
                            String message = NdStrings.formatOne("UnstagingProjectFailedCouldNotFindProjectWithId",projectId);
                            throw new NdDecisionModelerRequestValidationException(message);
                        }
                    }
                   // Files are only touched when the staged folder exists; a project with only an
                   // LCM row is still reported as unstaged.
                   if(destinationProjectFolder.exists()){
                       unstageProject(projectId,lcmStatus);
                   }
                   unstagedProjectIds.add(projectId);
                   String message = NdStrings.formatOne("UnstagingProjectSuccessfully",projectName);
                   projectStatesMap.put(projectId, message);
                }
                else{
                    String message = NdStrings.getString("StagingProjectsActionNotDefined");
                    throw new NdDecisionModelerRequestValidationException(message);
                }
            }
            // When any project was added, every folder already present in the staged folder is
            // appended, so endpoint contributions are rebuilt for the whole staged set and not
            // just this request's additions.
            if(stagedProjectIds.size() > 0 && stagedProjectsFolder.exists()){
                File[] stagedProjectsFiles = stagedProjectsFolder.listFiles();
                for(int i = 0; i < stagedProjectsFiles.length; i++){
                    String fileName = stagedProjectsFiles[i].getName();
                    if(!stagedProjectIds.contains(fileName)){
                        stagedProjectIds.add(fileName);
                    }
                }
                dmpComponentsHelper.updateEndpointContributionsByProjectId(stagedProjectIds,true);
            }
            // Removed projects have their endpoint contributions updated with the flag false,
            // after the additions were applied.
            if(unstagedProjectIds.size() > 0){
                dmpComponentsHelper.updateEndpointContributionsByProjectId(unstagedProjectIds,false);
            }
        }
        else{
            // Reached when the array is null or has no entries.
            String message = NdStrings.getString("NoStagingProjects");
            throw new NdDecisionModelerRequestValidationException(message);
        }
        return projectStatesMap;
    }

    /**
     * Writes a zip for each folder in the list, choosing the target path by comparing the folder's
     * name with the deploy cache and functions-gen folder names. Folders that do not exist or have
     * no entries are skipped, so no new zip is written for them.
     */
    private static void zipFolders(List<File> files) throws IOException{
        FileOutputStream fileOutputStream = null;
        for(File file : files){
            if(!file.exists() || file.list().length <= 0){
                continue;
            }
            // The deploy cache goes to stateFolder.zip and the functions-gen folder to
            // fnDeploymentsFolder.zip; restoreFolders maps these names back to the same folders.
            if(file.getName().equals(NdDMPUtil.getDeployCacheFolder().getName())){
                fileOutputStream = new FileOutputStream(stateFolderZipPath);
            }
            if(file.getName().equals(NdDMPUtil.getFunctionsGenFolder().getName())){
                fileOutputStream = new FileOutputStream(functionsFolderZipPath);
            }
            // The stream is wrapped and the folder contents written through NdIOUtil.writeToZIP.
            if(fileOutputStream != null){
                ZipOutputStream zipos = new ZipOutputStream(fileOutputStream);
                NdIOUtil.writeToZIP(file.getPath().toString(), zipos);
            }
        }
    }

    /**
     * Removes a staged project's artifacts, but only when it has an LCM row: its functions in the
     * functions deploy cache, its staged folder, and its war and xml in the deployed content
     * folder. With a null row nothing is deleted, yet the caller still reports the project as
     * unstaged.
     */
    private static void unstageProject(String projectId, NdDecisionModelerProjectLCMStatus lifecycleStatus) throws NdRMAException, IOException{
        File functionSourceRepository = NdDMPUtil.getFunctionsDeployCacheFolder();
        File stagedProjects = NdDMPUtil.getStagedProjectsFolder();
        File deployedContentFolder = NdDMPUtil.getDeployedContentFolder();
        File destinationProjectFolder = new File(stagedProjects,projectId);
        NdPersistedRSDBKMFunction fnRuleSetDescriptor = new NdPersistedRSDBKMFunction(NdDMPUtil.getFunctionsDeployCacheFolder().getAbsolutePath());
        // The descriptor store used here is rooted at the functions deploy cache, not the
        // functions-gen folder that projectState lists from.
        if(lifecycleStatus != null){
            fnRuleSetDescriptor.deleteFunctionsByProject(projectId);
            String bundleName = NdRmaServiceDeploymentBuilder.getBundleName(projectId);
            File destinationWarFile = new File(deployedContentFolder,bundleName + ".war");
            File destinationXmlFile = new File(deployedContentFolder,bundleName + ".xml");
            NdIOUtil.deleteFolder(destinationProjectFolder.getAbsolutePath());
            if(destinationWarFile.exists()){
                destinationWarFile.delete();
            }
            if(destinationXmlFile.exists()){
                destinationXmlFile.delete();
            }
        }
    }

    /**
     * Generates functions for every ADD request whose project is known, in a single call. An
     * NdWrappedIllegalStateException from generation is only logged so staging can go on; any
     * other exception, including a null action on a request, is logged and rethrown as
     * NdRMAException.
     */
    public static void generateFunctions(NdRmaSession rmaSession,NdDMProjectStagingRequestV1[] stagingRequests) throws NdRMAException{
        List<NdDecisionModelerProjectInfoV1> projectsInfo = new ArrayList<NdDecisionModelerProjectInfoV1>();
        try {
            for (int i = 0; i < stagingRequests.length; i++) {
                String action = stagingRequests[i].getAction();
                String projectId = stagingRequests[i].getProjectId();
                NdDecisionModelerProjectInfoV1 projectInfo = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository()).lookupProjectById(projectId);
                // REMOVE requests and unknown projects do not take part in generation.
                if (projectInfo != null && action.equalsIgnoreCase("ADD")) {
                    projectsInfo.add(projectInfo);
                }
            }     
            // With no qualifying projects the generator is not called at all.
            if(projectsInfo.size() > 0){
                try{
                    NdRmaEndpointsUtil.generateFunctions(rmaSession, projectsInfo);
                } catch (NdWrappedIllegalStateException e) {
                    logger.severe(e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            // Catches failures from the lookup loop and any generation failure other than the
            // wrapped illegal-state one.
            logger.severe(e.getMessage(), e);
            throw new NdRMAException(e);
        }
    }

    /**
     * Returns the lifecycle status tracked for the task; when DMP is enabled the status is refreshed
     * from the current state of the component.
     * @param taskStatusId id of the tracked task
     * @return the lifecycle status of the task
     * @throws NdRMAException if no status is tracked for the task or the state could not be read
     */
    public static NdProjectLifecylcleStatusV1 getProjectLifecycleActionStatusByTaskId(String taskStatusId) throws NdRMAException {
        logger.info("Get project lifecycle status with taskId: " + taskStatusId);
        // The status comes from the shared tracker by task id; an unknown id throws before the
        // runtime is queried.
        NdProjectLifecylcleStatusV1 projectLifeCycleStatus = getProjectLifecycleStatus(taskStatusId);
        if (projectLifeCycleStatus == null) {
            logger.info("Failed to get project lifecycle status with taskId: " + taskStatusId);
            throw new NdRMAException(NdStrings.formatOne("CouldNotFindAProjectStatusWithTaskID", taskStatusId));
        }
        try{
            // The runtime is only queried when DMP is enabled and the task has not already failed;
            // otherwise the tracked status is returned as stored.
            if(NdDMPUtil.isDMPEnabled() && !projectLifeCycleStatus.getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR)){
                // get state info from the component
                projectLifeCycleStatus.setMessage(startedLifecycleMessage);
                // Stored before any REST call so a poll that fails still leaves the reset message
                // in the tracker.
                addProjectLifecycleStatusTracker(projectLifeCycleStatus);
                NdDMPContext dmpContext = NdDMPUtil.getDMPContext();

                ObjectMapper mapper = NdDMPUtil.getObjectMapper();
                String componentId = dmpContext.getComponentUUID();
                String componentInstanceUUID = dmpContext.getComponentInstanceUUID();
                // Instance URL built from the component and component-instance UUIDs held by the
                // DMP context.
                String componentInstanceUrl = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/components/%s/instances/%s", new Object[]{componentId, componentInstanceUUID});
                logger.info("Get project lifecycle status URL: " + componentInstanceUrl);
                NdRestAPIResponse componentInstanceResponse = NdDMPAPIRequestHelper.executeDMPAPIRequest(new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, componentInstanceUrl));
                JsonNode componentInstanceNode = mapper.readTree(componentInstanceResponse.getRepsonseText());
                // A response without a "state" or "stateDescription" field fails here and the
                // catch below turns it into NdRMAException.
                String stateStr = componentInstanceNode.get(stateKey).asText();            
                String description = componentInstanceNode.get(stateDescriptionKey).asText();
                // While the instance is not READY, its state and description are copied into the
                // status and the component itself is not fetched.
                if(!stateStr.equals("READY")){
                    projectLifeCycleStatus = updateLifecycleStatus(projectLifeCycleStatus,stateStr,description);
                }
                else{
                    // Once the instance is READY, the whole component is read, including all its
                    // instances and their current revisions.
                    String componentsUrl = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/components/%s", new Object[]{componentId});
                    logger.info("Get project lifecycle status URL: " + componentsUrl);
                    NdRestAPIResponse componentsResponse = NdDMPAPIRequestHelper.executeDMPAPIRequest(new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, componentsUrl));
                    Component component = mapper.readValue(componentsResponse.getRepsonseText(), Component.class);
                    String componentState = component.getState().name();     
                    String componentDescription = component.getStateDescription();
                    List<ComponentInstance> instances = component.getInstances();
                    String rootInstanceRevisionId = null;
                    String stagingResivionId = null;
                    String prodInstanceRivisionId = null;
                    boolean updateProjectStatus = false;
                    // Only a BUSY component refreshes a status that is not ERROR or WARNING; for
                    // any other component state the status is returned unchanged.
                    if(componentState.equals("BUSY") && !projectLifeCycleStatus.getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR) && !projectLifeCycleStatus.getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.WARNING)){
                        projectLifeCycleStatus = updateLifecycleStatus(projectLifeCycleStatus,componentState,componentDescription);
                        // Collects, per environment, the root instance's own revision id and the
                        // source revision ids that the staging and production revisions were
                        // created from; instances without a current revision are skipped.
                        for(ComponentInstance instance : instances){
                            ComponentInstanceRevision revision = instance.getCurrentRevision();
                            if(revision != null){
                                if(instance.getEnv().equals("root")){
                                    rootInstanceRevisionId = revision.getId();
                                }
                                else if(instance.getEnv().equals("staging")){
                                    stagingResivionId = revision.getFromComponentInstanceRevisionId();
                                }
                                else if(instance.getEnv().equals("production")){
                                    prodInstanceRivisionId  = revision.getFromComponentInstanceRevisionId();
                                }
                            }
                        }
                        // in case of submit action
                        if(componentState.equals("SUBMITTED") && rootInstanceRevisionId.equals(stagingResivionId)){
                            updateProjectStatus = true;
                        }
                        // in case of publish action
                        else if(componentState.equals("PUBLISHED") && stagingResivionId.equals(prodInstanceRivisionId)){
                            updateProjectStatus = true;
                        }
                        // A matching revision pair marks the task complete at 100 percent with
                        // retry reset, and the tracker is updated again.
                        if(updateProjectStatus){
                            projectLifeCycleStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.COMPLETE);
                            projectLifeCycleStatus.setPercentComplete(100.0);
                            projectLifeCycleStatus.setRetry(0);
                            addProjectLifecycleStatusTracker(projectLifeCycleStatus);
                        }
                    }
                }
            }
            return projectLifeCycleStatus;    
        }catch(Exception e){
            // Any other failure, such as unreadable JSON, surfaces to the caller as
            // NdRMAException.
            if((e instanceof DMPWebClientRequestException || e instanceof NdDMPRestClientException)){
                // if we get exception just log exception message and not change status, then when request comes again it will retry
                logger.severe("Exception while polling the status for task id: " + taskStatusId, e);
                return projectLifeCycleStatus;
            }else{
                throw new NdRMAException(e);
            }
        }
    }

    /**
     * Copies the given state and description into the status, re-stores it in the tracker and
     * returns the same object so callers can reassign their variable.
     */
    private static NdProjectLifecylcleStatusV1 updateLifecycleStatus(NdProjectLifecylcleStatusV1 portalStatus, String stateStr,String description) {
        portalStatus.setLifecycleState(stateStr);
        portalStatus.setMessage(description);
        logger.info("Project lifecycle status description: " + description);
        addProjectLifecycleStatusTracker(portalStatus);
        return portalStatus;
    }

    /**
     * Validates the lifecycle request and runs the lifecycle action (submit, approve, reject or publish)
     * for the staged projects.
     * @param rmaSession the session
     * @param projectRequest the project lifecycle request 
     * @param async flag that indicates if the task should be executed asynchronously
     * @return a NdProjectLifecylcleStatusV1 object containing the status of the action
     * @throws NdRMAException if something goes wrong
     * @throws IOException ignore
     */
    public static NdProjectLifecylcleStatusV1 projectsLifecycle(NdRmaSession rmaSession,NdDMProjectsLifecycleRequestV1 projectRequest, boolean async) throws NdRMAException, IOException {
        logger.info("In project lifecycle endpoint. Request: " + projectRequest);
        // The tracker registers a new status; the object it returns, not the local instance, is
        // the one updated here and returned to the caller.
        NdProjectLifecylcleStatusV1 portalStatus = createProjectLifeStatusTracker();
        portalStatus.setName(projectsLifecycleStatusTitle);
        if(projectRequest != null){
            NdDMProjectsLifecycleActionRequestV1 projectLifcycleActionRequest = projectRequest.getLifeCycleActionRequest();
            NdDMProjectStagingRequestV1[] stagingRequests = projectRequest.getProjectStagingRequests();
            // Comments are only read from a present action request; a null action request is
            // rejected below.
            String comments= projectLifcycleActionRequest != null ? projectLifcycleActionRequest.getComments() : null;

            if(projectLifcycleActionRequest != null){
                // The comments are URL-decoded as UTF-8 only to test them: the decoded text is
                // discarded, and a malformed escape such as "%zz" makes the codec throw, which
                // becomes a validation error.
                if(comments!=null && comments.length() > 0){
                    try{
                        URLCodec codec = new URLCodec();
                        codec.decode(comments,"UTF-8");
                    }catch(Exception e){
                        throw new NdDecisionModelerRequestValidationException(NdStrings.getString("CommentsSectionContainsNonSupportedCharsWhichAreNotAllowed"));
                    }
                }
                // Only the four action names are accepted; any other value, including null, is
                // InvalidAction.
                if(projectLifcycleActionRequest.getAction() != null && (projectLifcycleActionRequest.getAction().equals("SUBMITTED") || projectLifcycleActionRequest.getAction().equals("APPROVED") ||
                        projectLifcycleActionRequest.getAction().equals("REJECTED") || projectLifcycleActionRequest.getAction().equals("PUBLISHED"))){
                    try{
                        NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
                        // Without a DMP context no task runs and the new status is returned
                        // untouched.
                        if(dmpContext != null){
                            String solutionUuid = dmpContext.getSolutionUUID();
                            String componentUuid = dmpContext.getComponentUUID();
                            String userAccessToken = dmpContext.getUserAccessToken();
                            // setPropertyFlag is true here, so choosing the mode may create or
                            // delete the LCM flag file before the task starts.
                            String lcmMode = determineLcmMode(solutionUuid,componentUuid,projectLifcycleActionRequest.getAction(),true);
                            String userName = dmpContext.getUserName();
                            boolean selfApprove = NdDMPUtil.isSelfApproveEnabled();
                            LifecycleTask task = new LifecycleTask(rmaSession,userAccessToken,projectLifcycleActionRequest,stagingRequests,solutionUuid,componentUuid,portalStatus,lcmMode,userName,selfApprove);
                            // The thread is built in both cases; the synchronous path calls run()
                            // on the caller's thread, so a RuntimeException from the task lands in
                            // the catch below.
                            Thread t = new Thread(task);
                            if (async) {
                                // A lifecycle already marked in progress causes this request to
                                // fail with ERROR and a message naming the user holding it; no
                                // task runs.
                                if(!NdDMPUtil.isLifecycleInProgress()){
                                    t.start();
                                }else{
                                    portalStatus.setRetry(0);
                                    portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                                    portalStatus.setMessage(NdStrings.formatOne("LifeCycleIsAlreadyProcess", NdDMPUtil.getLifecycleInProgressUser()));
                                    addProjectLifecycleStatusTracker(portalStatus);
                                }
                            } else {
                                // Runs inline; the returned status already holds the final result
                                // of the task.
                                t.run();
                            }
                        }
                    }catch(Exception e){
                        // Any failure, including one from the inline task, marks the status ERROR,
                        // stores it and is rethrown carrying only the message.
                        logger.severe(e.getMessage(), e);
                        portalStatus.setRetry(0);
                        portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                        portalStatus.setMessage(e.getMessage());            
                        addProjectLifecycleStatusTracker(portalStatus);
                        throw new NdRMAException(e.getMessage());
                    }
                }
                else{
                    throw new NdDecisionModelerRequestValidationException(NdStrings.getString("InvalidAction"));
                }
            }
            else{
                throw new NdDecisionModelerRequestValidationException(NdStrings.getString("InvalidAction"));
            }   
        }
        else{
            throw new NdDecisionModelerRequestValidationException(NdStrings.getString("NoPayload"));
        }
        return portalStatus;
    }

    /**
     * Carries everything one lifecycle run needs, captured at creation so it can run on another
     * thread. run performs staging, the REST action, LCM row updates and ADM registration, and
     * always clears the lifecycle-in-progress marker.
     */
    private static class LifecycleTask implements Runnable{

        /**
         * Token sent with the solution or component lifecycle POSTs.
         */
        private String userAccessToken;
        private String solutionUuid;
        private String componentUuid;
        private NdProjectLifecylcleStatusV1 portalStatus;
        private NdDMProjectsLifecycleActionRequestV1 projectLifecycleActionRequest;
        private NdDMProjectStagingRequestV1[] stagingRequests;
        private NdRmaSession rmaSession;
        /**
         * Either "SOLUTION_LIFECYCLE" or "COMPONENT_LIFECYCLE", as chosen by determineLcmMode; any
         * value other than the first selects the component path.
         */
        private String lcmMode;
        private String userName;
        /**
         * Only used in solution mode, to self-approve before an approve or reject.
         */
        private boolean selfApprove;

        /**
         * Stores references only; portalStatus is the shared tracker entry that run keeps
         * updating.
         */
        private LifecycleTask(NdRmaSession session,String userAccessToken,NdDMProjectsLifecycleActionRequestV1 projectLifecycleActionRequest,NdDMProjectStagingRequestV1[] stagingRequests,String solutionUuid,String componentUuid, NdProjectLifecylcleStatusV1 portalStatus,String lcmMode,String userName,boolean selfApprove ){
            this.rmaSession = session;
            this.componentUuid = componentUuid;
            this.solutionUuid = solutionUuid;
            this.portalStatus = portalStatus;
            this.userAccessToken = userAccessToken;
            this.projectLifecycleActionRequest = projectLifecycleActionRequest;
            this.stagingRequests = stagingRequests;
            this.lcmMode = lcmMode;
            this.userName = userName;
            this.selfApprove = selfApprove;
        }

        @Override
        public void run() {
            // Start time for the total duration logged in the finally block.
            long startFetch = System.currentTimeMillis();
            logger.info("_DMPLifecycleProcess # started life cycle process. User: " + userName + " Mode: " + lcmMode);

            // The zip snapshots written by projectState's zipFolders; they exist only when staging
            // ran, and restoreFolders skips any that are missing.
            File cacheFolder = new File(stateFolderZipPath);
            File functionsCacheFolder = new File(functionsFolderZipPath);

            // Registering the snapshots in the shared cleanup list lets every failure path,
            // including those inside submitSolutionLifecycle, restore from them.
            cleanupFiles.add(cacheFolder);
            cleanupFiles.add(functionsCacheFolder);

            // A null DAO disables the precondition checks below and the LCM lookups later in the
            // run.
            NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
            try{
                try{
                    // The user's locale is set on this thread so localized messages written into
                    // the status use it.
                    NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
                    if(sessionProperties != null && sessionProperties.getUserLocale() != null){
                        NdThreadLocalLocale.setLocale(sessionProperties.getUserLocale());
                    }
                    
                    // Marks the lifecycle as in progress under this user unless a marker already
                    // exists; the finally block clears it in every case.
                    if(!NdDMPUtil.isLifecycleInProgress()){
                        NdDMPUtil.markLifecycleInProgress();
                        NdDMPUtil.setLifecycleInProgressUser(userName);
                    }
                    
                    String action = projectLifecycleActionRequest.getAction();
                
                    // Read before the action runs; approvedProjects is handed to the ADM
                    // registration for publish, since the action itself changes the rows.
                    List<NdDecisionModelerProjectLCMStatus> approvedProjects = null;
                    List<NdDecisionModelerProjectLCMStatus> submittedProjects = null;
                    if(dao != null){
                        approvedProjects = dao.getProjectsLCMStatusByStatus("APPROVED");
                        submittedProjects = dao.getProjectsLCMStatusByStatus("SUBMITTED");
                    }
                    //Approve or reject needs submitted projects
                    if(submittedProjects != null && submittedProjects.size() == 0 && ("APPROVED".equals(action) || "REJECTED".equals(action))){
                        throw new NdDecisionModelerRequestValidationException(NdStrings.getString("NoSubmittedProjects"));
                    }
                    //Publish needs approved projects
                    if(approvedProjects != null && approvedProjects.size() == 0 && "PUBLISHED".equals(action)){
                        throw new NdDecisionModelerRequestValidationException(NdStrings.getString("NoApprovedProjects"));
                    }
                    // A submit stages the requested projects first; a staging validation failure
                    // ends the run before anything is sent to the runtime.
                    if ("SUBMITTED".equals(action)) {
                       HashMap<String, String> projectStatesMap = projectState(rmaSession, stagingRequests);
                       if(projectStatesMap.size() < 0){
                           portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                           portalStatus.setMessage(NdStrings.getString("StagingProjectsActionIsFailed"));
                           addProjectLifecycleStatusTracker(portalStatus);
                           throw new NdRMAException(NdStrings.getString("StagingProjectsActionIsFailed"));
                       }else{
                        // Each project's message is written and stored in turn, so the tracker
                        // ends up holding the message of the last key iterated.
                        for(String strKey : projectStatesMap.keySet())
                        {
                            portalStatus.setMessage(projectStatesMap.get(strKey));
                            addProjectLifecycleStatusTracker(portalStatus);
                        }
                       }
                    }
                    // The action name is used in the localized completion and failure messages.
                    String lcmActionName = "";
                    NdRestAPIResponse response = null;
                    // Solution mode may commit or self-approve first; component mode posts the
                    // state change directly.
                    if("SOLUTION_LIFECYCLE".equals(lcmMode)){
                        lcmActionName = "Solution lifecycle";
                        response = submitSolutionLifecycle(userAccessToken,projectLifecycleActionRequest,solutionUuid,portalStatus,selfApprove);
                    }else{
                        lcmActionName = "Component lifecycle";
                        response = submitComponentLifecycle(userAccessToken,projectLifecycleActionRequest,solutionUuid,componentUuid,portalStatus);
                    }
                    // A failed call restores the folder snapshots. If the status message mentions
                    // ADM registration, the run counts as a WARNING and the LCM rows are still
                    // updated; otherwise it is an ERROR naming the lifecycle mode.
                    if(response.getRequestException() != null){
                        restoreFolders(cleanupFiles);
                        if(portalStatus.getMessage().contains(admRegistrationMessage)){
                            portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.WARNING);
                            updateProjectsLcmStatus(rmaSession,stagingRequests,userName,action);
                        }else{
                            portalStatus.setRetry(0);
                            portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                            portalStatus.setMessage(NdStrings.formatOne("LifecycleActionIsFailed", lcmActionName)); 
                        }
                        addProjectLifecycleStatusTracker(portalStatus);
                        //logs the lcm changes(add/update/delete) for enable runtime projects as failed
                        NdRmaProjectEndpointsHelper.logComponentLCMChanges(rmaSession,stagingRequests,projectLifecycleActionRequest.getAction(),projectLifecycleActionRequest.getComments(),false);
                        // The exception is caught just below, which restores the snapshots a
                        // second time, keeps a WARNING status and replaces the message with the
                        // exception text.
                        throw new NdRMAException(response.getRequestException());
                    }
                    else{
                        // Only a successful call reaches this update of the LCM rows and project
                        // info.
                        updateProjectsLcmStatus(rmaSession,stagingRequests,userName,action);
                        portalStatus.setMessage(NdStrings.formatOne("LifecycleActionIsCompleted", lcmActionName));           
                    }
                    // The status is marked complete only after the rows were updated, so a failure
                    // in that update leaves it in ERROR through the catch below.
                    logger.info("lifecycle for " + action + " complete");
                    
                    portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.COMPLETE);
                    portalStatus.setPercentComplete(100.0);
                    portalStatus.setRetry(0);
                    addProjectLifecycleStatusTracker(portalStatus);
                    //logs the lcm changes(add/update/delete) for enable runtime projects
                    NdRmaProjectEndpointsHelper.logComponentLCMChanges(rmaSession,stagingRequests,projectLifecycleActionRequest.getAction(),projectLifecycleActionRequest.getComments(),true);
                    // Registration happens after the status is already COMPLETE, and its failure
                    // is only logged, so the lifecycle result stands either way.
                    if("SUBMITTED".equals(action) || "PUBLISHED".equals(action)){
                        try{
                            registerWithAdm(action,stagingRequests,approvedProjects,solutionUuid,componentUuid,rmaSession,userAccessToken);
                        } catch (NdRMAException e) {
                            // Do not halt the process even if the ADM registration fails
                            logger.severe("ADM registration for "+projectLifecycleActionRequest.getAction()+" failed.");
                            logger.severe(e.getMessage(), e);
                        }
                    }
                    //Delete resources on successful completion of life cycle task
                    if (cacheFolder.exists()) {
                        // The snapshots are deleted only after success; a failed run keeps them
                        // for restoring.
                        NdIOUtil.tryDeleteFolder(cacheFolder, 5, 1000L);
                    }
                    if (functionsCacheFolder.exists()) {
                        NdIOUtil.tryDeleteFolder(functionsCacheFolder, 5, 1000L);
                    }
                }catch(Exception e){
                    // Every failure path restores the snapshots. A WARNING status keeps its level,
                    // anything else becomes ERROR, the message becomes the exception text, and the
                    // exception is rethrown with only its message.
                    restoreFolders(cleanupFiles);
                    if(!portalStatus.getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.WARNING)){
                        portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                    }
                    portalStatus.setMessage(e.getMessage());            
                    addProjectLifecycleStatusTracker(portalStatus);
                    logger.severe("lifecycle for " + projectLifecycleActionRequest.getAction() + " failed.");
                    logger.severe(e.getMessage(), e);
                    throw new NdRMAException(e.getMessage());
                }
            }catch(Exception e){
                // Converts any failure to RuntimeException: on a background thread this ends the
                // thread, and in the synchronous path it reaches the catch in projectsLifecycle.
                logger.severe(e.getMessage(), e);
                throw new RuntimeException(e.getMessage());
            }finally{
                logger.info("_DMPLifecycleProcess total time took: " + (System.currentTimeMillis() - startFetch) + " ms. ");
                try{
                    // Clearing the in-progress marker runs whatever the outcome; an IOException
                    // here is logged and does not hide an earlier failure.
                    NdDMPUtil.clearLifecycleInProgress();
                }catch (IOException ex) {
                    logger.severe(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Registers projects with ADM when that is enabled: ADD requests for known projects on submit
     * (env "staging"), and the APPROVED rows read before the action on publish (env "production").
     * Unknown projects are skipped, nothing is sent for an empty list, and any failure is wrapped
     * in NdRMAException.
     */
    private static void registerWithAdm(final String action,NdDMProjectStagingRequestV1[] stagingRequests,List<NdDecisionModelerProjectLCMStatus> approvedProjects, final String solutionUuid,final String componentUuid,final NdRmaSession rmaSession,final String userAccessToken) throws NdRMAException{
        // Check if the ADM registration should be run
        if(NdDMPUtil.isADMRegistrationEnabled()){
            // Determine the environment to register in ADM based on the lifecycle action
            String env = null;
            // Any action other than submit or publish leaves env null and collects no projects.
            if ("SUBMITTED".equals(action)) {
                env = "staging";
            } else if ("PUBLISHED".equals(action)) {
                env = "production";
            }

            logger.info("Starting ADM registration for " + env);

            // Get the project info objects for the projects that are about to be registered in ADM
            List<NdDecisionModelerProjectInfoV1> projectsInfoList = new ArrayList<NdDecisionModelerProjectInfoV1>();
            // Projects are resolved to their current info through the session repository's tracker
            // before being sent.
            NdDecisionModelerProjectInfoTracker infoTracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository());

            try{
                if ("staging".equals(env)) {
                    for (int i = 0; i < stagingRequests.length; i++) {
                        if ("ADD".equalsIgnoreCase(stagingRequests[i].getAction())) {
                            NdDecisionModelerProjectInfoV1 dmpi = infoTracker.lookupProjectById(stagingRequests[i].getProjectId());
                            if (dmpi != null) {
                                projectsInfoList.add(dmpi);
                            }
                        }
                    }
                } else if ("production".equals(env)) {

                    // A null list, which happens when no DAO was available, registers nothing for
                    // production.
                    if (approvedProjects != null) {
                        for (NdDecisionModelerProjectLCMStatus approvedProjectInfo : approvedProjects) {
                            NdDecisionModelerProjectInfoV1 dmpi = infoTracker.lookupProjectById(approvedProjectInfo.getProjectId());
                            if (dmpi != null) {
                                projectsInfoList.add(dmpi);
                            }
                        }
                    }
                }
                // The list is copied into an array sized to its content before it is passed on.
                if (projectsInfoList.size() > 0) {
                    NdDecisionModelerProjectInfoV1[] projectsInfoArray = new NdDecisionModelerProjectInfoV1[projectsInfoList.size()];
                    projectsInfoList.toArray(projectsInfoArray);
                    NdADMRegistrationEndpointsHelper.registerDMNamespaces(solutionUuid, componentUuid, projectsInfoArray, env, true);
                }
            }catch(Exception e){
                // Lookup and registration failures alike are wrapped, so the caller can log them
                // without stopping the lifecycle.
                throw new NdRMAException(e);
            }            
        }
    }

    /**
     * Decides which staged projects get their LCM row saved for the action, then processes rows of
     * projects that are no longer staged with the delete flag set. Each folder name under the
     * staged projects folder is taken as a project id.
     */
    private static void updateProjectsLcmStatus(NdRmaSession rmaSession,NdDMProjectStagingRequestV1[] stagingRequests,String userName,String action) throws NdRMAException, IOException{
        List<NdDecisionModelerProjectLCMStatus> allProjectsLCMStatusList = null;
        NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
        if(dao != null){
            allProjectsLCMStatusList = dao.getAllProjectsLCMStatus();
        }
        List<String> projectIdsToSave = new ArrayList<String>();
        List<String> projectIdsToDelete = new ArrayList<String>();
        List<String> lifeCycleStatusProjectIds = new ArrayList<String>();
        // Staged folders, not the request, define which projects are considered, so projects
        // staged by earlier runs are included.
        File parentFile = NdDMPUtil.getStagedProjectsFolder();
        String[] files = null;
        if(parentFile.exists()){
            files = parentFile.list();
        }
        // A staged project without a row is always saved; otherwise the choice depends on the
        // action and the row's timestamps.
        for(String projectId : files){
            NdDecisionModelerProjectLCMStatus projectLCMStatus = null;
            if(dao != null){
                projectLCMStatus = dao.findProjectLCMStatusById(projectId);
            }
            if(projectLCMStatus != null){
                Timestamp submittedTime = projectLCMStatus.getSubmittedTime();
                Timestamp approval_deniedTime = projectLCMStatus.getApproval_deniedTime();
                Timestamp deployedTime = projectLCMStatus.getDeployedTime();
                String projectLifeCycleStatus = projectLCMStatus.getProjectLifeCycleStatus();
                // A submit saves projects added by this request and re-saves rows that are
                // APPROVED or REJECTED, so those move back to SUBMITTED.
                if("SUBMITTED".equals(action)){
                    for(NdDMProjectStagingRequestV1 stagingRequest : stagingRequests){
                        if(stagingRequest.getProjectId().equals(projectId) && stagingRequest.getAction().equals("ADD")){
                            projectIdsToSave.add(projectId);
                        }
                    }
                    // The contains check keeps a project from being added twice when it was both
                    // in the request and previously approved or rejected.
                    if((projectLifeCycleStatus.equals("APPROVED") || projectLifeCycleStatus.equals("REJECTED")) && !projectIdsToSave.contains(projectId)){
                        projectIdsToSave.add(projectId);
                    }
                }
                else if(action.equals("APPROVED") || action.equals("REJECTED")){
                    // Approve or reject saves a project never approved or denied, or one submitted
                    // after its last decision: submitted at t=5 and decided at t=3 is saved,
                    // submitted at t=2 and decided at t=3 is skipped.
                    if(approval_deniedTime == null)
                        projectIdsToSave.add(projectId);
                    else{
                        if(submittedTime.compareTo(approval_deniedTime) > 0){
                            projectIdsToSave.add(projectId);
                        }
                    }
                }
                else if(action.equals("PUBLISHED")){
                    // Publish saves a project never deployed, or one whose last approval or denial
                    // came after its last deployment.
                    if(deployedTime == null){
                        projectIdsToSave.add(projectId);
                    }else{
                        if(approval_deniedTime.compareTo(deployedTime) > 0){
                            projectIdsToSave.add(projectId);
                        }
                    }
                }
            }else{
                // No row means the project has never been through the lifecycle, so a row is
                // created for it.
                projectIdsToSave.add(projectId);
            }
            // Every staged id is recorded whether saved or not, so none of them are treated as
            // removed below.
            lifeCycleStatusProjectIds.add(projectId);
        }
        //set the LCM status of the staged projects changed by this action
        NdRmaProjectEndpointsHelper.setLCMProjectIds(projectIdsToSave);
        // The row update runs before the project info tracker update, and both use the same id
        // list.
        _saveOrUpdateDecisionModelerProjectLcmStatus(rmaSession,projectIdsToSave,action,userName,false);
        // update project lifecycle status infos for staged projects
        NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository()).updateProjectLCMStatus(projectIdsToSave,action);

        // projects with an LCM status that are no longer staged
        if(allProjectsLCMStatusList != null){
            // Starts from every row that existed before this run; the staged ids are subtracted
            // next.
            for(NdDecisionModelerProjectLCMStatus projectLCMStatus : allProjectsLCMStatusList){
                projectIdsToDelete.add(projectLCMStatus.getProjectId());
            }
        }

        // What remains are rows for projects no longer staged; they are saved with the delete
        // flag, which may remove the row depending on its timestamps.
        projectIdsToDelete.removeAll(lifeCycleStatusProjectIds);
        if(projectIdsToDelete.size() > 0){
            _saveOrUpdateDecisionModelerProjectLcmStatus(rmaSession,projectIdsToDelete,action,userName,true);
            // update project lifecycle status infos for deleted projects
            NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository()).updateProjectLCMStatus(projectIdsToDelete,action);
        }
    }

    /**
     * For each zip that exists, deletes the live folder it was taken from, matching by zip file
     * name, then unzips into the DMP work folder. A zip whose name matches neither folder is
     * unzipped without deleting anything first.
     */
    private static void restoreFolders(List<File> filePathList) throws IOException{
        File functionsRepository = NdDMPUtil.getDMPWorkFolder();
        for(File unzipableFilePath : filePathList){
            // A missing zip, for example when staging never ran, is skipped.
            if (!unzipableFilePath.exists()) {
                continue;
            }
            if(unzipableFilePath.getName().equals(new File(stateFolderZipPath).getName())){
                NdIOUtil.tryDeleteFolder(NdDMPUtil.getDeployCacheFolder(), 5, 1000L);
            }
            // Delete before unzip, so files added since the snapshot do not survive the restore.
            if(unzipableFilePath.getName().equals(new File(functionsFolderZipPath).getName())){
                NdIOUtil.tryDeleteFolder(NdDMPUtil.getFunctionsGenFolder(), 5, 1000L);
            }
            // unzip the directory to the destination folders
            NdIOUtil.unzip(unzipableFilePath.getPath(), functionsRepository.getPath());
        }
    }

    /**
     * Runs the solution lifecycle action.
     * 1) For a submit action the solution is committed first.
     * 2) For approve or reject with self approval the solution is self-approved first.
     * 3) Then the lifecycle action is sent to the solution.
     */
    private static NdRestAPIResponse submitSolutionLifecycle(String accessToken,NdDMProjectsLifecycleActionRequestV1 projectLifcycleActionRequest, String solutionId,NdProjectLifecylcleStatusV1 portalStatus,boolean selfApprove) throws NdRMAException, NdDMPRestClientException, IOException, DMPException {
        // Holds the last REST response; only the final lifecycle call's response is returned.
        NdRestAPIResponse response = null;
        // prepare post data 
        Map<String, String> map = new HashMap<String, String>();
        
        String projectLifeCycleAction = projectLifcycleActionRequest.getAction();
        // Body of the final lifecycle POST: the requested action and the user's comment.
        map.put("action", projectLifeCycleAction);
        map.put("comment", projectLifcycleActionRequest.getComments());

        // Lifecycle endpoint of the solution; the commit and self-approve calls use their own
        // URLs.
        String url = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/solutions/%s/lifecycle", new Object[]{solutionId});
        // A submit first commits a new solution revision carrying the action as state, plus the
        // label and comment from the request.
        if ("SUBMITTED".equals(projectLifeCycleAction)) {
            //prepare post data for commit solution
            Map<String, String> solutionPostData = new HashMap<String, String>();
            solutionPostData.put("state", projectLifeCycleAction);
            solutionPostData.put("label", projectLifcycleActionRequest.getLabel());
            solutionPostData.put("comment", projectLifcycleActionRequest.getComments());
            portalStatus.setMessage(NdStrings.getString("CommittingSolutionIsInProgress"));
            addProjectLifecycleStatusTracker(portalStatus);
            // call submit API
            String submitSolutionURL = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/solutions/%s/revisions", new Object[]{solutionId});
            logger.info("Commit solution for submit action - url: " + submitSolutionURL);
            response = NdDMPAPIRequestHelper.executeDMPAPIRequest(new NdDMPPostRestAPIRequest(submitSolutionURL, solutionPostData, accessToken));
            // A failed commit restores the snapshots, marks ERROR, stores the status and throws,
            // so the lifecycle action itself is never sent.
            if (response.getRequestException() != null) {
                logger.info("Commit solution for submit action failed");
                restoreFolders(cleanupFiles);
                portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                portalStatus.setMessage(NdStrings.getString("CommittingSolutionFailed"));
                portalStatus.setRetry(0);
                addProjectLifecycleStatusTracker(portalStatus);
                throw new NdRMAException(response.getRequestException());
            }else{
                logger.info("Commit solution for submit action complete");
                portalStatus.setMessage(NdStrings.getString("CommittingSolutionCompleted"));
                addProjectLifecycleStatusTracker(portalStatus);
            }
        }
        
        // for change status approve call
        if (selfApprove && ("APPROVED".equals(projectLifeCycleAction) || "REJECTED".equals(projectLifeCycleAction))) {
                // Self-approval is only tried when enabled and only for approve or reject; it
                // posts value "true" to the selfApprove endpoint.
                portalStatus.setDescription(changeStatusDescription);
                String approveUrl = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/solutions/%s/lifecycle/selfApprove", new Object[]{solutionId});
                Map<String, String> approvePostdata = new HashMap<String, String>();
                approvePostdata.put("value", "true");
                logger.info("Self-approve for change status action- url: " + approveUrl);
                portalStatus.setMessage(NdStrings.getString("ApprovingSolutionIsInProgress"));
                addProjectLifecycleStatusTracker(portalStatus);
                response = NdDMPAPIRequestHelper.executeDMPAPIRequest(new NdDMPPostRestAPIRequest( approveUrl,approvePostdata,accessToken));
                //If approval fails then do not proceed with status change/promotion to runtime
                if (response.getRequestException() != null) {
                    // A failed self-approval stops here with ERROR, so the approve or reject
                    // action is not sent.
                    portalStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                    portalStatus.setMessage(NdStrings.getString("ApprovingSolutionFailed"));
                    addProjectLifecycleStatusTracker(portalStatus);
                    throw new NdRMAException(response.getRequestException());
                }else{
                    logger.info("Approving solution action complete");
                    portalStatus.setMessage(NdStrings.getString("ApprovingSolutionIsInCompleted"));
                    addProjectLifecycleStatusTracker(portalStatus);
                }
        } 
        
        // The tracker shows this message while the final call and any state polling run.
        portalStatus.setMessage(NdStrings.getString("SolutionLifecycleActionIsInProgress"));
        addProjectLifecycleStatusTracker(portalStatus);
        logger.info("Solution lifecycle for " + projectLifeCycleAction + " action- url: " + url);
        // The final call may be sent twice and may be judged successful by polling the component
        // state.
        return sendWithRetry(new NdDMPPostRestAPIRequest(url, map, accessToken), url, projectLifeCycleAction);
    }
    
    /**
     * Polls a component until its state equals the lifecycle action and returns that state. At
     * attempt retryPollThreshold, a state other than BUSY returns the retry marker; otherwise the
     * last state read is returned, and null when maxAttempts is 0. For example, with 30 attempts
     * at 10 seconds, a READY state at attempt 12 returns Retry_LCM_request after about 120
     * seconds.
     */
    private static String pollComponentState(NdRestAPIRequest componentRequest,String lifecycleAction,int maxAttempts,int pollAttemptIntervalInSeconds) throws Exception {
        ObjectMapper mapper = NdDMPUtil.getObjectMapper();
        String stateStr = null;
        int count = 0;
        // Post-increment, so count is 1 inside the first pass and the loop makes exactly
        // maxAttempts requests.
        while (count++ < maxAttempts) {
            // The sleep comes before each request, so even the first result arrives only after one
            // interval.
            Thread.sleep(pollAttemptIntervalInSeconds*1000);
            NdRestAPIResponse response = NdDMPAPIRequestHelper.executeDMPAPIRequest(componentRequest);
            // A response without a "state" field throws here and the exception propagates to the
            // caller.
            stateStr = mapper.readTree(response.getRepsonseText()).get("state").asText();
            logger.info("Pooling " + componentRequest.getRequestURL() + " " + count + " times, the current state is '" + stateStr + "'");
            if(stateStr.equals(lifecycleAction)) {
                return stateStr;
            } else if(count==retryPollThreshold && !"BUSY".equals(stateStr)){
                // The retry check only fires on the exact threshold attempt; a BUSY state there
                // keeps polling until the action is seen or attempts run out.
                return retryLcmRequestState;
            }
        }
        // After the attempts run out, the last observed state is returned, which the caller treats
        // as not completed.
        return stateStr;
    }

    /**
     * Some exception might occur while calling the action but the LCM action might have been completed,
     * so we check with the component if the operation was successful.
     *
     * @param originalResponse : original response got when called the LCM action
     * @param url : the url of the LCM action
     * @param action : the original lifecycle action which was already performed
     * @return : a successful NdRestAPIResponse if the component state is the same as the lifecycle action,
     *                null if the LCM action should be retried, or else the original response.
     */
    private static NdRestAPIResponse validateLifecycleException(NdRestAPIResponse originalResponse, String url,String action){
 
        logger.info("Starting to validate " + action + "  action for its response containing " + originalResponse.getRequestException().getClass().getName() + " : " + originalResponse.getRequestException().getMessage());

        // Without a conclusive poll the original error response is returned unchanged.
        NdRestAPIResponse response = originalResponse;
        String componentState = null;
        String exception = originalResponse.getRequestException().getClass().getName();
        // The state is read from the component resource, even in solution mode.
        String componentId = NdDMPUtil.getComponentId();
        String checkSolutionStateUrl  = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/components/%s", new Object[]{componentId});

        try{
            // Polling uses the component access token from the DMP context, not the user token
            // that sent the failed request.
            String accessToken = NdDMPUtil.getDMPContext().getComponentAccessToken();
            NdRestAPIRequest statePollRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, checkSolutionStateUrl, accessToken);
 
            // Blocks the calling thread for up to maxPollAttempts times pollIntervalSeconds.
            componentState=pollComponentState(statePollRequest,action,maxPollAttempts,pollIntervalSeconds);
            if (action.equals(componentState)){
                // A synthetic OK response with an empty body and no exception, so callers treat
                // the action as successful.
                response = new NdRestAPIResponse(originalResponse.getApiRequest(), "", Response.Status.OK.getStatusCode(), null);
                logger.warning("Lifecycle for " + action + " action- url: " + url + " is completed, but " + exception + " has been caught.");
            }else if(retryLcmRequestState.equals(componentState)){
                logger.warning("Lifecycle for " + action + " action- url: " + url + " is not completed, LCM action retry has been enabled.");
                // Null tells sendWithRetry to send the request once more.
                response = null;
            }else{
                logger.warning("Lifecycle for " + action + " action- url: " + url + " is not completed. The component status is '" + componentState + "'");
            }
        } catch (Exception e){
            // A failure while polling keeps the original error response, so sendWithRetry stops
            // and returns that error.
            logger.info("Validating component state failed");
            logger.severe(e.getMessage(), e);
        }
        
        // Only decides which log line is written; the response has already been chosen.
        if (componentState == null || componentState.length() == 0) {
            logger.info("Validating " + action + " action exception is not successful");
        } else {
            logger.info("Validating " + action + " action exception is completed");
        }
        return response;
    }

    /**
     * Posts the action as the new component state, with the comment and the solution id as query
     * parameter; unlike the solution path there is no commit or self-approve step.
     */
    private static NdRestAPIResponse submitComponentLifecycle(String accessToken,NdDMProjectsLifecycleActionRequestV1 projectLifcycleActionRequest, String solutionUuid,String componentUuid,NdProjectLifecylcleStatusV1 portalStatus) throws NdRMAException, NdDMPRestClientException, DMPException{
        Map<String, String> map = new HashMap<String, String>();
        String projectLifeCycleAction = projectLifcycleActionRequest.getAction();
        map.put("state", projectLifeCycleAction);
        map.put("comment", projectLifcycleActionRequest.getComments());
        // Component UUID and solution UUID fill the two placeholders in that order.
        String url = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/components/%s/state?solutionId=%s", new Object[]{componentUuid, solutionUuid});
        portalStatus.setMessage(NdStrings.getString("ComponentLifecycleActionIsInProgress"));
        logger.info("Component lifecycle for " + projectLifeCycleAction + " action- url: " + url);
        addProjectLifecycleStatusTracker(portalStatus);
        // Failures are judged the same way as in solution mode, by polling the component state.
        return sendWithRetry(new NdDMPPostRestAPIRequest(url, map, accessToken), url, projectLifeCycleAction);
    }

    /**
     * @param dmPostRestAPIRequest : request to the components api
     * @param url : the url used to make the rest api call
     * @param action : LCM action we are performing
     * @return a response from the components API call
     */
    private static NdRestAPIResponse sendWithRetry(NdDMPPostRestAPIRequest dmPostRestAPIRequest, String url, String action) throws NdDMPRestClientException, DMPException {
        // The last response received, or the synthetic OK from validation; it is returned when the
        // loop ends.
        NdRestAPIResponse response = null;
        NdRestAPIResponse validatedResponse = null;
        int retryCount = 0;

        // At most two sends. The loop repeats only when validation returned null, the retry
        // marker: a first error that polls to Retry_LCM_request triggers a second send, and a
        // second error ends the loop after validating it, returning whichever response it
        // produced.
        while (validatedResponse == null && retryCount < 2) {

            logger.info("Sending " + action + " request with retry count: " + retryCount);
            response = NdDMPAPIRequestHelper.executeDMPAPIRequest(dmPostRestAPIRequest);
            retryCount++;

            // A response without a request exception is success and ends the loop at once.
            if (response.getRequestException() == null) {
                break;
            }
            // A 403, detected by status code or by "Error code 403" in the exception message, is
            // returned as is, without polling or resending.
            if(response.getResponseStatusCode() == Response.Status.FORBIDDEN.getStatusCode() || (response.getRequestException().getMessage().indexOf("Error code 403") >= 0)){
                break;
            }
            // A non-null result, either the synthetic OK or the original error, replaces the
            // response and ends the loop.
            validatedResponse = validateLifecycleException(response, url, action);
            if(validatedResponse != null){
                response = validatedResponse;
            }
        }

        return response;
    }

    /**
     * Builds the lifecycle overview. With a null action it lists deployment-enabled projects, then
     * staged folders not already listed, then LCM rows for any project not yet covered; with an
     * action it lists only rows whose status equals that action. When anything is listed and DMP
     * is enabled, it adds the component's revision label and the LCM mode for the next action.
     */
    public static NdDecisionModelerProjectsLifecycleStatusV1 getProjectsLifeCycleStatusInfo(NdRmaSession rmaSession, String action) throws NdRMAException, IOException{
        NdDecisionModelerProjectsLifecycleStatusV1 dmProjectsLifecycleStatus = new NdDecisionModelerProjectsLifecycleStatusV1();
        List<NdDMProjectLifecycleInfoV1> projectLifecycleInfos = new ArrayList<NdDMProjectLifecycleInfoV1>();
        List<NdDecisionModelerProjectInfoV1> projectsInfo = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository()).getDeploymentEnabledProjectsInfo();
        NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
        Set<String> lifecycleProjectIds = new HashSet<String>();
        boolean isProjectsAction = false;
        // isProjectsAction makes buildProjectLifecycleInfo derive Removed, Unconfigured,
        // Unchanged, Modified, Uncompiled or Deleted from the project info.
        if(action == null){
            isProjectsAction = true;
            for (NdDecisionModelerProjectInfoV1 projectInfo : projectsInfo) {
                NdDMProjectLifecycleInfoV1 projectLifecycleInfo = null;
                projectLifecycleInfo = buildProjectLifecycleInfo(rmaSession,projectInfo.getId(),isProjectsAction);
                if(projectLifecycleInfo != null){
                    projectLifecycleInfos.add(projectLifecycleInfo);
                    lifecycleProjectIds.add(projectLifecycleInfo.getId());
                }
            }
            // Staged folder names are project ids; the list stays null when the folder is missing.
            File parentFile = NdDMPUtil.getStagedProjectsFolder();
            List<String> stagedprojectIds = null;
            if(parentFile.exists()){
                stagedprojectIds = Arrays.asList(parentFile.list());
            }
            if(stagedprojectIds != null){
                for(String stagedprojectId : stagedprojectIds){
                    NdDMProjectLifecycleInfoV1 projectLifecycleInfo = null;
                    projectLifecycleInfo = buildProjectLifecycleInfo(rmaSession,stagedprojectId,isProjectsAction);
                    // Duplicates are filtered with List.contains, which relies on the info class's
                    // equals.
                    if(projectLifecycleInfo != null && !projectLifecycleInfos.contains(projectLifecycleInfo)){
                        projectLifecycleInfos.add(projectLifecycleInfo);
                        lifecycleProjectIds.add(projectLifecycleInfo.getId());
                    }
                }
            }
        }
        // With an action, the id set is empty and rows are filtered by status instead; with none,
        // rows already listed are excluded.
        List<NdDecisionModelerProjectLCMStatus> projectLCMStatuses = findLcmStatusesNotIn(action, dao, lifecycleProjectIds);
        if(projectLCMStatuses != null && projectLCMStatuses.size() > 0){
            for (NdDecisionModelerProjectLCMStatus projectInfo : projectLCMStatuses) {
                NdDMProjectLifecycleInfoV1 projectLifecycleInfo = null;
                projectLifecycleInfo = buildProjectLifecycleInfo(rmaSession,projectInfo.getProjectId(),isProjectsAction);
                if(projectLifecycleInfo != null){
                    projectLifecycleInfos.add(projectLifecycleInfo);
                }
            }
        }
        if(projectLifecycleInfos.size() > 0){
            dmProjectsLifecycleStatus.setProjectLifecycleInfos(projectLifecycleInfos);
            // The label and the mode are only added when something was listed and DMP is enabled.
            if(NdDMPUtil.isDMPEnabled()){
                try{
                    ObjectMapper mapper = NdDMPUtil.getObjectMapper();
                    String componentId = NdDMPUtil.getComponentId();
                    String solutionUrl = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/components/%s", new Object[]{componentId});
                    NdRestAPIResponse response = NdDMPAPIRequestHelper.executeDMPAPIRequest(new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, solutionUrl));
                    JsonNode rootNode = mapper.readTree(response.getRepsonseText());
                    String label = "";
                    
                    // The label is read from the first instance's current revision and stays empty
                    // when that revision or its label is absent.
                    if(rootNode.get("instances").get(0).get("currentRevision")!=null && rootNode.get("instances").get(0).get("currentRevision").get("label")!=null){
                        label = rootNode.get("instances").get(0).get("currentRevision").get("label").asText();
                    }
                    dmProjectsLifecycleStatus.setLabel(label);
                    String solutionId = NdDMPUtil.getSolutionId();
                    String targetAction = null;
                    // Maps the current stage to the next one: SUBMITTED to APPROVED, APPROVED to
                    // PUBLISHED; any other action gives null, which determineLcmMode treats as
                    // SUBMITTED.
                    if("SUBMITTED".equals(action)){
                        targetAction = "APPROVED";
                    }else if("APPROVED".equals(action)){
                        targetAction = "PUBLISHED";
                    }
                    // setPropertyFlag is false, so this query never creates or deletes the LCM
                    // flag file.
                    dmProjectsLifecycleStatus.setLifecycleMode(determineLcmMode(solutionId,componentId,targetAction,false));
                }catch(Exception e){
                    throw new NdRMAException(e);
                }
            }
        }
        return dmProjectsLifecycleStatus;
    }

    /**
     * Has two modes: with an action it keeps rows whose lifecycle status equals that action and
     * ignores the id set; with a null action it keeps rows whose project id is not in the set. A
     * null DAO or no rows gives an empty list.
     */
    private static List<NdDecisionModelerProjectLCMStatus> findLcmStatusesNotIn(String action, NdIDecisionModelerProjectLCMDao dao,Set<String> lifecycleProjectIds) {
        List<NdDecisionModelerProjectLCMStatus> projectLCMStatuses = new ArrayList<NdDecisionModelerProjectLCMStatus>();
        if(dao != null){
            List<NdDecisionModelerProjectLCMStatus> allProjectsLCMStatus = dao.getAllProjectsLCMStatus();
            if(allProjectsLCMStatus != null && allProjectsLCMStatus.size() > 0){
                for(NdDecisionModelerProjectLCMStatus projectLCMStatus : allProjectsLCMStatus){
                    // Example: action "APPROVED" keeps only rows in APPROVED, whatever ids were
                    // already listed.
                    if(action != null){
                        if(action.equals(projectLCMStatus.getProjectLifeCycleStatus())){
                            projectLCMStatuses.add(projectLCMStatus);
                        }
                    }
                    else if(!lifecycleProjectIds.contains(projectLCMStatus.getProjectId())){
                        // A row is added for each project that has an LCM entry but no info built
                        // from the project list or staged folders.
                        projectLCMStatuses.add(projectLCMStatus);
                    }
                }
            }
        }
        return projectLCMStatuses;
    }

    /**
     * Chooses "SOLUTION_LIFECYCLE" or "COMPONENT_LIFECYCLE". With DMP disabled it is always
     * solution mode. A disabled solution-lifecycle feature makes a submit use component mode;
     * otherwise a flag file plus a non-submit action means component mode without a REST call, and
     * in the remaining cases the solution's Decision Modeler components decide. When
     * setPropertyFlag is true the flag file is created for component mode and deleted for solution
     * mode.
     */
    private static String determineLcmMode(String solutionUuid, String componentUuid, String action,boolean setPropertyFlag) throws NdRMAException{
        String lifecycleMode = "SOLUTION_LIFECYCLE";
        logger.info("Determining the LCM mode for action: " + action);
        // A null action is handled as a submit, both for the feature check and for reading the
        // solution.
        action = action == null ? "SUBMITTED" : action;
        if(NdDMPUtil.isDMPEnabled()){
            try{
                // When the solution lifecycle feature is off, a submit uses component mode and
                // records that choice in the flag file when allowed.
                if (isSolutionLifecycleDisabled() && "SUBMITTED".equals(action)) {
                    lifecycleMode = "COMPONENT_LIFECYCLE";
                    if(setPropertyFlag){
                        createLcmFlagFile();
                    }
                    logger.info("Lifecycle mode will be component life cycle because Togglz value DMP_LCM_SOLUTION_LIFECYCLE is disabled.");
                    return lifecycleMode;
                }

                ObjectMapper mapper = NdDMPUtil.getObjectMapper();
                // The flag file records that an earlier run used component mode; a later approve,
                // reject or publish reuses that mode.
                boolean lcmFlagFileFound = getLcmFlagFile().exists();
                // Only a submit, or a run without a flag file, asks the runtime for the solution's
                // components.
                if (!lcmFlagFileFound || "SUBMITTED".equals(action)) {
                    if(setPropertyFlag){
                        // Created so the flag file can be written into the deploy cache folder
                        // later in this call.
                        File parentFolder = NdDMPUtil.getDeployCacheFolder();
                        if (!parentFolder.exists())
                            parentFolder.mkdirs();
                    }
                    String solutionUrl = NdDMPUtil.formatDMPUrl("rest/dmp/runtime/solutions/%s", new Object[]{solutionUuid});
                    NdRestAPIResponse response = NdDMPAPIRequestHelper.executeDMPAPIRequest(new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, solutionUrl));
                    JsonNode rootNode = mapper.readTree(response.getRepsonseText());
                    // A solution without a "components" array yields no Decision Modeler
                    // components and stays in solution mode.
                    ArrayNode componentsNode = (ArrayNode) rootNode.get("components");

                    List<JsonNode> decisionModelerComponents = new ArrayList<JsonNode>();
                    if (componentsNode != null) {
                        for (int i = 0; i < componentsNode.size(); i++) {
                            // Only components whose "type" text ends with the Decision Modeler
                            // name count.
                            if (componentsNode.get(i).get("type") != null && componentsNode.get(i).get("type").asText().endsWith(decisionModelerName)) {
                                decisionModelerComponents.add(componentsNode.get(i));
                            }
                        }
                    }

                    //More than one decision modeler component
                    if (decisionModelerComponents.size() > 1) {
                        // With several Decision Modeler components, a submit always uses component
                        // mode; the flag file is only created when it did not already exist.
                        if ("SUBMITTED".equals(action)) {
                            lifecycleMode = "COMPONENT_LIFECYCLE";
                            if (setPropertyFlag && !lcmFlagFileFound) {
                                createLcmFlagFile();
                            }
                        } else {
                            // For other actions, component mode is chosen when another Decision
                            // Modeler component, not this one, is in SUBMITTED, APPROVED, REJECTED
                            // or PUBLISHED; the first such component decides.
                            for (int i = 0; i < decisionModelerComponents.size(); i++) {
                                JsonNode decisionModelerComponentNode = (JsonNode) decisionModelerComponents.get(i);

                                if (decisionModelerComponentNode != null) {
                                    String componentState = decisionModelerComponentNode.get("state").asText() == null ? "" : decisionModelerComponentNode.get("state").asText();

                                    // Example: two Decision Modeler components, action APPROVED,
                                    // and the other component in state SUBMITTED gives component
                                    // mode.
                                    if (!decisionModelerComponentNode.get("id").asText().equals(componentUuid) && 
                                            (action.equals("APPROVED") || action.equals("REJECTED") ||
                                             action.equals("PUBLISHED")) && isLifecycleStateValid(componentState)) {
                                        lifecycleMode = "COMPONENT_LIFECYCLE";
                                        if(setPropertyFlag){
                                            createLcmFlagFile();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // the solution lifecycle does not need the flag file
                    if (lifecycleMode == "SOLUTION_LIFECYCLE") {
                        if (lcmFlagFileFound) {
                            getLcmFlagFile().delete();
                        }
                    }
                } else {
                    // Flag file present and action not a submit: component mode without a REST
                    // call.
                    lifecycleMode = "COMPONENT_LIFECYCLE";
                }
            }catch(Exception e){
                throw new NdRMAException(e);
            }
        }
        return lifecycleMode;
    }

    /**
     * Ensures the deploy cache folder exists, then creates the flag file; File.createNewFile
     * leaves an existing file untouched.
     */
    private static void createLcmFlagFile() throws IOException {
        File parentFolder = NdDMPUtil.getDeployCacheFolder();
        if (!parentFolder.exists())
            parentFolder.mkdirs();
        File lcmFlagFile = getLcmFlagFile();
        // The file is empty; only its existence is checked.
        lcmFlagFile.createNewFile();
    }

    /**
     * Returns the flag file's location only; whether it exists is checked by callers.
     */
    private static File getLcmFlagFile() {
        File parentFolder = NdDMPUtil.getDeployCacheFolder();

        return new File(parentFolder, lcmFlagFileName);
    }

    /**
     * True when the DMP_LCM_SOLUTION_LIFECYCLE feature is not active in the component feature
     * manager.
     */
    private static boolean isSolutionLifecycleDisabled() {
        return !NdDMComponentFeatureManager.getInstance().isFeatureActive(NdComponentFeature.DMP_LCM_SOLUTION_LIFECYCLE);

    }

    /**
     * Null or any other state, including BUSY or READY, returns false.
     */
    private static boolean isLifecycleStateValid(String state) {
        return "SUBMITTED".equals(state) || "APPROVED".equals(state) || "REJECTED".equals(state) || "PUBLISHED".equals(state);
    }

    /**
     * Builds one project's lifecycle entry from its LCM row, its project info and its staged
     * folder. With isProjectsAction the status is derived from the project info: Removed,
     * Unconfigured, Unchanged, Uncompiled, Modified, or Deleted for a project with no info. Any
     * failure is wrapped in NdRMAException.
     */
    private static NdDMProjectLifecycleInfoV1 buildProjectLifecycleInfo(NdRmaSession rmaSession,String projectId, boolean isProjectsAction)
            throws NdRMAException {
        NdDMProjectLifecycleInfoV1 projectLifecycleInfo = new NdDMProjectLifecycleInfoV1();
        try{

            NdDecisionModelerProjectInfoTracker infoTracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository());
            NdDecisionModelerProjectInfoV1 projectInfo = infoTracker.lookupProjectById(projectId);
            NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
            NdDecisionModelerProjectLCMStatus lcmStatus = null;
            if(dao != null){
                lcmStatus = dao.findProjectLCMStatusById(projectId);
            }
            // True when an LCM row exists, so an unconfigured project is reported as Removed
            // rather than Unconfigured.
            boolean updateProject = false;
            // Row values are set first; project info below may override the status and name.
            if (lcmStatus != null) {
                    projectLifecycleInfo.setId(lcmStatus.getProjectId());
                    projectLifecycleInfo.setName(lcmStatus.getProjectName());
                    projectLifecycleInfo.setProjectLifeCycleStatus(lcmStatus.getProjectLifeCycleStatus());
                    projectLifecycleInfo.setProjectStatus(lcmStatus.getProjectStatus());
                    projectLifecycleInfo.setLastSubmittedTime(lcmStatus.getSubmittedTime());
                    updateProject = true;
            }
            // Project info is only applied for the project-list view; with an action filter the
            // row values stand.
            if (projectInfo != null && isProjectsAction) {
                // NEW or not deployment-enabled means the project no longer takes part: Removed if
                // it had a row, Unconfigured if not. The next branch is reached only for
                // deployment-enabled projects that are not NEW.
                if ("NEW".equals(projectInfo.getLifeCycleStatus()) || !projectInfo.isDeploymentEnabled()) {
                    if (updateProject)
                        projectLifecycleInfo.setProjectStatus("Removed");
                    else
                        projectLifecycleInfo.setProjectStatus("Unconfigured");
                } else if ("CONFIGURED".equals(projectInfo.getLifeCycleStatus()) || projectInfo.isDeploymentEnabled()) {
                    // With an ADB file the project starts as Unchanged; without one it is
                    // Uncompiled and is never compared by time.
                    if (infoTracker.isAdbFileGenerated(projectInfo.getId())) {
                        projectLifecycleInfo.setProjectStatus("Unchanged"); 
                    } else {
                        projectLifecycleInfo.setProjectStatus("Uncompiled");
                    }
                }

                //The last modified time of the project decides if the project was modified since the last submit.
                projectLifecycleInfo.setLastModifiedTime(projectInfo.getProjectVersioningInfo().getLastModified());
                projectLifecycleInfo.setName(projectInfo.getName());
                String projectStatus = projectLifecycleInfo.getProjectStatus();
                Date lastSubmittedTime = projectLifecycleInfo.getLastSubmittedTime();
                // Only Unchanged or Modified projects with a submit time are re-judged: submitted
                // at t=100 and modified at t=150 becomes Modified, modified at t=90 stays
                // Unchanged.
                if(lastSubmittedTime != null && (("Unchanged").equals(projectStatus) || ("Modified").equals(projectStatus))){
                    Date lastModifiedTime = projectLifecycleInfo.getLastModifiedTime(); 
                    if(lastModifiedTime != null  && lastModifiedTime.compareTo(lastSubmittedTime) > 0)
                        projectLifecycleInfo.setProjectStatus("Modified");
                    else
                        projectLifecycleInfo.setProjectStatus("Unchanged");
                }
                // Without an LCM row the id and lifecycle status come from the project info.
                if (projectLifecycleInfo.getId() == null) {
                    projectLifecycleInfo.setId(projectInfo.getId());
                    projectLifecycleInfo.setProjectLifeCycleStatus(projectInfo.getLifeCycleStatus());
                }
            }else if(isProjectsAction){
                // A project with no info in the project-list view has been deleted from the
                // repository.
                projectLifecycleInfo.setProjectStatus("Deleted");
            }


            //Set availableInStaging attribute
            File parentFile = NdDMPUtil.getStagedProjectsFolder();
            // Falls back to the requested id so the staged folder can still be checked.
            if (projectLifecycleInfo.getId() == null) {
                projectLifecycleInfo.setId(projectId);
            }
            File file = new File(parentFile, projectLifecycleInfo.getId());
            // availableInStaging reflects whether a staged folder named by the id exists now.
            if(file.exists()){
                projectLifecycleInfo.setAvailableInStaging(true);
            }else{
                projectLifecycleInfo.setAvailableInStaging(false);
            }
            // without a last modified time fall back to the time of the staged folder
            if((projectLifecycleInfo.getLastModifiedTime() == null) && file.exists()){
                // Without a modified time from the project info, the staged folder's modification
                // time is used.
                projectLifecycleInfo.setLastModifiedTime(new Date(file.lastModified()));
            }
            return projectLifecycleInfo;
        }catch(Exception e){
            throw new NdRMAException(e);
        }
    }

    /*
     * Clears the cached project lifecycle statuses
     */
    public static void cleanupProjectLifecycleStatusTrackers() {
        // Removes the stored statuses through the shared tracker; tracked task ids no longer
        // resolve afterwards.
        statusTracker.cleanupRmaRestAPIBackgrounStatus();
    }

    /**
     * Stores or refreshes the given status in the shared tracker; every status change in this
     * class is followed by this call.
     */
    public static void addProjectLifecycleStatusTracker(NdProjectLifecylcleStatusV1 portalStatus) {
        statusTracker.addRmaRestAPIAsyncBackgroundStatus(portalStatus);
    }

    /**
     * Looks a status up by the task id under which the tracker keyed it; unknown keys give null.
     */
    public static NdProjectLifecylcleStatusV1 getProjectLifecycleStatus(String mapKey) {
        return (NdProjectLifecylcleStatusV1) statusTracker.getRmaRestAPIBackgrounStatus(mapKey);
    }

    /**
     * Registers a fresh status with the tracker and returns the tracker's instance, cast back to
     * the lifecycle status type.
     */
    public static NdProjectLifecylcleStatusV1 createProjectLifeStatusTracker() {
        NdProjectLifecylcleStatusV1 portalStatus = new NdProjectLifecylcleStatusV1();
        // The cast holds because the tracker is given a lifecycle status instance to register.
        NdProjectLifecylcleStatusV1 lifecycleTaskInProgress = (NdProjectLifecylcleStatusV1)statusTracker.createRmaAPIBackgroudStatusTracker(portalStatus);        
        return lifecycleTaskInProgress;
    }

    /**
     * Saves or updates the LCM status of the given projects for a lifecycle action.
     * @param rmaSession the session
     * @param projectIds ids of the projects to update
     * @param projectLifecycleAction the lifecycle action
     * @param userName the user that performs the action
     * @param deleteLCMEntry whether the LCM entry may be deleted instead of updated
     * @throws NdRMAException if the lifecycle action is unknown
     * @throws IOException if the project info could not be read
     */
    public static void _saveOrUpdateDecisionModelerProjectLcmStatus(NdRmaSession rmaSession, List<String> projectIds,
            String projectLifecycleAction, String userName, boolean deleteLCMEntry ) throws NdRMAException, IOException{                   
        // With a null DAO, existing rows are never found and only the branch creating new rows
        // uses the DAO.
        NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
        // Set when an existing row is handled; it is declared outside the loop, so once set it
        // stays set for the remaining projects.
        boolean saveProject = false;
        NdDecisionModelerProjectInfoTracker infoTracker = NdRmaProjectEndpointsHelper.getProjectInfoTracker(rmaSession.getRepository());
        for(String projectId : projectIds){
            NdDecisionModelerProjectInfoV1 projectInfo = infoTracker.lookupProjectById(projectId);
            NdDecisionModelerProjectLCMStatus projectLCMStatus = null;
            if(dao != null){
                projectLCMStatus = dao.findProjectLCMStatusById(projectId);
            }
            // Deleting is only allowed when the caller passed deleteLCMEntry and the row's
            // timestamps show no later stage was reached.
            boolean deleteEntry = false;
            // Known projects get their row updated or created; unknown projects only have existing
            // rows updated or deleted.
            if(projectInfo != null){
                if(projectLCMStatus != null){
                    Timestamp deployedTime = projectLCMStatus.getDeployedTime();
                    Timestamp approval_deniedTime = projectLCMStatus.getApproval_deniedTime();
                    // A submit may delete the row only when it was never approved, denied or
                    // deployed.
                    if (projectLifecycleAction.equals("SUBMITTED")) {
                        if (deleteLCMEntry && approval_deniedTime == null && deployedTime == null) {
                            deleteEntry = true;
                        }
                        projectLCMStatus.setProjectName(projectInfo.getName());
                        projectLCMStatus.setSubmittedUser(userName);
                        saveProject = true;
                    } else if (projectLifecycleAction.equals("APPROVED") || projectLifecycleAction.equals("REJECTED")) {
                        // Approve or reject may delete the row only when it was never deployed,
                        // and otherwise stamps the decision time and user.
                        if (deleteLCMEntry && deployedTime == null)
                            deleteEntry = true;
                        projectLCMStatus.setApproval_deniedTime(new Timestamp(System.currentTimeMillis()));
                        projectLCMStatus.setApproval_deniedUser(userName);
                        saveProject = true;
                    }else if(projectLifecycleAction.equals("PUBLISHED")){
                        // Publish deletes the row whenever deleteLCMEntry is set; otherwise it
                        // stamps the deploy time and user.
                        if (deleteLCMEntry)
                            deleteEntry = true;
                        projectLCMStatus.setDeployedTime(new Timestamp(System.currentTimeMillis()));
                        projectLCMStatus.setDeployedUser(userName);
                        saveProject = true;
                    }else{
                        // Any other action for a known project with a row is rejected.
                        String message = NdStrings.formatOne("CouldNotFindAProjectLCMStatus", projectLifecycleAction);
                        throw new NdRMAException(message);
                    }
                }
                else{
                    // A new row starts with the action as status, the current time and the user,
                    // and is saved before the status logic below refines it and saves it again.
                    projectLCMStatus = new NdDecisionModelerProjectLCMStatus(projectInfo.getId(), projectInfo.getName(), projectLifecycleAction, new Timestamp(System.currentTimeMillis()),userName);
                    NdDecisionModelerProjectLCMStatus updatedProject = dao.saveProjectLCMStatusInfo(projectLCMStatus);
                    logger.info("New row is added to MYSQL database" + updatedProject.getProjectId());
                }
                // For a submit the project status is recomputed: NEW becomes Removed only when
                // saveProject is set, a configured or deployment-enabled project with an ADB file
                // becomes Unchanged, and then Unchanged or Modified is re-judged by time.
                if(projectLifecycleAction.equals("SUBMITTED")){
                    if("NEW".equals(projectInfo.getLifeCycleStatus())){
                        if(saveProject){
                            projectLCMStatus.setProjectStatus("Removed");
                        }
                    }
                    else if("CONFIGURED".equals(projectInfo.getLifeCycleStatus()) || projectInfo.isDeploymentEnabled()){
                        if(infoTracker.isAdbFileGenerated(projectInfo.getId())){
                            projectLCMStatus.setProjectStatus("Unchanged");
                        }
                    }

                    //If the project is modified, set the project status accordingly.
                    String projectStatus = projectLCMStatus.getProjectStatus();
                    // The previous submit time is read before being overwritten below; a project
                    // modified after it becomes Modified, otherwise Unchanged.
                    Timestamp lastSubmittedTime = projectLCMStatus.getSubmittedTime(); 
                    if(lastSubmittedTime != null && (("Unchanged").equals(projectStatus) || ("Modified").equals(projectStatus))){
                        Date lastModifiedTime = projectInfo.getProjectVersioningInfo().getLastModified(); 
                        if(lastModifiedTime.compareTo(lastSubmittedTime) > 0)
                            projectLCMStatus.setProjectStatus("Modified");
                        else
                            projectLCMStatus.setProjectStatus("Unchanged");
                    }
                    // The submit time is overwritten only after the comparison, so the comparison
                    // always uses the earlier submission.
                    projectLCMStatus.setSubmittedTime(new Timestamp(System.currentTimeMillis()));
                }
                if(dao != null){
                    // Either deletes the row or stores it with the action as its lifecycle status.
                    if(deleteEntry){
                        dao.deleteProjectLCMStatus(projectLCMStatus.getProjectId());
                    }
                    else{
                        projectLCMStatus.setProjectLifeCycleStatus(projectLifecycleAction);
                        dao.updateProjectLCMStatus(projectLCMStatus);
                    }
                }
            }
            else{
                // Projects no longer in the repository are only updated when they already have a
                // row.
                if(projectLCMStatus != null){
                    Timestamp deployedTime = projectLCMStatus.getDeployedTime();
                    Timestamp approval_deniedTime = projectLCMStatus.getApproval_deniedTime();
                    // The delete rules match the known-project branch; a submit also marks the row
                    // Deleted.
                    if (projectLifecycleAction.equals("SUBMITTED")) {
                        if (deleteLCMEntry && approval_deniedTime == null && deployedTime == null) {
                            deleteEntry = true;
                        }
                        projectLCMStatus.setSubmittedTime(new Timestamp(System.currentTimeMillis()));
                        projectLCMStatus.setSubmittedUser(userName);
                        // Marks the row's project as gone; the submit time and user are still
                        // refreshed.
                        projectLCMStatus.setProjectStatus("Deleted");
                    } else if (projectLifecycleAction.equals("APPROVED") || projectLifecycleAction.equals("REJECTED")) {
                        if (deleteLCMEntry && deployedTime == null)
                            deleteEntry = true;
                        projectLCMStatus.setApproval_deniedTime(new Timestamp(System.currentTimeMillis()));
                        projectLCMStatus.setApproval_deniedUser(userName);
                    }else if(projectLifecycleAction.equals("PUBLISHED")){
                        if (deleteLCMEntry)
                            deleteEntry = true;
                        projectLCMStatus.setDeployedTime(new Timestamp(System.currentTimeMillis()));
                        projectLCMStatus.setDeployedUser(userName);
                    }               
                    // Unlike the known-project branch, an unrecognised action here neither throws
                    // nor stamps a time, and the row is still saved with that action as its
                    // status.
                    if(deleteEntry){
                        dao.deleteProjectLCMStatus(projectLCMStatus.getProjectId());
                    }
                    else{
                        projectLCMStatus.setProjectLifeCycleStatus(projectLifecycleAction);
                        dao.updateProjectLCMStatus(projectLCMStatus);
                    }
                }

            }
        }
    }

}
