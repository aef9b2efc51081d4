package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.parser.AdvisorIdentifiers;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaCommonProjectInfo;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectInfo;
import com.quarilix.rma.NdRmaProjectInfoFactory;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rma.NdRmaProjectConnection;
import com.quarilix.rma.NdRmaPromProjectConnection;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.PromProjectInfo;
import com.quarilix.rma.NdRmaProjectVersioningInfo;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.auditlog.NdIAuditLogger;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIDecisionModelerProjectLCMDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdDecisionModelerProjectLCMStatus;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadProjectsSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.handlers.daas.deploy.NdDecisionModelerDeploymentInfoV1;
import com.quarilix.rmaserver.handlers.daas.deploy.NdDeployRuleServiceHandler;
import com.quarilix.rmaserver.handlers.daas.deploy.NdDeployServiceHelper;
import com.quarilix.rmaserver.handlers.daas.deploy.NdProjectsDeploymentLinksInfoV1;
import com.quarilix.rmaserver.handlers.daas.deploy.RuleServiceDeployer;
import com.quarilix.rmaserver.handlers.daas.deploy.NdWrappedException2;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdDecisionModelerProjectsResourceInfoV1;
import com.quarilix.rmaserver.resources.NdRmaProjectsZipResourceManager;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.NdDMPAPIRequestHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonHelper;
import com.quarilix.rmaserver.server.java.dmp.NdDecisionModelerRequestValidationException;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.api.NdDeployRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaEndpointsUtil;
import com.quarilix.rmaserver.server.java.rest.NdRmaRestAPIAsyncBackgroundStatus;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerUtil;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.dmp.DeploymentRulesSettings;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdGuidReference;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.impl.ClasspathProjectAttributes;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomContentConvertorUtil;
import com.quarilix.util.APIError;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdRestUtil;
import com.quarilix.util.NdGuidUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.web.NdHttpLoggingContext;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.ComponentInstance;
import com.fico.dmp.manager.model.SolutionUser;
import com.fico.dmp.manager.model.SolutionUserList;
import com.fico.dmp.manager.model.SolutionUserRoleAssignment;
import com.fico.dmp.rest.client.DMPResponseWrapper;
import com.fico.dmp.rest.client.DMPWebClientRequestException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.ContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.MultiPart;

public class NdRmaProjectEndpointsHelper
{
   /** Logger for diagnostic trace. */
   private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdRmaProjectEndpointsHelper.class.getName());

   /** Rest Support for Project Endpoints */
   private static final NdRestUtil restUtil = new NdRestUtil();

   /** Rest support */
   private static final NdRmaRESTSupport restSupport = new NdRmaRESTSupport();

   /** The default internal server error. */
   private static String internalServerErrorCode = "RMA-PROJECTS-Internal-Server-Error";

   /** Tracker class that stores the DMP project information. */
   private static final NdDecisionModelerProjectInfoTracker projectInfoTracker = new NdDecisionModelerProjectInfoTracker();

   /** The project background status listener */
   private static final NdRmaProjectBackgroundStatusListener backgroundStatusListener = new NdRmaProjectBackgroundStatusListener();

   /** The attribute ids that are not copied along with a repository entry. */
   private static final String[] excludedAttributeIds = {
                                                        "com.quarilix.repository.local.checkedOut",
                                                        "innovatorItemVersionId",
                                                        "com.quarilix.repository.local.locallycreated",
                                                        "entryLastCheckInTime",
                                                        "guid",
                                                        "entryLastCheckInUser"

   };

   /** The excluded from RMA folder name. */
   private static final String excludedFromRmaFolder = "Excluded from RMA";

   /** The dmp config folder name. */
   private static final String dmpConfigFolder = "DMP Config";

   /** The default Rule Service Definition name. */
   private static final String defaultRsdName = "defaultRsd";

   /** The default Decision Descriptor name. */
   private static final String defaultDdName = "defaultDd";

   /** The default Decision Service Descriptor name. */
   private static final String defaultSdName = "defaultSd";

   /** The basic decision service template path. */
   private static final String basicDecisionServiceTemplatePath = "/Project Templates/Basic Decision Service Folder/Basic Decision Service";

   /** The location of the default Rule Service Definition. */
   private static final String defaultRsdPath = excludedFromRmaFolder + "/" + defaultRsdName;

   /** The location of the default Decision Descriptor. */
   private static final String defaultDdPath = excludedFromRmaFolder + "/" + defaultDdName;

   /** The location of the default Decision Service Descriptor. */
   private static final String defaultSdPath = excludedFromRmaFolder + "/" + defaultSdName;

   /** The name given to the copy of the Decision Executor's default Java BOM. */
   private static final String defaultDeBomName = "Default DE Java Business Object Model";

   /** The name used for the Entry Point Group Template stored in Entry Point Group Rule. */
   private static final String entryPointGroupTemplateName = "Entry Point Group Template";

   /** Environment ID for Global Decision Service Context */
   private static final String globalEnvKey = "global";

   /** DecisionModeler project "Create Project" action */
   private static final String createProjectAction = "CreateProject";
   /** DecisionModeler project "Update Project" action */
   private static final String updateProjectAction = "UpdateProject";
   /** DecisionModeler project "Delete Project" action */
   private static final String deleteProjectAction = "DeleteProject";
   /** DecisionModeler project "Update Workspace" action */
   private static final String updateWorkspaceAction = "UpdateWorkspace";
   /** DecisionModeler project "Add" action */
   private static final String addAction = "Add";
   /** DecisionModeler project "Delete" action */
   private static final String deleteAction = "Delete";
   /** DecisionModeler project "Update" action */
   private static final String updateAction = "Update";
   
   /** Nd component path info */
   private static NdUploadRulesSupport.ComponentPathInfo componentPathInfo = null;

   /** Decision Modeler audit log section */
   private static String auditOldName = "";
   private static String lastStatusValue = "";
   /** Keep current DM updating session object. */
   private static NdAuditLogSession auditLogSession = new NdAuditLogSession();
   private static String auditRepositoryLocation = "";
   private static List<String> lcmProjectIds = new ArrayList<String>();
   private static List<String> publishedProjectNames = new ArrayList<String>();
   private static Map<String, List<NdInstanceElementNode>> entryPointNodeMap = null;
   private static Map<String, List<List<String>>> updatedEntryPointMap = null;

   private static File projectJarsDir = null;
   /** Percent complete values reported in the background status */
   private static double completePercent = 100d;
   private static double removalCompletePercent = 100d;

   public static double IMPORT_PROCESS_COMPLETE = 50d;

   public static final String COMMON_DM_PROJECT_FOLDER = "/Common DM Project Folder";
   private static final String[] deploymentPathAttributeIds = new String[] { "dmp.defaultRSDPath",
                                                                             "dmp.defaultDDPath",
                                                                             "dmp.defaultSDPath" };

   static
   {
      entryPointNodeMap = new HashMap<String, List<NdInstanceElementNode>>();
      entryPointNodeMap.put(addAction, new ArrayList<NdInstanceElementNode>());
      entryPointNodeMap.put(deleteAction, new ArrayList<NdInstanceElementNode>());
      updatedEntryPointMap = new HashMap<String, List<List<String>>>();
      updatedEntryPointMap.put(updateAction, new ArrayList<List<String>>());
   }

   /**
    * Create a Project from a DMP Rest Request.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param requestInfo
    *           - The NdCreateUpdateProjectRequestV1 object with the user request info .
    * 
    * @return NdDecisionModelerProjectInfoV1 - Information about the DMP Project that was created.
    * @throws NdRMAException
    *            , IOException
    */
   public static NdDecisionModelerProjectInfoV1 createProject(NdRmaSession session,
                                                              NdCreateUpdateProjectRequestV1 requestInfo) throws NdRMAException,
         IOException
   {
      // first make sure that we can use this name
      validateProjectName(session, requestInfo, null);

      // validateProjectName has already trimmed the name and written it back.
      String projectName = requestInfo.getName();
      String projectDescription = requestInfo.getDescription();
      NdRmaProject createRmaProject = null;
      NdDecisionModelerProjectInfoV1 projectInfo = null;
      boolean created = false;

      try
      {
         // create a basic rule service project from the basic decision service template
         createRmaProject = NdProjectCreationHandler.createProject(session, projectName,
               projectDescription, basicDecisionServiceTemplatePath).getRmaProject();

         // set attribute values
         applyDefaultEntryAttributes(createRmaProject);

         // update the classpath
         if (projectJarsDir == null)
         {
            projectJarsDir = new File(NdDMPUtil.getComponentDataDir(), "projectJars");
         }
         // This must run before the project info is built, so that the classpath is already in
         // place.
         updateClasspath(session, createRmaProject.getLocation(), projectJarsDir);

         // Create the NdDecisionModelerProjectInfoV1 object from the created project
         projectInfo = createDecisionModelerProjectInfo(createRmaProject);

         // update the entry point names to avoid duplicates
         updateEntryPointNames(session, createRmaProject, projectInfo);

         // update audit info
         logChanges(session, "", createRmaProject.getDisplayName(), "", createRmaProject.getDescription(), true,
               createProjectAction);
         created = true;
      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
      finally
      {
         // For version-controlled repositories, the new project's parent directory is checked in,
         // so that the new project is checked in as well.
         if (createRmaProject != null  && session.getRepository().isVersionControlled())
         {
            try
            {
               // to get the new project in shelf, we'd check in the parent directory of the new project
               NdRmaSessionSupport.handleImplicitCheckIn(
                     createRmaProject.lookupEntryByLocation(createRmaProject.getLocation().removeLastExternalComponent()),
                     NdStrings.getString("CreatedNewProject"));
            }
            catch (NdRepositoryException e)
            {
               throw new NdRMAException(e);
            }
         }
         else if (!created)
         {
            // update audit info
            logChanges(session, "", projectName, "", projectDescription, false,
                  createProjectAction);
         }
      }

      // keep track of the new project once everything is successful
      getProjectInfoTracker(session.getRepository()).addProject(projectInfo);

      return projectInfo;
   }

   /**
    * Sync the project classpath.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @throws NdRMAException
    */
   public static void syncProjectClasspath(NdRmaSession session) throws NdRMAException
   {
      try
      {
         if (projectJarsDir == null)
         {
            projectJarsDir = new File(NdDMPUtil.getComponentDataDir(), "projectJars");
         }

         // get the DM project entries
         List<NdDecisionModelerProjectInfoV1> projectInfos = getProjectInfoTracker(session.getRepository()).getProjectsInfo();

         // update the classpaths for these DM projects
         if (projectInfos.size() > 0)
         {
            for (NdDecisionModelerProjectInfoV1 projectInfo : projectInfos)
            {
               // sync the classpath for each
               updateClasspath(session, NdLocationFactory.createLocation(projectInfo.getProjectPath()), projectJarsDir);
            }
         }
      }
      catch (IOException e)
      {
         throw new NdRMAException(e);
      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
   }

   /**
    * Delete a Project from a DMP Rest Request.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectGUID
    *           - The identifier of the project to be deleted
    * 
    * @throws NdRMAException
    */
   public static void deleteProject(NdRmaSession session, String projectGUID) throws NdRMAException, IOException,
         NdRomException
   {
      NdDecisionModelerProjectInfoV1 projectInfo = getProjectInfoTracker(session.getRepository()).lookupProjectById(projectGUID);
      if (projectInfo == null)
      {
         // report exception that project could not found
         throw new NdDecisionModelerRequestValidationException(NdStrings.formatOne(
               "CouldNotFindAProjectWithEntryGUID", projectGUID));
      }

      // use the location to make sure that we can open up the project
      NdLocation projectLocation = NdLocationFactory.createLocation(projectInfo.getProjectPath());
      NdRmaProject rmaProject = null;
      NdPromProject promProject = null;
      String projectName = "";
      String projectDescription = "";

      try
      {
         // delete ADM registrations for this project if necessary
         if (NdDMPDeploymentUtil.isProjectDeployed(projectInfo.getId()))
         {
            if (NdDMPUtil.isADMRegistrationEnabled())
            {
               logger.info("Starting ADM registration deletion");
               NdDMPUtil.getDMPComponent().getUserAccessToken();
               String componentId = NdDMPUtil.getComponentId();

               try
               {
                  NdADMRegistrationEndpointsHelper.deleteADMRegistrations(componentId,
                        new NdDecisionModelerProjectInfoV1[]
                        { projectInfo }, true);
               }
               catch (InterruptedException e)
               {
                  logger.severe("ADM registration deletion for " + projectInfo.getName(), e);
               }
            }
         }

         // open up the rma project now
         rmaProject = session.getRepository().openProject(projectLocation);

         // get the nd project
         promProject = ((NdRmaPromProjectConnection) rmaProject).getPromProject();

         String projectToBeDeleted = rmaProject.getDisplayName();
         boolean isVersionControlled = session.getRepository().isVersionControlled();
         if (isVersionControlled)
         {
            try
            {
               NdRmaSessionSupport.handleImplicitCheckOut(rmaProject);
            }
            catch (NdRMAException e)
            {
               // A failed lock aborts the delete before anything has been removed.
               throw new NdRmaImplicitVersioningException(NdStrings.formatOne("CouldNotObtainLockForDelete", projectToBeDeleted));
            }
         }

         try
         {
            // undeploy this project
            if (hasDeploymentArchive(projectGUID))
            {
               List<NdDecisionModelerProjectInfoV1> undeployProjectInfos = new ArrayList<NdDecisionModelerProjectInfoV1>();
               undeployProjectInfos.add(projectInfo);
               undeployProjects(session, undeployProjectInfos);
            }

            // remove the project from the subprojects of the session project
            if (!projectLocation.toString().startsWith("/Business User Projects"))
            {
               NdRmaProject decisionModelerProject = session.getProject();
               NdPromProject decisionModelerPromProject = ((NdRmaPromProjectConnection) decisionModelerProject).getPromProject();
               for (NdPromProject subproject : decisionModelerPromProject.getSubProjects())
               {
                  if (projectLocation.toString().equals(subproject.getLocation().toString()))
                  {
                     if (session.getRepository().isVersionControlled())
                     {
                        NdRmaSessionSupport.handleImplicitCheckOut(decisionModelerProject);
                     }

                     try
                     {
                        decisionModelerPromProject.removeSubProject(projectLocation);
                        decisionModelerProject.save();
                     }
                     finally
                     {
                        // The check-in is in finally, so the session project is not left checked
                        // out.
                        if (session.getRepository().isVersionControlled())
                        {
                           NdRmaSessionSupport.handleImplicitCheckIn(decisionModelerProject, "");
                        }
                     }
                     break;
                  }
               }
            }

            // now delete the project
            projectName = rmaProject.getDisplayName();
            projectDescription = rmaProject.getDescription();
            NdProjectCreationHandler.deleteProject(session, rmaProject);

            // if the project location still exists, delete it through the versioning repository and check in the
            // deletion
            if (session.getRepository().isExistingProjectLocation(projectLocation))
            {
               try
               {
                  NdRomEntry romEntry = ((NdRmaRepository2) session.getRepository()).getRomRepository()
                     .lookupEntry(projectLocation);
                  if (romEntry != null)
                  {
                     NdRomVersioningDirectory romVersioningDir = (NdRomVersioningDirectory) romEntry.getParentDirectory();
                     NdRomExplicitEntrySet romEntrySet = new NdRomExplicitEntrySet(romVersioningDir, false,
                        new NdRomEntry[]
                        { romEntry });
                     romVersioningDir.delete(romEntrySet);
                     if (isVersionControlled)
                     {
                        romVersioningDir.checkIn(NdStrings.getString("DeleteProject"), romEntrySet);
                     }
                  }
               }
               catch (NdRomException e)
               {
                  throw new NdRMAException(e);
               }
            }

            // delete this from our tracking
            getProjectInfoTracker(session.getRepository()).deleteProject(projectGUID);
            // update audit info
            logChanges(session, projectName, "", projectDescription, "", true, deleteProjectAction);
         }
         catch (NdRMAException e)
         {
            // On failure the check-out is cancelled only when the project is still open and
            // versioned. A failure is audited only in that case.
            if (promProject != null && !promProject.isDisposed())
            {
               if (isVersionControlled)
               {
                  NdRmaSessionSupport.handleImplicitCancelCheckOut(rmaProject);
                  logChanges(session, projectName, "", projectDescription, "", false, deleteProjectAction);
               }
            }

            throw e;
         }
      }
      catch (DMPException e)
      {
         throw new NdRMAException(e);
      }
      finally
      {
         // The project is disposed only if the delete did not already dispose it.
         if (promProject != null && !promProject.isDisposed())
         {
            NdRmaServiceSupport.projectDispose(rmaProject);
         }
      }
   }

   /**
    * Checks whether a deployment archive exists for the given project.
    * 
    * @param projectGUID
    * @return true if the project has a deployment archive
    * @throws NdRMAException
    */
   static boolean hasDeploymentArchive(String projectGUID) throws NdRMAException
   {
      // The archive name is the GUID with special characters dropped, as the deployer names it, in
      // DMP-INF/deployments under the DMP root.
      String deploymentName = NdRmaAdbSupport.dropSpecialCharacters(projectGUID);
      File deploymentArchive = new File(NdDMPUtil.getDMPRootPath() + File.separator + "DMP-INF"
            + File.separator + "deployments" + File.separator + deploymentName
            + ".war");
      return deploymentArchive.exists();
   }

   /**
    * Update a decision modeler project from a DMP Rest Request.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectGUID
    *           - Identifier of the project to be updated
    * @param updateProjectInfo
    *           - The NdCreateUpdateProjectRequestV1 object with the user request info .
    * 
    * @throws NdRMAException
    */
   public static void updateProject(NdRmaSession session, String projectGUID, NdCreateUpdateProjectRequestV1 updateProjectInfo)
         throws NdRMAException, IOException
   {
      // first make sure that we can use this new name
      validateProjectName(session, updateProjectInfo, projectGUID);

      NdDecisionModelerProjectInfoV1 projectInfo = getProjectInfoTracker(session.getRepository()).lookupProjectById(projectGUID);
      if (projectInfo == null)
      {
         // report exception that project could not found
         throw new NdDecisionModelerRequestValidationException(NdStrings.formatOne(
               "CouldNotFindAProjectWithEntryGUID", projectGUID));
      }
      String oldProjectName = projectInfo.getName();

      NdRmaProject rmaProject = null;
      String oldName = "";
      String oldDescription = "";
      try
      {
         // open up the rma project now
         rmaProject = session.getRepository().openProject(NdLocationFactory.createLocation(projectInfo.getProjectPath()));

         if (session.getRepository().isVersionControlled())
         {
            NdRmaSessionSupport.handleImplicitCheckOut(rmaProject);
         }

         try
         {
            // update the rma project name
            oldName = rmaProject.getDisplayName();
            oldDescription = rmaProject.getDescription();
            rmaProject.setDisplayName(updateProjectInfo.getName());
            rmaProject.setDescription(updateProjectInfo.getDescription());

            // save the rma project
            rmaProject.save();
            
            // if the project is deployed and its name changed, update the ADM registration
            if (!oldProjectName.equals(updateProjectInfo.getName()))
            {
               if (NdDMPDeploymentUtil.isProjectDeployed(projectInfo.getId()))
               {
                  if (NdDMPUtil.isADMRegistrationEnabled())
                  {
                     logger.info("Starting ADM registration updating namespace name");
                     NdDMPUtil.getDMPComponent().getUserAccessToken();
                     String componentId = NdDMPUtil.getComponentId();
                     NdADMRegistrationEndpointsHelper.updateNamespaceName(componentId, projectInfo.getId(),
                           updateProjectInfo.getName(), "");
                  }
               }
            }

            // update audit info
            logChanges(session, oldName, rmaProject.getDisplayName(), oldDescription, rmaProject.getDescription(),
                  true, updateProjectAction);

            // update the approved time
            NdLcmHelper.updateApprovedTime(rmaProject);

         }
         catch (DMPException e)
         {
            // update audit info
            logChanges(session, oldName, rmaProject.getDisplayName(), oldDescription, rmaProject.getDescription(),
                  false, updateProjectAction);

            throw new NdRMAException(e);
         }
         finally
         {
            // The check-in in finally keeps the project from staying checked out after a failure.
            if (session.getRepository().isVersionControlled())
            {
               // check in the new updated project
               NdRmaSessionSupport.handleImplicitCheckIn(rmaProject, "");
            }
         }
      }
      finally
      {
         // dispose of the opened Rma Project
         NdRmaServiceSupport.projectDispose(rmaProject);
      }

      // update the DMP project info with the updated name
      getProjectInfoTracker(session.getRepository()).updateProject(projectGUID, updateProjectInfo);
   }

   public static HashMap<String, NdProjectStatusV1> configureProjects(NdRmaSession session,
                                                                      NdDecisionModelerProjectsResourceInfoV1 resourceInfo, RuleServiceDeployer deployer, boolean deployAfterImport) throws NdRMAException
   {
      List<NdDecisionModelerProjectInfoV1> projectsToUnDeploy = new ArrayList<NdDecisionModelerProjectInfoV1>();
      List<NdDecisionModelerProjectInfoV1> projectsToDeploy = new ArrayList<NdDecisionModelerProjectInfoV1>();
      HashMap<String, NdProjectStatusV1> response = getProjectStatusTracker();

      try
      {
         NdDecisionModelerProjectInfoV1[] projectsInfo = resourceInfo.getProjectsInfo();

         // determine which projects are to be deployed and which are to be undeployed
         NdDecisionModelerProjectInfoTracker projectInfoTracker = getProjectInfoTracker(session.getRepository());
         for (NdDecisionModelerProjectInfoV1 newProjectInfo : projectsInfo)
         {
            NdDecisionModelerProjectInfoV1 currentProjectInfo = projectInfoTracker.lookupProjectById(newProjectInfo.getId());

            // A project is undeployed or deployed only when its enabled flag changes; unchanged
            // projects are left alone. This assumes every requested id is already tracked.
            if (currentProjectInfo.isDeploymentEnabled() && !newProjectInfo.isDeploymentEnabled())
               projectsToUnDeploy.add(newProjectInfo);
            else if (!currentProjectInfo.isDeploymentEnabled() && newProjectInfo.isDeploymentEnabled())
               projectsToDeploy.add(newProjectInfo);
         }

         // Finished status trackers from earlier runs are cleared before new ones are added.
         if (response != null && response.size() > 0)
            cleanupProjectStatusTrackers();

         // do the undeploy first
         if (projectsToUnDeploy.size() > 0)
         {
            // ADM registrations are deleted before the undeploy itself.
            if (NdDMPUtil.isADMRegistrationEnabled() && projectsToUnDeploy.size() > 0)
            {
               logger.info("Starting ADM registration deletion due to workspace setting changes");
               String componentId = NdDMPUtil.getComponentId();

               // delete the ADM registrations of the projects to be undeployed
               NdDecisionModelerProjectInfoV1[] projectsInfo1 = new NdDecisionModelerProjectInfoV1[projectsToUnDeploy.size()];
               projectsToUnDeploy.toArray(projectsInfo1);

               NdADMRegistrationEndpointsHelper.deleteADMRegistrations(componentId, projectsInfo1, true);
            }

            for (NdDecisionModelerProjectInfoV1 unDeployProjectInfo : projectsToUnDeploy)
            {
               NdProjectStatusV1 currentStatus = null;
               currentStatus = createProjectStatusTracker("RemovingProjectIsInProgress", unDeployProjectInfo);

               // update the tracker so that the project will not be deployed
               getProjectInfoTracker(session.getRepository()).updateDeploymentEnabled(unDeployProjectInfo.getId(),
                     unDeployProjectInfo.isDeploymentEnabled());

               Date endTime = new Date(System.currentTimeMillis());
               if (currentStatus != null)
               {
                  currentStatus.setPercentComplete(removalCompletePercent);
                  currentStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.COMPLETE);
                  currentStatus.setRetry(0l);
                  currentStatus.setEndTS(endTime);
                  currentStatus.setMessage(NdStrings.formatOne("RemovingProjectIsCompleted",
                        unDeployProjectInfo.getName()));
                  backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);
               }
               logger.info("removedProjInfo" + unDeployProjectInfo);

               List<String> projectList = new ArrayList<String>();
               projectList.add(unDeployProjectInfo.getId());
               // Update LCM status to new
               getProjectInfoTracker(session.getRepository()).updateProjectLCMStatus(projectList, "NEW");
            }

            // undeploy the projects
            undeployProjects(session, projectsToUnDeploy);
         }

         if (projectsToDeploy.size() > 0)
         {
            List<NdProjectStatusV1> statusList = new ArrayList<NdProjectStatusV1>();
            for (NdDecisionModelerProjectInfoV1 deployProjectInfo : projectsToDeploy)
            {
               NdProjectStatusV1 currentStatus = null;
               currentStatus = createProjectStatusTracker("AddingProjectIsInProgress", deployProjectInfo);
               statusList.add(currentStatus);

               // update the project to include the components needed for compilation
               updateFilesNeededForCompilation(session, deployProjectInfo,
                     getAllNonDEProjectLocations(session.getProject().getRepository()));
               // update the tracker so that the project will be deployed
               getProjectInfoTracker(session.getRepository()).updateDeploymentEnabled(deployProjectInfo.getId(),
                     deployProjectInfo.isDeploymentEnabled());

               Date endTime = new Date(System.currentTimeMillis());
               if (currentStatus != null)
               {
                  currentStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.COMPLETE);
                  currentStatus.setPercentComplete(completePercent);
                  currentStatus.setEndTS(endTime);
                  currentStatus.setRetry(0l);
                  currentStatus.setMessage(NdStrings.formatOne("AddingProjectIsCompleted",
                        deployProjectInfo.getName()));
                  backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);
               }
            }

            if (deployAfterImport)
            {
               // The deploy API takes the multiple-deployments type, so the infos are converted
               // through Jackson by matching properties.
               NdDecisionModelerProjectMultipleDeploymentsInfoV1[] deploymentProjectsInfo = (new ObjectMapper()).convertValue(
                     projectsToDeploy.toArray(), NdDecisionModelerProjectMultipleDeploymentsInfoV1[].class);
               deployProjects(session, deploymentProjectsInfo, deployer, statusList);
               if (projectsToDeploy.size() > 0)
               {
                  // register all deployed projects if ADM registration is enabled
                  if (NdDMPUtil.isADMRegistrationEnabled())
                  {
                     logger.info("Starting ADM registration due to workspace setting changes");
                     NdDecisionModelerProjectInfoV1[] projectsInfo1 = new NdDecisionModelerProjectInfoV1[projectsToDeploy.size()];
                     projectsToDeploy.toArray(projectsInfo1);

                     String componentId = NdDMPUtil.getComponentId();

                     NdADMRegistrationEndpointsHelper.registerDMNamespaces(NdDMPUtil.getSolutionId(), componentId,
                           projectsInfo1, NdDMPUtil.getADMUrl(), true);
                  }
               }
            }
         }

         // The audit entry is written both on success and, in the catch below, on failure.
         logUpdateDeploymentChanges(session, projectsToDeploy, projectsToUnDeploy, true);
      }
      catch (Exception e)
      {
         logUpdateDeploymentChanges(session, projectsToDeploy, projectsToUnDeploy, false);
         throw new NdRMAException(e);
      }

      // The tracker is read again so that the statuses added during this call are included.
      return getProjectStatusTracker();
   }

   /**
    * Returns the currently running project status trackers.
    * 
    * @return The currently running project status trackers.
    */
   public static HashMap<String, NdProjectStatusV1> getProjectStatusTracker()
   {
      return backgroundStatusListener.getProjectStatusTracker();
   }

   /**
    * Removes project status trackers from the currently running list if they are done.
    */
   public static void cleanupProjectStatusTrackers()
   {
      backgroundStatusListener.cleanupRmaRestAPIBackgrounStatus();
   }

   /**
    * Adds a new project status tracker to the currently running list.
    */
   public static void addProjectStatusTracker(NdProjectStatusV1 projectStatus)
   {
      backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(projectStatus);
   }

   /**
    * Get the non Decision Executor project locations.
    * 
    * @param repository
    *           - The NdRmaRepository where to search.
    * @return NdLocation[] - the non Decision Executor project locations.
    * @throws NdRMAException
    */
   public static NdLocation[] getAllNonDEProjectLocations(NdRmaRepository repository) throws NdRMAException
   {
      NdLocation[] projectLocations = repository.getAllProjectLocations();
      Vector<NdLocation> nonDEProjLocations = new Vector<NdLocation>();
      for (NdLocation loc : projectLocations)
      {
         // Matching is by substring, so any location containing either path is left out.
         if (!(loc.toString().contains("/Decision Executor")) &&
               !(loc.toString().contains("/Common DM Project Folder/Common DM Project")))
         {
            nonDEProjLocations.addElement(loc);
         }
      }
      NdLocation[] nonDEProjLocationsArray = new NdLocation[nonDEProjLocations.size()];
      nonDEProjLocations.copyInto(nonDEProjLocationsArray);
      return nonDEProjLocationsArray;
   }

   /**
    * Get the non Decision Executor project info's.
    * 
    * @param repository
    *           - The NdRmaRepository where to search.
    * @return NdRmaProjectInfo[] - the non Decision Executor project info's.
    * @throws NdRMAException
    */
   public static NdRmaProjectInfo[] getAllNonDEProjectInfos(NdRmaRepository repository) throws NdRMAException
   {
      NdLocation[] nonDEProjLocationsArray = getAllNonDEProjectLocations(repository);
      Vector<NdRmaProjectInfo> nonDEProjInfos = new Vector<NdRmaProjectInfo>();
      for (NdLocation loc : nonDEProjLocationsArray)
      {
         NdRmaProjectInfo projInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(repository, loc, NdDMPUtil.isDecisionModelerMode());
         // Invalid locations are dropped, so the result may be shorter than the list of locations.
         if (projInfo.isProjectLocationValid())
         {
            nonDEProjInfos.addElement(projInfo);
         }
      }
      NdRmaProjectInfo[] projInfosArray = new NdRmaProjectInfo[nonDEProjInfos.size()];
      nonDEProjInfos.copyInto(projInfosArray);
      return projInfosArray;
   }

   /**
    * Check for duplicate project Id's.
    * 
    * @param projectsInfo
    *           - Information about the projects.
    * @return boolean - True if there are duplicate project info's. False otherwise.
    */
   public static boolean hasDuplicateProjectIds(NdDecisionModelerProjectInfoV1[] projectsInfo)
   {
      NdRmaCommonProjectInfo[] commonProjInfos = toCommonProjectInfos(projectsInfo);
      return NdRmaServiceSupport.hasDuplicateProjectIds(commonProjInfos);
   }

   /**
    * Check for circular project references.
    * 
    * @param projectsInfo
    *           - Information about the projects.
    * @return boolean - True if there are circular project references. False otherwise.
    */
   public static boolean hasCircularProjectReferences(NdDecisionModelerProjectInfoV1[] projectsInfo)
         throws NdRmaServerException
   {
      try
      {
         NdRmaCommonProjectInfo[] commonProjInfos = toCommonProjectInfos(projectsInfo);
         return NdRmaServiceSupport.hasCircularProjectReferences(commonProjInfos);
      }
      catch (NdRMAException e)
      {
         throw new NdRmaServerException(e);
      }
   }

   /**
    * Returns the map of project ids to the subproject ids that make up circular references.
    * 
    * @param projectsInfo
    *           - Information about the projects.
    * @param uiMsgFormat
    *           - Passed on to NdRmaServiceSupport to select the format of the result.
    * @return the circular project references map.
    * @throws NdRmaServerException
    */
   public static HashMap<String, Vector> getCircularProjectIdSubProjectIdsMap(NdDecisionModelerProjectInfoV1[] projectsInfo,
                                                                              boolean uiMsgFormat)
         throws NdRmaServerException
   {
      try
      {
         NdRmaCommonProjectInfo[] commonProjInfos = toCommonProjectInfos(projectsInfo);
         return NdRmaServiceSupport.getCircularProjectIdSubProjectIdsMap(commonProjInfos, uiMsgFormat);
      }
      catch (NdRMAException e)
      {
         throw new NdRmaServerException(e);
      }
   }

   /**
    * Copy the BOM files from the Decision Executor project and update the DM project classpath.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectInfo
    *           - Information about the project.
    * @param projectLocations
    *           - Locations of the projects.
    * @throws NdRMAException
    */
   public static void updateFilesNeededForCompilation(NdRmaSession session,
                                                      NdDecisionModelerProjectInfoV1 projectInfo,
                                                      NdLocation[] projectLocations) throws NdRMAException, NdRomException, IOException
   {
      NdLocation dmProjectLocation = NdLocationFactory.createLocation(projectInfo.getProjectPath());

      // update the classpath for the project
      if (projectJarsDir == null)
      {
         // When no jars directory is set yet, it is taken from the file repository folder; this
         // assumes a file-based repository connection.
         String repositoryFolder = ((NdFileRepositoryConnection) session.getRepository().getRepositoryConnection()).getRepositoryFolder();
         componentPathInfo = new NdUploadRulesSupport.ComponentPathInfo(repositoryFolder,
               session.getSessionProperties().isBKMHostEnabled());
         projectJarsDir = componentPathInfo.projectJarsDir;
      }
      updateClasspath(session, dmProjectLocation, projectJarsDir);

      // copy the BOM files
      copyDecisionExecutorBOMFiles(session, dmProjectLocation, projectLocations);

      // copy the deployment instance template file
      String zipFileDepInstLocation = copyMissingDeploymentInstanceFiles(session, dmProjectLocation, projectInfo);

      // A null location means no deployment instance was set, so the existing path is kept.
      if (zipFileDepInstLocation != null)
      {
         // We have the path. Update the DM project information with the deployment instance.
         projectInfo.getProjectDeploymentInfo().setDeploymentInstancePath(zipFileDepInstLocation);
      }
   }

   /**
    * Validates the name given to this project.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectInfo
    *           - The NdCreateUpdateProjectRequestV1 object with the user request info.
    * @throws IOException
    * @throws NdRMAException
    */
   private static void validateProjectName(NdRmaSession session,
                                           NdCreateUpdateProjectRequestV1 projectInfo,
                                           String existingProjectId) throws IOException, NdRMAException
   {
      String projectName = projectInfo.getName();
      if (projectName != null)
      {
         projectName = projectName.trim();
      }
      String error = null;
      if (projectName == null || projectName.length() == 0)
      {
         error = NdStrings.getString("BlankProjectName");
      }

      // make sure that the project name doesn't have invalid characters
      if (!AdvisorIdentifiers.isValidIdentifier(stripSpaces(projectName)))
      {
         error = NdStrings.getString("ProjectNameHasInvalidCharacters");
      }

      // make sure that the name is unique among all projects (except for the existing project id)
      if (error == null)
      {
         projectInfo.setName(projectName);

         // The given id is excluded from the check, so that an update may keep the project's own
         // name.
         if (getProjectInfoTracker(session.getRepository()).projectExists(projectName, existingProjectId))
            error = NdStrings.formatOne("NonUniqueProjectName", projectName);
      }
      if (error != null)
      {
         throw new NdDecisionModelerRequestValidationException(error);
      }
   }

   /**
    * Strips spaces from the String.
    * 
    * @param str
    *           - The String to be stripped.
    * @return String - The stripped String, or null if nothing is left.
    */
   private static String stripSpaces(String str)
   {
      String removeString = " ";
      if (str == null)
         return null;

      char removeChar = removeString.charAt(0);
      char[] tocheck = str.toCharArray();
      StringBuffer strippedBuf = new StringBuffer();
      for (int i = 0; i < tocheck.length; i++)
      {
         char check = tocheck[i];

         // leave out characters that matches the character to be removed
         if (check != removeChar)
            strippedBuf.append(check);
      }

      // An input made only of spaces gives null, not "". For example, "  " gives null and "a b"
      // gives "ab".
      return strippedBuf.length() == 0 ? null : strippedBuf.toString();
   }

   /**
    * Get a NdDecisionModelerProjectInfoTracker for this repository.
    * 
    * @param repository
    *           - The NdRmaRepository from which to retrieve info for the tracker.
    * 
    * @return NdDecisionModelerProjectInfoTracker
    */
   public static NdDecisionModelerProjectInfoTracker getProjectInfoTracker(NdRmaRepository repository)
   {
      // The tracker is shared, so the repository is set on each call
      projectInfoTracker.setRmaRepository(repository);
      // This clears the rebuild flag on every lookup.
      projectInfoTracker.setRebuildProjectInfos(false);
      return projectInfoTracker;
   }

   /**
    * Create the NdDecisionModelerProjectInfoV1 object for the project at the given location.
    * 
    * @param repository
    *           - The NdRmaRepository to be used.
    * @param rmaProjectLoc
    *           - The project location.
    * 
    * @return NdDecisionModelerProjectInfoV1 - Information about the DMP Project, or null if the location is not valid.
    * @throws NdRMAException
    */
   public static NdDecisionModelerProjectInfoV1 createDecisionModelerProjectInfo(NdRmaRepository repository,
                                                                                 NdLocation rmaProjectLoc) throws NdRMAException
   {

      NdDecisionModelerProjectInfoV1 projectInfo = null;
      NdRmaProjectInfo rmaProjectInfo = null;
      try
      {
         rmaProjectInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(repository, rmaProjectLoc, true,
               NdDMPUtil.isDecisionModelerMode());
         // An invalid location gives null. The loaded project is disposed in either case.
         if (rmaProjectInfo.isProjectLocationValid())
         {
            projectInfo = buildProjectInfo(rmaProjectInfo, ((PromProjectInfo) rmaProjectInfo).getLoadedPromProject(), true);
         }
      }
      finally
      {
         // dispose of the loaded project
         if (rmaProjectInfo != null)
         {
            rmaProjectInfo.projectDispose();
         }
      }

      return projectInfo;
   }

   /**
    * Create the NdDecisionModelerProjectInfoV1 object from the NdRmaProject.
    * 
    * @param rmaProject
    *           - The NdRmaProject to be used.
    * 
    * @return NdDecisionModelerProjectInfoV1 - Information about the DMP Project.
    * @throws NdRMAException
    */
   public static NdDecisionModelerProjectInfoV1 createDecisionModelerProjectInfo(NdRmaProject rmaProject)
         throws NdRMAException
   {

      NdRmaProjectInfo createdRmaProjectInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(rmaProject,
            NdDMPUtil.isDecisionModelerMode());
      NdPromProject decisionModelerPromProject = ((NdRmaPromProjectConnection) rmaProject).getPromProject();
      NdDecisionModelerProjectInfoV1 projectInfo = buildProjectInfo(createdRmaProjectInfo, decisionModelerPromProject,
            true);

      return projectInfo;
   }

   /**
    * Create the NdDecisionModelerProjectInfoV1 object from the NdRmaProject.
    * 
    * @param rmaProject
    *           - The NdRmaProject to be used.
    * @param includeDeploymentInfo
    *           - Flag to set if the deployment information should be built.
    * 
    * @return NdDecisionModelerProjectInfoV1 - Information about the DMP Project.
    * @throws NdRMAException
    */
   public static NdDecisionModelerProjectInfoV1 createDecisionModelerProjectInfo(NdRmaProject rmaProject,
                                                                                 boolean includeDeploymentInfo) throws NdRMAException
   {

      NdRmaProjectInfo createdRmaProjectInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(rmaProject,
            NdDMPUtil.isDecisionModelerMode());
      NdPromProject decisionModelerPromProject = ((NdRmaPromProjectConnection) rmaProject).getPromProject();
      NdDecisionModelerProjectInfoV1 projectInfo = buildProjectInfo(createdRmaProjectInfo, decisionModelerPromProject,
            includeDeploymentInfo);

      return projectInfo;
   }

   /**
    * Build the NdDecisionModelerProjectV1 object information.
    * 
    * @param rmaProjectInfo
    *           - The NdRmaProjectInfo holding the project information.
    * @param decisionModelerPromProject
    *           - The associated NdPromProject from which the deployment info is to be retrieved.
    * @return NdDecisionModelerProjectInfoV1 - Information about the decision modeler project.
    * @throws NdRMAException
    */
   private static NdDecisionModelerProjectInfoV1 buildProjectInfo(NdRmaProjectInfo rmaProjectInfo,
                                                                  NdPromProject decisionModelerPromProject,
                                                                  boolean buildDeploymentInfo) throws NdRMAException
   {
      NdDecisionModelerProjectInfoV1 projectInfo = new NdDecisionModelerProjectInfoV1();
      projectInfo.setName(rmaProjectInfo.getDisplayName());
      projectInfo.setId(rmaProjectInfo.getGUID());
      projectInfo.setDescription(rmaProjectInfo.getDescription());
      // Built infos always start as deployment enabled.
      projectInfo.setDeploymentEnabled(true);

      // project location string
      projectInfo.setProjectPath(rmaProjectInfo.getLocation().toString());

      // list of subprojects involved
      projectInfo.setSubProjectPaths(toLocationStrings(rmaProjectInfo.getSubProjectLocations()));

      // project versioning info
      NdProjectVersioningInfoV1 projectVersioningInfo = new NdProjectVersioningInfoV1();
      projectVersioningInfo.setLastModified(rmaProjectInfo.getLastModifiedDate());
      projectVersioningInfo.setCreatedBy(rmaProjectInfo.getCreatedBy());
      projectInfo.setProjectVersioningInfo(projectVersioningInfo);

      // deployment info
      if (buildDeploymentInfo)
      {
         projectInfo.setProjectDeploymentInfo(buildProjectDeploymentInfo(decisionModelerPromProject));
      }

      return projectInfo;
   }

   /**
    * Convert an NdRmaProjectInfo[] to an NdDecisionModelerProjectInfoV1[].
    * 
    * @param rmaProjectInfos
    *           - The NdRmaProjectInfo array to be converted.
    * @return NdDecisionModelerProjectInfoV1[] - the converted array.
    * @throws NdRMAException
    */
   public static NdDecisionModelerProjectInfoV1[] convertToDecisionModelerProjectInfo(NdRmaProjectInfo[] rmaProjectInfos) throws NdRMAException
   {
      NdDecisionModelerProjectInfoV1[] dmProjectInfos = new NdDecisionModelerProjectInfoV1[rmaProjectInfos.length];
      for (int indx = 0; indx < rmaProjectInfos.length; indx++)
      {
         // minimal (not full) DMP info for these projects
         dmProjectInfos[indx] = buildProjectInfo(rmaProjectInfos[indx], null, false);
      }

      return dmProjectInfos;
   }

   /**
    * Convert an NdDecisionModelerProjectInfoV1[] to an NdRmaCommonProjectInfo[].
    * 
    * @param projectsInfo
    *           - The NdDecisionModelerProjectInfoV1 array to be converted.
    * @return NdRmaCommonProjectInfo[] - the converted array.
    */
   private static NdRmaCommonProjectInfo[] toCommonProjectInfos(NdDecisionModelerProjectInfoV1[] projectsInfo)
   {
      NdRmaCommonProjectInfo[] commonProjInfos = new NdRmaCommonProjectInfo[projectsInfo.length];
      for (int i = 0; i < projectsInfo.length; i++)
         commonProjInfos[i] = toCommonProjectInfo(projectsInfo[i]);
      return commonProjInfos;
   }

   /**
    * Convert an NdDecisionModelerProjectInfoV1 to an NdRmaCommonProjectInfo.
    * 
    * @param projectInfo
    *           - The NdDecisionModelerProjectInfoV1 object to be converted.
    * @return NdRmaCommonProjectInfo - the converted object.
    */
   private static NdRmaCommonProjectInfo toCommonProjectInfo(NdDecisionModelerProjectInfoV1 projectInfo)
   {
      NdRmaCommonProjectInfo commonProjInfo = new NdRmaCommonProjectInfo();
      commonProjInfo.setName(projectInfo.getName());
      commonProjInfo.setId(projectInfo.getId());
      commonProjInfo.setDescription(projectInfo.getDescription());
      // The common info is always marked deployment enabled, whatever the source says.
      commonProjInfo.setDeploymentEnabled(true);

      // project location string
      commonProjInfo.setProjectPath(projectInfo.getProjectPath());

      // list of subprojects involved
      commonProjInfo.setSubProjectPaths(projectInfo.getSubProjectPaths());

      // project versioning info
      Date lastModified = null;
      String createdBy = "";
      NdProjectVersioningInfoV1 dmpProjectVersioningInfo = projectInfo.getProjectVersioningInfo();
      if (dmpProjectVersioningInfo != null)
      {
         lastModified = dmpProjectVersioningInfo.getLastModified();
         createdBy = dmpProjectVersioningInfo.getCreatedBy();
      }
      NdRmaProjectVersioningInfo projectVersioningInfo = new NdRmaProjectVersioningInfo();
      projectVersioningInfo.setLastModified(lastModified);
      projectVersioningInfo.setCreatedBy(createdBy);
      commonProjInfo.setProjectVersioningInfo(projectVersioningInfo);

      return commonProjInfo;
   }

   /**
    * Convert an NdLocation[] to a List<String>.
    * 
    * @param locations
    *           - The NdLocation array to be converted.
    * @return List<String> - the converted list
    */
   private static List<String> toLocationStrings(NdLocation[] locations)
   {
      List<String> string = new ArrayList<String>();
      for (NdLocation loc : locations)
      {
         string.add(loc.toString());
      }
      return string;
   }

   /**
    * Retrieves the given project's GUID.
    * 
    * @param rmaProject
    *           The NdRmaProject of interest
    * @return The project's GUID
    * @throws NdRMAException
    */
   public static String getRmaProjectGUID(NdRmaProject rmaProject) throws NdRMAException
   {
      try
      {
         // get the project's guid
         NdRmaProjectConnection bizRulesProjectConnection = (NdRmaProjectConnection) rmaProject;
         NdPromProject promProject = bizRulesProjectConnection.getPromProject();
         return NdRepositorySupport.getAttributeValue(promProject.getWorkspaceEntry(), "guid");
      }
      catch (NdRepositoryException e)
      {
         throw new NdRMAException(e);
      }
   }

   /**
    * Build the NdProjectDeploymentInfoV1 object information.
    * 
    * @param bizRulesProject
    *           - The NdPromProject from which the deployment info is to be retrieved.
    * @return NdProjectDeploymentInfoV1 - Information about the deployment of the project.
    * @throws NdRMAException
    */
   private static NdProjectDeploymentInfoV1 buildProjectDeploymentInfo(NdPromProject bizRulesProject)
         throws NdRMAException
   {
      try
      {
         NdDeploymentEntityExtractor extractor = new NdDeploymentEntityExtractor(
               (NdPromRulesProject) bizRulesProject, true);
         NdRuleServiceDefinition[] rsdDef = extractor.getAllRuleServiceDefintions();

         // name of the first rule service
         String serviceName = rsdDef[0].getName();

         // ================== Set up the initial RSD, DD, and SD paths ========================
         NdLocation defaultRsdLocation = bizRulesProject.getLocation().removeLastExternalComponent().appendExternalComponent(
               defaultRsdPath);
         NdLocation defaultDdLocation = bizRulesProject.getLocation().removeLastExternalComponent().appendExternalComponent(
               defaultDdPath);
         NdLocation defaultSdLocation = bizRulesProject.getLocation().removeLastExternalComponent().appendExternalComponent(
               defaultSdPath);

         // RSD path and entry points
         String rsdPathStr = defaultRsdLocation.toString();
         NdDeployRulesServiceEntryPointConfig[] rsdEntryPointConfig = rsdDef[0].getEntryPoint();
         List<String> rsdEntryPoints = new ArrayList<String>();
         for (NdDeployRulesServiceEntryPointConfig entryPoint : rsdEntryPointConfig)
            rsdEntryPoints.add(entryPoint.getEntryPointId());

         // Create the deployment info object now
         NdProjectDeploymentInfoV1 projectDeployInfo = new NdProjectDeploymentInfoV1();
         projectDeployInfo.setRsdName(serviceName);
         projectDeployInfo.setRsdPath(rsdPathStr);
         projectDeployInfo.setRsdEntryPoints(rsdEntryPoints);
         projectDeployInfo.setDdPath(defaultDdLocation.toString());
         projectDeployInfo.setSdPath(defaultSdLocation.toString());

         return projectDeployInfo;
      }
      catch (NdServerException e)
      {
         throw new NdRMAException(e);
      }
      catch (NdRepositoryException e)
      {
         throw new NdRMAException(e);
      }
   }

   /**
    * Retrieve the NdLocation of the project.
    * 
    * @param session
    *           - The NdRmaSession to use to retrieve the project information.
    * @param projectGUID
    *           - The given Project ID.
    * @return NdLocation - the project location.
    * @throws NdRMAException
    */
   public static NdLocation getProjectLocation(NdRmaSession session, String projectGUID) throws NdRMAException
   {
      NdLocation projectLocation = null;

      NdRmaProject rmaProject = session.getProject();
      if (rmaProject != null)
      {
         NdPromProject deProject = ((NdRmaProjectConnection) rmaProject).getPromProject();

         // resolve the project location from its guid
         projectLocation = deProject.getTemplateManager().getReferenceResolver().resolveReference(
               new NdGuidReference(NdGuidUtil.parseGuid(projectGUID)));
      }

      // now check to see if we were able to get the location
      if (projectLocation == null)
         throw new NdRMAException(NdStrings.formatOne("CouldNotFindAProjectWithEntryGUID", projectGUID));

      return projectLocation;
   }

   /**
    * Update the classpath of the given project by using the BOM files uploaded.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectLocation
    *           - The project location.
    * @param projectJarsDir
    *           - The directory where the project Jars resides.
    * @throws IOException
    * @throws NdRomException
    * @throws NdRMAException
    */
   public static void updateClasspath(NdRmaSession session, NdLocation projectLocation, File projectJarsDir)
         throws IOException, NdRMAException, NdRomException
   {
      if (projectJarsDir.exists())
      {
         // The classpath is rebuilt from every file currently in the jars directory. If the
         // directory does not exist, the classpath is left unchanged.
         String[] projectJars = projectJarsDir.list();

         NdRmaProject currentProject = session.getProject();
         NdLocation currentProjectLocation = null;
         if (currentProject != null)
         {
            currentProjectLocation = currentProject.getLocation();
         }
         // update the classpath for this project
         String resolvedProjectJars[] = NdRmaRESTSupport.resolveUploadPaths(projectJars);

         // The session project is updated in place. Opening it a second time here would give a
         // separate instance.
         if (currentProjectLocation != null && currentProjectLocation.equals(projectLocation))
         {
            // the current project is the same at this location, no need to open the project again

            // update the classpath if there are new entries to be added that are not currently existing
            if (hasNewClasspathEntries(currentProject, resolvedProjectJars))
            {
               currentProject.updateProjectClasspath(resolvedProjectJars);
            }
         }
         else
         {
            // open the project at this location
            NdRmaProject externalProject = session.getRepository().openProject(projectLocation);

            if (externalProject != null)
            {
               try
               {
                  // update the classpath only if there are new entries to be added that are not currently existing
                  if (hasNewClasspathEntries(externalProject, resolvedProjectJars))
                  {
                     externalProject.updateProjectClasspath(resolvedProjectJars);
                  }
               }
               finally
               {
                  // Projects opened here are disposed here; the session project is left open.
                  NdRmaServiceSupport.projectDispose(externalProject);
               }
            }
         }
      }
   }

   /**
    * Check if the project has new classpath entries that are not already part of the current project classpath.
    * 
    * @param rmaProject
    *           - An NdRmaProject to be checked.
    * @param jarPaths
    *           - The paths of the JAR files to be on the project's classpath.
    * 
    * @return boolean - True if the given jar paths contain new classpath entries. False otherwise.
    */
   private static boolean hasNewClasspathEntries(NdRmaProject rmaProject, String[] jarPaths)
   {
      boolean hasNewEntries = true;

      NdPromRulesProject deProject = (NdPromRulesProject) ((NdRmaPromProjectConnection) rmaProject).getPromProject();

      // rule service project attributes cast to classpath attributes
      ClasspathProjectAttributes classpathAttrs = (ClasspathProjectAttributes) deProject.getProjectAttributes();

      String[] additionalClasspathEntries = NdPromProjectUtil.getAllAdditionalClasspathEntries(classpathAttrs);

      // If the number of current entries differs from the number of requested jars, the project is
      // always treated as having new entries.
      if (additionalClasspathEntries != null && additionalClasspathEntries.length == jarPaths.length)
      {
         // loop through each entry and make sure that we can find them all
         String deployClasspath = NdDefProjectResource.getStringFromClasspathEntries(additionalClasspathEntries);

         hasNewEntries = false;
         for (int i = 0; i < jarPaths.length; i++)
         {
            // a null or empty jar path is skipped
            if (jarPaths[i] != null && jarPaths[i].length() > 0)
            {
               // This is a substring test against the joined classpath string, so a jar path that
               // is contained in a longer entry counts as present.
               if (deployClasspath.indexOf(jarPaths[i]) < 0)
               {
                  // project doesn't contain this jar path
                  hasNewEntries = true;
                  break;
               }
            }
         }
      }

      return hasNewEntries;
   }

   /**
    * Attempt to apply the entry attributes for the given NdRmaProject.
    * 
    * @param rmaProject
    *           - An NdRmaProject.
    * @throws NdRMAException
    */
   private static void applyDefaultEntryAttributes(NdRmaProject rmaProject) throws NdRMAException
   {
      applyEntryAttributes(rmaProject, null);
   }

   /**
    * Attempt to apply the entry attributes for the given NdRmaProject.
    * 
    * @param rmaProject
    *           - An NdRmaProject.
    * @param entryPoints
    *           - Entry points location string array.
    * @throws NdRMAException
    */
   private static void applyEntryAttributes(NdRmaProject rmaProject, String[] entryPoints) throws NdRMAException
   {
      try
      {
         NdRepositoryEntryAttribute[] entryAttributes = null;

         String defaultRsdPathName = null;
         String defaultDdPathName = null;
         String defaultSdPathName = null;

         // With no entry points, the default paths next to the project are used. Otherwise the
         // first entry is taken as the RSD, and the DD and SD are chosen by the default names they
         // contain. A DD or SD left unmatched stays null.
         if (entryPoints == null)
         {
            // set up the initial RSD, DD and SD paths
            defaultRsdPathName = rmaProject.getLocation().removeLastExternalComponent().appendExternalComponent(
                  defaultRsdPath).toString();
            defaultDdPathName = rmaProject.getLocation().removeLastExternalComponent().appendExternalComponent(
                  defaultDdPath).toString();
            defaultSdPathName = rmaProject.getLocation().removeLastExternalComponent().appendExternalComponent(
                  defaultSdPath).toString();
         }
         else
         {
            // assume first entry is the default rsd path name
            defaultRsdPathName = entryPoints[0];

            for (String entryPointName : entryPoints)
            {
               if (entryPointName.contains(defaultDdName))
               {
                  defaultDdPathName = entryPointName;
               }
               else if (entryPointName.contains(defaultSdName))
               {
                  defaultSdPathName = entryPointName;
               }
            }
         }

         entryAttributes = DeploymentRulesSettings.createDeploymentPathAttributes(defaultRsdPathName, defaultDdPathName,
               defaultSdPathName);

         // apply the newly created entry attributes
         ((NdRmaProjectConnection) rmaProject).getPromProject().setEntryAttributes(entryAttributes);
      }
      catch (NdRepositoryException e)
      {
         throw new NdRMAException(e);
      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
   }

   /**
    * Get the project status information for the given task ID.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param taskID
    *           - The ID describing the status to be retrieved.
    * 
    * @return NdProjectStatusV1 - the project status.
    * @throws NdRMAException
    * @throws IOException
    */
   public static NdProjectStatusV1 getProjectStatus(NdRmaSession session, String taskID) throws NdRMAException,
         IOException
   {
      NdProjectStatusV1 projectStatus = getProjectStatus(taskID);

      if (projectStatus == null)
         throw new NdRMAException(NdStrings.formatOne("CouldNotFindAProjectStatusWithTaskID", taskID));

      return projectStatus;
   }

   /**
    * Creates the tracker for background status information for the current deploy
    * 
    * @param messageName
    *           - message
    * 
    * @param projectInfo
    *           - NdDecisionModelerProjectInfoV1 Information passed in.
    * 
    */
   public static NdProjectStatusV1 createProjectStatusTracker(String messageName,
                                                                      NdDecisionModelerProjectInfoV1 projectInfo)
   {
      NdProjectStatusV1 rmaRestAPIAsyncBackgroundStatus = new NdProjectStatusV1();
      rmaRestAPIAsyncBackgroundStatus = (NdProjectStatusV1) backgroundStatusListener.createRmaAPIBackgroudStatusTracker(rmaRestAPIAsyncBackgroundStatus);

      // Called with nulls, this creates the tracker (the listener records it) without a name or
      // message, as generateTaskIds does.
      if (projectInfo != null && rmaRestAPIAsyncBackgroundStatus != null)
      {
         rmaRestAPIAsyncBackgroundStatus.setName(projectInfo.getName());
         rmaRestAPIAsyncBackgroundStatus.setProjectId(projectInfo.getId());
         String currentMessage = NdStrings.formatOne(messageName, projectInfo.getName());
         rmaRestAPIAsyncBackgroundStatus.setMessage(currentMessage);
         backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(rmaRestAPIAsyncBackgroundStatus);
      }

      return rmaRestAPIAsyncBackgroundStatus;
   }

   /**
    * Retrieve project status information for the given task ID.
    * 
    * @param taskID
    *           - The ID describing the status to be retrieved.
    * 
    * @return NdProjectStatusV1 - the project status.
    */
   public static NdProjectStatusV1 getProjectStatus(String taskID)
   {
      NdProjectStatusV1 projectStatus = (NdProjectStatusV1) backgroundStatusListener.getRmaRestAPIBackgrounStatus(taskID);

      return projectStatus;
   }

   /**
    * Gets the project background status listener.
    */
   public static NdRmaProjectBackgroundStatusListener getRmaProjectBackgroundListener()
   {
      return backgroundStatusListener;
   }

   /**
    * Import Projects from the uploaded zip file of the given resource.
    * 
    * @param uploadProjectSupport
    *           - The support object doing the import.
    * @param session
    *           - The NdRmaSession to be used.
    * @param resourceInfo
    *           - The information for the resource Id of the uploaded zip file.
    * @param logSource
    *           - Passed on to the import.
    * @param statusList
    *           - The status trackers of the projects.
    * 
    * @throws IOException
    * @throws NdRMAException
    */
   public static HashMap<String, NdProjectStatusV1> uploadProjects(NdUploadProjectsSupport uploadProjectSupport,
                                                                           NdRmaSession session,
                                                                           NdDecisionModelerProjectsResourceInfoV1 resourceInfo,
                                                                           String logSource,
                                                                           List<NdProjectStatusV1> statusList)
         throws IOException, NdRMAException, NdRomException
   {
      // Any earlier import is cleared first: all tracked projects, all stored lifecycle rows, and
      // the pending directory. An upload therefore replaces the workspace content rather than
      // adding to it.
      clearImportState(session);

      // update the classpath for the project
      String repositoryFolder = ((NdFileRepositoryConnection) session.getRepository().getRepositoryConnection()).getRepositoryFolder();
      componentPathInfo = new NdUploadRulesSupport.ComponentPathInfo(repositoryFolder,
            session.getSessionProperties().isBKMHostEnabled());
      projectJarsDir = componentPathInfo.projectJarsDir;

      // locate the uploaded zip file in the data directory
      File localDataDir = componentPathInfo.dataDir;
      String filePath = localDataDir.toPath().toString() + "//" + resourceInfo.getResourceId();
      // This drops the last character of the path built from the resource id before ".zip" is
      // appended. For example, a resource id "abc1" gives the file "abc.zip" in the data
      // directory.
      String renamedFilePath = filePath.substring(0, filePath.length() - 1);
      File uploadedFile = new File(renamedFilePath + ".zip");
      FileInputStream inFilePart = null;

      try
      {
         inFilePart = new FileInputStream(uploadedFile);
         // import the project now
         return uploadProjectSupport.importUploadedProjects(session, resourceInfo, logSource,
               uploadedFile.getName(), inFilePart, projectJarsDir, statusList);
      }
      catch (IOException e)
      {
         throw new NdRMAException(e);
      }
      finally
      {
         // The uploaded zip is removed whether or not the import succeeded. Up to 5 attempts are
         // made, 1000 ms apart.
         NdIOUtil.tryDeleteFolder(uploadedFile, 5, 1000L);
         NdIOUtil.closeSafely(inFilePart);
      }
   }
   
   /** Clear the state of the earlier import. */
   private static void clearImportState(NdRmaSession session) throws NdRMAException, IOException
   {
      getProjectInfoTracker(session.getRepository()).deleteAllProjects();
      
      if (NdDMPUtil.isDMPProvisioned())
      {
         NdIDecisionModelerProjectLCMDao dmProjectLCM = NdDataAccessorFactory.getDMProjectLCMDao();
         
         List<NdDecisionModelerProjectLCMStatus> lcmChanges = dmProjectLCM.getAllProjectsLCMStatus();
         
         for (NdDecisionModelerProjectLCMStatus lcmChange : lcmChanges)
         {
            dmProjectLCM.deleteProjectLCMStatus(lcmChange.getProjectId());
         }
      }
      
      File pendingDir = NdDMPUtil.getPendingDir();
      
      if (pendingDir.exists())
      {
         NdIOUtil.deleteFolder(pendingDir.getAbsolutePath());
      }
   }

   public static HashMap<String, NdProjectStatusV1> deployProjects(NdRmaSession session, 
         NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsDeploymentInfo,
         RuleServiceDeployer deployer, List<NdProjectStatusV1> statusList)
   {
      HashMap<String, NdProjectStatusV1> response = null;
      NdProjectStatusV1 currentStatus = null;
      Date endTime = new Date(System.currentTimeMillis());

      try
      {
         // delay the deployment manager changes while the projects are being deployed
         NdDMPDeploymentManagerChangeMonitor.beginChangeDelay(15000L);

         List<NdProjectStatusV1> currentStatusList = new ArrayList<NdProjectStatusV1>();

         if (statusList != null)
            currentStatusList.addAll(statusList);

         for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 deploymentProjectInfo : projectsDeploymentInfo)
         {
            // only worry about the selected projects
            if (!deploymentProjectInfo.isDeploymentEnabled())
               continue;

            // Each enabled project takes the first status in the list that is still tracked, so
            // statuses pair with projects by position.
            currentStatus = getProjectStatusFromStatusList(currentStatusList);
            NdProjectDeploymentInfoV1 projectDeployInfo = deploymentProjectInfo.getProjectDeploymentInfo();

            if (projectDeployInfo.getRsdName() != null)
            {
               try
               {
                  // ensure that the deployment paths are set in the project (set them if they do not exist)
                  ensureDeploymentPaths(session, projectDeployInfo, deploymentProjectInfo.getProjectPath());

                  if (currentStatus != null)
                  {
                     currentStatus.setMessage(NdStrings.formatOne(
                           "DeployingProjectIsInProgress", deploymentProjectInfo.getName()));
                     backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);
                     // The used status is removed so that the next project picks the next one.
                     if (currentStatusList.size() > 0)
                     {
                        currentStatusList.remove(currentStatus);
                     }
                  }

                  // perform the deploy operation for this project
                  String location = deploymentProjectInfo.getProjectPath();
                  NdDeployRulesResponse depResponse = deployer.deployWebServiceChecked(session,
                        location, null,
                        deploymentProjectInfo.getProjectDeploymentInfo().getDeploymentInstancePath());

                  // A null deploy response leaves the status unchanged and skips the lifecycle and
                  // metadata updates. The deployment manager is still synced below.
                  if (depResponse != null)
                  {
                     if (currentStatus != null)
                     {
                        currentStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.COMPLETE);
                        currentStatus.setPercentComplete(completePercent);
                        currentStatus.setRetry(0l);

                        if (NdDMPUtil.isDMPProvisioned())
                        {
                           // the WSDL URL has no host name, so replace it with the DMP component URL
                           String dmpHostName = NdDMPUtil.getDMPComponent().getComponentURL();
                           String relativeHostName = "http://null";

                           String wsdlUrl = depResponse.getWsdlUrl();
                           // replaceAll treats its first argument as a regular expression; the
                           // dots in the component URL are matched literally only because they
                           // appear in the replacement.
                           wsdlUrl = wsdlUrl.replaceAll(relativeHostName, dmpHostName);

                           currentStatus.setWsdlUrl(wsdlUrl);
                        }
                        else
                        {
                           currentStatus.setWsdlUrl(depResponse.getWsdlUrl());
                        }
                        currentStatus.setEndTS(endTime);

                        currentStatus.setMessage(NdStrings.formatOne(
                              "DeployingProjectIsCompleted", deploymentProjectInfo.getName()));
                        backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);
                     }

                     // update the Decision Modeler project state to Configured as it is deployed successfully
                     updateProjectLCMStatusToConfigured(session, deploymentProjectInfo.getId());

                     // generate the function metadata of the deployed project
                     RuleServiceDeployer.generateFunctionMetadata(session, location, deploymentProjectInfo.getId(), deploymentProjectInfo.getName());
                  }
               }
               catch (Exception e)
               {
                  // on failure, record the error in the project status and go on with the other projects
                  Exception cause = e;
                  // if it is wrapped exception cast it and get the actual exception.
                  if (e instanceof NdWrappedException2)
                  {
                     try
                     {
                        updateProjectLCMStatusToConfigured(session, deploymentProjectInfo.getId());
                     }
                     catch (NdRMAException | IOException e3)
                     {
                        // ignore failures of the status update
                     }

                     // The wrapped cause is logged, but the status message uses the outer
                     // exception's message.
                     cause = ((NdWrappedException2) e).getWrapped();
                  }

                  String errorMessage = "";
                  try
                  {
                     errorMessage = e.getMessage();
                     logger.severe(errorMessage, cause);
                  }
                  catch (Exception e2)
                  {
                     // ignore for the sake of keeping service from failing
                  }

                  if (currentStatus != null)
                  {
                     currentStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
                     currentStatus.setPercentComplete(completePercent);
                     currentStatus.setEndTS(endTime);
                     currentStatus.setRetry(0l);

                     currentStatus.setMessage(NdStrings.formatTwo(
                           "DeployingProjectHasWarning", deploymentProjectInfo.getName(),
                           errorMessage));
                     
                     backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);

                     // After an error, every project except the last in the array skips the
                     // deployment manager sync.
                     if (!deploymentProjectInfo.equals(projectsDeploymentInfo[projectsDeploymentInfo.length - 1]))
                        continue;
                  }
               }

               // synchronize the deployment manager for this project
               NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(false, deploymentProjectInfo.getId(), false);
            }
         }

         response = getProjectStatusTracker();
      }
      finally
      {
         // A delay of 0 releases the held changes at once.
         NdDMPDeploymentManagerChangeMonitor.endChangeDelay(0L);
      }

      return response;
   }

   /**
    * Update the project state of a Decision Modeler Project to "Configured" on deploy of the project.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectID
    *           - The String holding the Project Identifier of the given project.
    * 
    * @throws IOException
    * @throws NdRMAException
    */
   public static void updateProjectLCMStatusToConfigured(NdRmaSession session, String projectID) throws NdRMAException,
         IOException
   {
      NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
      NdDecisionModelerProjectLCMStatus dmProjectStatus = null;

      if (dao != null)
      {
         dmProjectStatus = dao.findProjectLCMStatusById(projectID);
      }

      List<String> projectIDs = new ArrayList<String>();
      projectIDs.add(projectID);

      // a SUBMITTED project that is not in the staging folder becomes CONFIGURED, otherwise its status is kept
      if (dmProjectStatus != null)
      {
         File stagePath = NdDMPUtil.getStagingDir();
         File stagedFile = new File(stagePath, dmProjectStatus.getProjectId());

         // A SUBMITTED project becomes CONFIGURED only when it has no file in the staging folder.
         // Every other status is written back unchanged.
         if (!stagedFile.exists() && dmProjectStatus.getProjectLifeCycleStatus().equals("SUBMITTED"))
            getProjectInfoTracker(session.getRepository()).updateProjectLCMStatus(projectIDs,
                  "CONFIGURED");
         else
            getProjectInfoTracker(session.getRepository()).updateProjectLCMStatus(projectIDs,
                  dmProjectStatus.getProjectLifeCycleStatus());
      }
      else
         getProjectInfoTracker(session.getRepository()).updateProjectLCMStatus(projectIDs,
               "CONFIGURED");
   }

   /**
    * Log multiple projects status content.
    * 
    * @param logSource
    *           - The source of the log message
    * @param messageKey
    *           - The key to the message to be logged
    * @param projectStatusMap
    *           - The project statuses to be logged
    */
   public static void logMultipleProjectsStatusContent(String logSource, String messageKey,
                                                       HashMap<String, NdProjectStatusV1> projectStatusMap)
   {
      Hashtable<String, Object> requestProperties = new Hashtable<String, Object>();
      List<NdProjectStatusV1> projectStatusList = new ArrayList<NdProjectStatusV1>(
            projectStatusMap.values());

      for (NdProjectStatusV1 projectStatus : projectStatusList)
      {
         requestProperties.put("projectName", projectStatus.getName());
         requestProperties.put("endTime", projectStatus.getEndTS());

         NdRmaEndpointsUtil.logMultipleProjectsStatusContent(logSource, messageKey, requestProperties);
      }
   }

   /**
    * Un deploy projects
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param projectsInfo
    *           - The projects to be undeployed.
    * 
    * @throws NdRMAException
    */
   public static HashMap<String, NdProjectStatusV1> undeployProjects(NdRmaSession session,
                                                                             List<NdDecisionModelerProjectInfoV1> projectsInfo)
         throws NdRMAException
   {
      HashMap<String, NdProjectStatusV1> response = null;
      Timestamp endTime;
      try
      {
         NdDMPDeploymentManagerChangeMonitor.beginChangeDelay(15000L);

         for (NdDecisionModelerProjectInfoV1 deploymentProjectInfo : projectsInfo)
         {
            NdProjectStatusV1 currentStatus = createProjectStatusTracker("UnDeployingProjectIsInProgress", deploymentProjectInfo);

            // un-deploy the project
            NdDeployRuleServiceHandler.undeployForMultiProject(session, deploymentProjectInfo.getProjectPath());
            // The end time is taken after the undeploy call has returned.
            endTime = new Timestamp(System.currentTimeMillis());
            if (currentStatus != null)
            {
               currentStatus.setMessage(NdStrings.formatOne("UnDeployingProjectIsCompleted",
                     deploymentProjectInfo.getName()));
               currentStatus.setEndTS(endTime);
               backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);
            }

            // synchronize the change
            NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(true, deploymentProjectInfo.getId(), false);
         }
      }
      catch (Exception e)
      {
         throw new NdRMAException(e);
      }
      finally
      {
         // This always releases the delay started above, even on failure.
         NdDMPDeploymentManagerChangeMonitor.endChangeDelay(0L);
      }

      response = getProjectStatusTracker();
      return response;
   }

   /**
    * Undeploy ALL deployed projects.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * 
    * @throws IOException
    * @throws NdRMAException
    */
   public static HashMap<String, NdProjectStatusV1> undeployProjects(NdRmaSession session)
         throws NdRMAException, IOException
   {
      HashMap<String, NdProjectStatusV1> response;

      // if there are any projects deployed, undeploy them
      List<NdDecisionModelerProjectInfoV1> deploymentProjectsInfo = getProjectInfoTracker(session.getRepository()).getDeployedProjectsInfo(session);

      try
      {
         // The project list comes from the tracker's deployed projects; it may be empty, in which
         // case nothing is undeployed.
         response = undeployProjects(session, deploymentProjectsInfo);
      }
      catch (Exception e)
      {
         throw new NdRMAException(e);
      }
      return response;
   }

   /**
    * Ensures that the deployment path attributes of the project are set, adding the Common DM Project as a subproject
    * when the common project folder exists.
    */
   private static void ensureDeploymentPaths(NdRmaSession session, NdProjectDeploymentInfoV1 projectDeployInfo,
                                             String dmProjectLocation) throws NdRMAException
   {
      String[] deploymentPaths = new String[3];
      deploymentPaths[0] = projectDeployInfo.getRsdPath();
      deploymentPaths[1] = projectDeployInfo.getDdPath();
      deploymentPaths[2] = projectDeployInfo.getSdPath();

      NdRmaProject projectWriter = null;
      try
      {
         NdLocation decisionModelerLoc = NdLocationFactory.createLocation(dmProjectLocation);
         projectWriter = session.getRepository().openProject(decisionModelerLoc);
         NdPromProject promProject = ((NdRmaPromProjectConnection) projectWriter).getPromProject();

         boolean addSubProject = false;

         // when the Common DM Project folder exists, the DD and SD paths are located in it
         NdRomDirectory commonProjectFolder = (NdRomDirectory) promProject.getRomRoot().lookupEntry(
               NdLocationFactory.createLocation(COMMON_DM_PROJECT_FOLDER));
         // If the common folder exists, the DD and SD paths are moved into it, which overrides the
         // values from the request.
         if (commonProjectFolder != null)
         {
            deploymentPaths[1] = commonProjectFolder.getLocation().toString() + "/" + defaultDdPath;
            deploymentPaths[2] = commonProjectFolder.getLocation().toString() + "/" + defaultSdPath;

            addSubProject = true; // assume we'll have to add the Common Project subproject
            
            // add the Common Project only if it is not yet a subproject
            NdRmaSubProject[] subProjects = projectWriter.getSubProjects();
            
            for (NdRmaSubProject subProject : subProjects)
            {
               // The Common DM Project is recognised by its exact location string.
               if ("/Common DM Project Folder/Common DM Project".equals(subProject.getLocation().toString()))
               {
                  addSubProject = false;
                  break;
               }
            }
         }

         NdRepositoryEntryAttribute[] existingAttributes = promProject.getEntryAttributes(deploymentPathAttributeIds);

         // Do the Rule Service Definition, the Decision Descriptor, and Decision Service Descriptor paths match
         // with what is in the project properties? If so, then nothing to do...
         if (existingAttributes[0].getAttbValue() == null ||
               !deploymentPaths[1].equals(existingAttributes[1].getAttbValue()) ||
               !deploymentPaths[2].equals(existingAttributes[2].getAttbValue()))
         {

            // build the deployment path attributes
            NdRepositoryEntryAttribute[] entryAttributes = new NdRepositoryEntryAttribute[deploymentPaths.length];

            for (int indx = 0; indx < entryAttributes.length; indx++)
            {
               // The attribute ids and the deploymentPaths array share the same index order: RSD,
               // DD, SD.
               entryAttributes[indx] = new NdRepositoryEntryAttribute(deploymentPathAttributeIds[indx],
                     deploymentPaths[indx]);
            }

            if (session.getRepository().isVersionControlled())
            {
               NdRmaSessionSupport.handleImplicitCheckOut(projectWriter);
            }

            try
            {
               if (addSubProject)
               {
                  // add the Common Project subproject
                  NdLocation subProjectLoc = NdLocationFactory.createLocation("/Common DM Project Folder/Common DM Project");
                  projectWriter.addSubProject(subProjectLoc);
               }
               
               // set the promProject deployment path attributes
               promProject.setEntryAttributes(entryAttributes);
            }
            finally
            {
               // The check-in sits in finally, so a checked-out project is not left locked when
               // the write fails.
               if (session.getRepository().isVersionControlled())
               {
                  NdRmaSessionSupport.handleImplicitCheckIn(projectWriter, NdStrings.getString("UpdateProjectDeploymentPathAttributes"));
               }
            }

            // update our own project representation to contain these deployment paths
            projectDeployInfo.setRsdPath(deploymentPaths[0]);
            projectDeployInfo.setDdPath(deploymentPaths[1]);
            projectDeployInfo.setSdPath(deploymentPaths[2]);
         }
      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
      catch (Exception e)
      {
         throw new NdRMAException(e);
      }
      finally
      {
         // The project opened here is always disposed, including on failure.
         NdRmaServiceSupport.projectDispose(projectWriter);
      }
   }

   /**
    * Ensures that the DMP Config folder and the Project Deployment Information Template Instance are in place.
    * 
    * @param session
    *           - The NdRmaSession to use to read and write DMP resources.
    * @param projectLocation
    *           - The location of the Project in Rma.
    * @param projectInfo
    *           - The project info containing the projectDeploymentInfo.
    * @return the location of the deployment instance, or null if there is no DMP Config folder.
    */
   public static String copyMissingDeploymentInstanceFiles(NdRmaSession session, NdLocation projectLocation,
                                                           NdDecisionModelerProjectInfoV1 projectInfo)
         throws NdRMAException
   {
      NdRmaProject decisionModelerProject = session.getProject();
      NdPromProject decisionExecutorRulesPromProject = ((NdRmaPromProjectConnection) decisionModelerProject).getPromProject();
      String decisionModelerProjectName = decisionModelerProject.getDisplayName();
      boolean isVersionControlled = session.getRepository().isVersionControlled();

      NdRomDirectory createdDirectory = null;
      NdLocation createdDirectoryLocation = null;
      String endPoint = null; // contains instance location string to be returned
      NdRmaProject projectWriter = null;
      try
      {
         projectWriter = session.getRepository().openProject(projectLocation);
         NdPromProject promProject = ((NdRmaPromProjectConnection) projectWriter).getPromProject();

         NdRomDirectory projectRomRoot = decisionExecutorRulesPromProject.getRomConnectionContext().getRoot();

         // update the deployment paths if needed
         ensureDeploymentPaths(session, projectInfo.getProjectDeploymentInfo(), projectLocation.toString());
         
         // Scan the top level folders for a DMP Config folder
         for (NdPromDirectory dir : promProject.getDirectories())
         {
            NdWorkspaceDirectory dirWSEntry = (NdWorkspaceDirectory) dir.getWorkspaceEntry();

            NdRepositoryEntry existingDirectory = NdRepositorySupport.lookupEntry(dirWSEntry, dmpConfigFolder);
            if (existingDirectory != null && existingDirectory instanceof NdRepositoryDirectory)
            {
               createdDirectoryLocation = NdRepositorySupport.getLocation(existingDirectory);
               createdDirectory = (NdRomDirectory) promProject.lookupEntryByAbsoluteLocation(createdDirectoryLocation);
               break;
            }
         }

         boolean createDir = false;
         // DMP Config folder does not exist at any level. Create a new one under a top level folder
         if (createdDirectory == null)
         {
            NdLocation DMPConfigfolderLocation = promProject.getLocation().removeLastExternalComponent();
            NdPromDirectory[] dirs = promProject.getDirectories();

            // The DMP Config folder goes under the project's parent folder when one of the
            // top-level directories equals or contains it. Otherwise it goes under the first
            // top-level directory. This assumes the project has at least one directory.
            if (DMPConfigfolderLocation.getComponentLength() != 0)
            {
               boolean parentLocMatch = false;
               for (int i = 0; i < dirs.length; i++)
               {
                  NdLocation loc = dirs[i].getLocation();
                  
                  if (loc.equals(DMPConfigfolderLocation) || loc.contains(DMPConfigfolderLocation))
                  {
                     parentLocMatch = true;
                     break;
                  }
               }
               if (!parentLocMatch)
                  DMPConfigfolderLocation = dirs[0].getLocation();
            }
            else
            {
               DMPConfigfolderLocation = dirs[0].getLocation();
            }

            NdRomDirectory romFolder = (NdRomDirectory) projectRomRoot.lookupEntry(DMPConfigfolderLocation);
            createdDirectory = ((NdRomMutableDirectory) romFolder).createDirectory(dmpConfigFolder, false);
            createdDirectoryLocation = DMPConfigfolderLocation.appendExternalComponent(dmpConfigFolder);
            createDir = true;
         }

         NdRmaDirectory rmaParamDirectory;
         // The Decision Executor's DMP Config content is copied only into a folder created here.
         // An existing folder is used as it stands.
         if ((createdDirectory != null) && createDir)
         {
            // Copy the Decision Executor's DMP Config folder into the new folder
            NdRomContentConvertorUtil util = new NdRomContentConvertorUtil(
                  promProject.getRomConnectionContext());

            NdRomDirectory source = (NdRomDirectory) projectRomRoot.lookupEntry(NdLocationFactory.createLocation("/Decision Executor Folder/DMP Config"));
            // A new DMP Config folder cannot be filled without the Decision Executor template
            // folder, so a missing source is an error.
            if (source == null)
            {
               throw new NdRMAException(NdStrings.formatTwo("CouldNotFindDirectoryAt",
                     "/Decision Executor Folder/DMP Config", decisionModelerProjectName));
            }
            util.copyConvertAndSave(source, createdDirectory);

            // we need to get the created directory's NdRmaDirectory
            rmaParamDirectory = (NdRmaDirectory) projectWriter.lookupEntryByLocation(createdDirectoryLocation);
            if (rmaParamDirectory == null)
            {
               throw new NdRMAException(NdStrings.formatTwo("CouldNotFindDirectoryAt",
                     createdDirectoryLocation.toString(), decisionModelerProjectName));
            }

            if (isVersionControlled)
            {
               NdRmaSessionSupport.handleImplicitCheckIn(rmaParamDirectory, NdStrings.getString("AddingDMPConfigFolder"));
            }
         }
         else
         {
            rmaParamDirectory = (NdRmaDirectory) projectWriter.lookupEntryByLocation(createdDirectoryLocation);
         }

         if (rmaParamDirectory != null)
         {
            endPoint = createdDirectoryLocation.toString() + "/" + "Project Deployment Information Template Instance";
            NdLocation instanceLoc = NdLocationFactory.createLocation(endPoint);
            boolean endPointAdded = false;

            NdRmaEntry deploymentInstanceEntry = null;
            boolean isEntryDefault = true;
            boolean checkedOut = false;
            try
            {
               NdPromItem instanceItem = (NdPromItem) promProject.lookupEntryByAbsoluteLocation(instanceLoc);
               if (instanceItem == null)
               {
                  throw new NdRMAException(NdStrings.formatTwo("CouldNotFindDirectoryAt", instanceLoc.toString(),
                        decisionModelerProject.getDisplayName()));
               }

               NdPromInstance promInstance = (NdPromInstance) instanceItem.getItemStorageContent();
               deploymentInstanceEntry = projectWriter.lookupEntryByLocation(instanceLoc);

               // Find the Rule Service Entry Point list of the deployment instance
               NdInstantiationElement element = NdPromInstanceUtil.lookupElementByIdeName(promInstance,
                     "Rule Service Entry Point");

               if (element != null && element instanceof NdInstantiationList)
               {
                  // the entry point list is default when none of its elements has a value
                  if (((NdInstantiationList) element).getElementCount() > 0)
                  {
                     for (int elementIndx = 0; elementIndx < ((NdInstantiationList) element).getElementCount(); elementIndx++)
                     {
                        NdValuedInstance valued = (NdValuedInstance) ((NdInstantiationList) element).getElement(elementIndx);
                        if (valued != null && valued.getValue() != null && valued.getValue().trim().length() > 0)
                        {
                           isEntryDefault = false;
                           break;
                        }
                     }
                  }
                  
                  if (isEntryDefault)
                  {
                     if (isVersionControlled)
                     {
                        NdRmaSessionSupport.handleImplicitCheckOut(deploymentInstanceEntry,
                              true);
                        checkedOut = true;
                     }

                     // take the entry points from the Decision Executor deployment instance
                     if (decisionModelerProject.getLocation().toString().equals("/Decision Executor"))
                     {
                        NdRmaSubProject[] decisionExecutorSubprojects = decisionModelerProject.getSubProjects();
                        boolean isSubprojectRule = false;
                        for (NdRmaSubProject subProject : decisionExecutorSubprojects)
                        {
                           if (promProject.getLocation().equals(subProject.getLocation()))
                           {
                              isSubprojectRule = true;
                              break;
                           }
                        }
                        if (isSubprojectRule)
                        {
                           NdPromItem instance = (NdPromItem) decisionExecutorRulesPromProject.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation("Decision Executor Folder/DMP Config/Project Deployment Information Template Instance"));
                           if (instance != null)
                           {
                              NdInstantiationElement instanceData = NdPromInstanceUtil.lookupElementByIdeName((NdPromInstance) instance.getItemStorageContent(),
                                    "Rule Service Entry Point");

                              // New list elements must use the template reference of this
                              // project's list, not that of the source list.
                              NdRepositoryItemReference ref = ((NdTemplateParameterList) element.getTemplateElement()).getTemplateReference();

                              if (instanceData instanceof NdInstantiationList)
                              {
                                 NdInstantiationList listData = (NdInstantiationList) instanceData;
                                 if (listData.getElementCount() > 0)
                                 {
                                    for (int elementIndex = 0; elementIndex < listData.getElementCount(); elementIndex++)
                                    {
                                       NdValuedInstance valued = (NdValuedInstance) listData.getElement(elementIndex);

                                       if (valued != null && valued.getValue() != null && valued.getValue().trim().length() > 0)
                                       {
                                          // Add entry point
                                          NdValuedInstance dataInstance = new NdValuedInstance(ref);
                                          dataInstance.setValue(valued.getValue());
                                          element.addElement(dataInstance);

                                          endPointAdded = true;
                                          isEntryDefault = false;
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // No Entry point data found so use the default one
               if (isEntryDefault)
               {
                  endPointAdded = RuleServiceDeployer.updateEntryPointValue(projectWriter, endPoint, null, true);
               }

               // Persist data
               if (endPointAdded)
               {
                  instanceItem.save();
               }

               // Saving the instance is not enough: at least one entry point must resolve, or the
               // method fails.
               if (RuleServiceDeployer.createWebRuleServiceDefinition(projectWriter, null, endPoint).getEntryPoints().length < 1)
               {
                  throw new NdRMAException(NdStrings.getString("NoRuleServiceEntryPointsSpecified"));
               }
            }
            finally
            {
               if (isVersionControlled)
               {
                  // Only an entry that was checked out here needs a check-in or a cancel.
                  if (checkedOut)
                  {
                     // Check in our Deployment Instance Entry
                     if (endPointAdded)
                     {
                        NdRmaSessionSupport.handleImplicitCheckIn(deploymentInstanceEntry,
                              NdStrings.getString("UpdatingDMPConfigInstanceFile"));
                     }
                     else
                     {
                        NdRmaSessionSupport.handleImplicitCancelCheckOut(deploymentInstanceEntry);
                     }
                  }
               }
            }
         }

      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
      catch (Exception e)
      {
         throw new NdRMAException(e);
      }
      finally
      {
         NdRmaServiceSupport.projectDispose(projectWriter);
      }

      // This is the location of the deployment instance, or null when no DMP Config directory
      // could be resolved.
      return endPoint;
   }

   /**
    * Copy any BOM files uploaded in the Decision Executor project to the Common DM Project folder and add the Common
    * DM Project as a subproject of the given project.
    * 
    * @param session
    *           - The NdRmaSession to use to read and write DMP resources.
    * @param projectLocation
    *           - The location of the Project in Rma.
    * @param dmProjectLocations
    *           - The DM project locations; nothing is copied if projectLocation is not one of them.
    */
   public static void copyDecisionExecutorBOMFiles(NdRmaSession session, NdLocation projectLocation,
                                                   NdLocation[] dmProjectLocations) throws NdRMAException
   {
      NdPromProject decisionExecutorRulesPromProject = ((NdRmaPromProjectConnection) session.getProject()).getPromProject();

      boolean deBOMFolderExists = false;
      boolean boms = false;
      try
      {
         // check if this DM project is in the locations array
         boolean seenAsDMProject = false;
         for (int indx = 0; indx < dmProjectLocations.length; indx++)
         {
            if (dmProjectLocations[indx].toString().equals(projectLocation.toString()))
            {
               seenAsDMProject = true;
               break;
            }
         }
         
         // Nothing is copied for locations that are not DM projects, such as the Decision Executor
         // or Common project.
         if (!seenAsDMProject)
         {
            return;
         }
        
         // The folder that has the uploaded BOMs
         NdRomDirectory decisionExecutorBOMFolder = (NdRomDirectory) ((NdRomDirectory) decisionExecutorRulesPromProject.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation("/Decision Executor Folder")))
               .lookupEntry(NdLocationFactory.createLocation("Uploaded BOMS"));

         // If there is a folder and we have files, set to true
         if ((decisionExecutorBOMFolder != null) && (decisionExecutorBOMFolder.getEntries().length > 0))
         {
            deBOMFolderExists = true;
         }
         
         NdPromItem deDefaultBomItem = (NdPromItem) decisionExecutorRulesPromProject.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation("/Decision Executor Folder/Default Java Business Object Model"));
         // The default Java BOM counts as present only if it defines at least one class.
         if (deDefaultBomItem != null && ((NdPromExternalBomContent) deDefaultBomItem.getItemContent()).getBom().getClasses().length > 0)
         {
            boms = true;
         }
         
         if (!deBOMFolderExists && !boms)
         {
            // no DE BOMs
            return;
         }

         NdRomDirectory commonProjectFolder = (NdRomDirectory) decisionExecutorRulesPromProject.getRomRoot().lookupEntry(NdLocationFactory.createLocation(COMMON_DM_PROJECT_FOLDER));
         // If the common folder does not exist, no BOMs are copied and no subproject is added.
         if (commonProjectFolder != null)
         {
            NdRomContentConvertorUtil util = new NdRomContentConvertorUtil(
                  decisionExecutorRulesPromProject.getRomConnectionContext());

            // copy the uploaded BOMs folder
            if (deBOMFolderExists)
            {
               NdRomDirectory copiedBOMFolder = (NdRomDirectory) commonProjectFolder.lookupEntry(NdLocationFactory.createLocation("Uploaded BOMS"));
               // An existing Uploaded BOMS copy is checked out and overwritten; a missing one is
               // created.
               if (copiedBOMFolder == null)
               {
                  copiedBOMFolder = ((NdRomMutableDirectory) commonProjectFolder).createDirectory("Uploaded BOMS", false);
               }
               else if (session.getRepository().isVersionControlled())
               {
                  ((NdWorkspaceDirectory) copiedBOMFolder.getWorkspaceEntry()).checkOut();
               }
               util.copyConvertAndSave(decisionExecutorBOMFolder, copiedBOMFolder);
               if (session.getRepository().isVersionControlled())
               {
                  ((NdWorkspaceDirectory) copiedBOMFolder.getWorkspaceEntry())
                        .checkIn(NdStrings.getString("CopyDecisionExecutorBOMs"), true);
               }
            }

            // copy the DE default BOM if it has not been copied yet
            if (boms && commonProjectFolder.lookupEntry(defaultDeBomName) == null)
            {
               if (session.getRepository().isVersionControlled())
               {
                  ((NdWorkspaceDirectory) commonProjectFolder.getWorkspaceEntry()).checkOut();
               }
               
               // The copy takes the source item's attributes minus the excluded ids, with its
               // display name set to the copy's name.
               NdRepositoryEntryAttribute[] curAtt = filterRepositoryAttributes(
                     defaultDeBomName, ((NdRepositoryDirectory) deDefaultBomItem.getParentDirectory().getWorkspaceEntry()).getRepositoryEntryAttributes(deDefaultBomItem.getWorkspaceEntry()));
               String defaultBomString = deDefaultBomItem.getContent();
               ((NdRomMutableDirectory) commonProjectFolder).createItem(defaultDeBomName, defaultBomString, curAtt, true);
               
               if (session.getRepository().isVersionControlled())
               {
                  ((NdWorkspaceDirectory) commonProjectFolder.getWorkspaceEntry())
                        .checkIn(NdStrings.getString("CopyDecisionExecutorBOMs"), true);
               }
            }

            // add the Common DM Project as a subproject if it is missing
            NdRmaProject projectWriter = null;
            try
            {
               projectWriter = session.getRepository().openProject(projectLocation);
               boolean addSubProject = true;
               NdRmaSubProject[] subProjects = projectWriter.getSubProjects();
               // The Common DM Project is added as a subproject at most once.
               for (NdRmaSubProject subProject : subProjects)
               {
                  if ("/Common DM Project Folder/Common DM Project".equals(subProject.getLocation().toString()))
                  {
                     addSubProject = false;
                     break;
                  }
               }
               if (addSubProject)
               {
                  if (session.getRepository().isVersionControlled())
                  {
                     NdRmaSessionSupport.handleImplicitCheckOut(projectWriter);
                  }
                  try
                  {
                     projectWriter.addSubProject(NdLocationFactory.createLocation("/Common DM Project Folder/Common DM Project"));
                  }
                  finally
                  {
                     if (session.getRepository().isVersionControlled())
                     {
                        NdRmaSessionSupport.handleImplicitCheckIn(projectWriter,
                              NdStrings.getString("CopyDecisionExecutorBOMs"));
                     }
                  }
               }
            }
            finally
            {
               NdRmaServiceSupport.projectDispose(projectWriter);
            }
         }
      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
      catch (NdRepositoryException e)
      {
         throw new NdRMAException(e);
      }
   }

   /**
    * This method will generate List<NdProjectStatusV1> for all the projects selected and give it back to the caller for
    * viewing the status of all projects as it gets deployed.
    */
   public static List<NdProjectStatusV1> generateTaskIds(NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo)
   {
      List<NdProjectStatusV1> taskIdsList = new ArrayList<NdProjectStatusV1>();

      for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 deploymentProjectInfo : projectsInfo)
      {
         // only worry about the selected projects
         if (!deploymentProjectInfo.isDeploymentEnabled())
            continue;

         // One unnamed tracker is made per enabled project; deployProjects later gives them names
         // in the same order.
         NdProjectStatusV1 currentStatus = createProjectStatusTracker(null, null);
         taskIdsList.add(currentStatus);
      }

      return taskIdsList;
   }

   /**
    * Get the first NdProjectStatusV1 of the given list that is still tracked.
    */
   public static NdProjectStatusV1 getProjectStatusFromStatusList(List<NdProjectStatusV1> statusList)
   {
      NdProjectStatusV1 currentStatus = null;
      if (statusList.size() > 0)
      {
         for (NdProjectStatusV1 inputStatus : statusList)
         {
            currentStatus = getProjectStatus(inputStatus.getOperationId());
            if (currentStatus != null)
               break;
         }
      }
      return currentStatus;
   }

   /**
    * Set error message for each record in project status list.
    */
   public static void addErrorToProjectStatus(List<NdProjectStatusV1> statusList,
                                              NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo,
                                              String errorMessage)
   {
      List<NdProjectStatusV1> currentStatusList = new ArrayList<NdProjectStatusV1>();
      NdProjectStatusV1 currentStatus = null;
      currentStatusList.addAll(statusList);

      for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 deploymentProjectInfo : projectsInfo)
      {
         // only worry about the selected projects
         if (!deploymentProjectInfo.isDeploymentEnabled())
            continue;

         currentStatus = getProjectStatusFromStatusList(currentStatusList);
         if (currentStatus != null)
         {
            currentStatus.setEndTS(new Date(System.currentTimeMillis()));
            currentStatus.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
            currentStatus.setMessage(NdStrings.formatTwo("ImportingProjectsHasError",
                  deploymentProjectInfo.getName(), errorMessage));
            backgroundStatusListener.addRmaRestAPIAsyncBackgroundStatus(currentStatus);
            // Each used status is removed so that statuses pair with projects by position.
            currentStatusList.remove(currentStatus);
         }
      }
   }

   /**
    * Filters out the excluded repository attributes and replaces the display name and name attributes by a display
    * name attribute with the given name.
    * 
    * @param projectName
    *           The display name to be set
    * @param repositoryAttrs
    *           The repository attributes to be filtered.
    * @return The filtered list of attributes.
    */
   static NdRepositoryEntryAttribute[] filterRepositoryAttributes(String projectName,
                                                                       NdRepositoryEntryAttribute[] repositoryAttrs)
   {
      ArrayList<NdRepositoryEntryAttribute> attrList = new ArrayList<NdRepositoryEntryAttribute>();

      for (int i = 0; i < repositoryAttrs.length; i++)
      {
         NdRepositoryEntryAttribute attr = repositoryAttrs[i];
         // An attribute is kept unless its id is in the excluded list. A name or display name
         // attribute is replaced by a display name attribute holding the given name.
         boolean attrFound = true;
         for (int count = 0; count < excludedAttributeIds.length; count++)
         {
            if (attr.getAttbId().equals(excludedAttributeIds[count]))
            {
               attrFound = false;
               break;
            }
            if (attr.getAttbId().equals("innovatorDisplayName") || attr.getAttbId().equals("innovatorName"))
               attr = new NdRepositoryEntryAttribute("innovatorDisplayName", projectName);
         }
         if (attrFound)
            attrList.add(attr);
      }

      return attrList.toArray(new NdRepositoryEntryAttribute[attrList.size()]);
   }

   /**
    * Gets deployment info needed for project(s).
    * 
    * @param projectId
    *           ID of the DM project for which the deployment info is needed. If null then the projects of the
    *           component descriptors are used.
    * @param bearerHeader
    *           The HTTP header "Authorization: Bearer [...]"
    * @return Deployment information for the specified projects.
    * @throws NdRMAException
    * @throws IOException
    */
   public static NdDecisionModelerDeploymentInfoV1 getProjectsDeploymentInfo(String projectId,
                                                                             String bearerHeader)
         throws NdRMAException, IOException
   {
      logger.info("In project deployment endpoint.");
      NdDecisionModelerDeploymentInfoV1 deployInfo = new NdDecisionModelerDeploymentInfoV1();
      List<NdProjectsDeploymentLinksInfoV1> deployLinksInfo = new ArrayList<NdProjectsDeploymentLinksInfoV1>();

      try
      {
         ObjectMapper mapper = NdDMPUtil.getObjectMapper();
         String componentId = NdDMPUtil.getComponentId();
         String solutionId = NdDMPUtil.getSolutionId();
         String path = NdDMPUtil.formatRestPath("rest/dmp/runtime/components/%s/instances",
               new Object[] { componentId });

         NdRestAPIRequest restRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET,
               path, bearerHeader,
               new TypeReference<DMPResponseWrapper<List<Map<String, Object>>>>() {
               });

         String jsonString = NdDMPAPIRequestHelper.executeDMPAPIRequest(restRequest).getRepsonseText();

         ComponentInstance[] componentInstanceArray = mapper.readValue(jsonString, ComponentInstance[].class);

         // This is used for tracking version for each environment Id
         Hashtable<String, String> envIdComponentVersionMap = new Hashtable<String, String>();
         for (ComponentInstance componentInstance : componentInstanceArray)
         {
            path = NdDMPUtil.formatRestPath("rest/dmp/runtime/components/%s/instances/%s/component.json",
                  new Object[] { componentId, componentInstance.getId() });
            restRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, path,
                  bearerHeader);

            jsonString = NdDMPAPIRequestHelper.executeDMPAPIRequest(restRequest).getRepsonseText();
            ComponentDescriptor descriptor = mapper.readValue(jsonString, ComponentDescriptor.class);
            List<String> projectIdsInComponent = null;

            envIdComponentVersionMap.put(componentInstance.getEnv(), descriptor.getVersion());

            if (projectId != null)
            {
               projectIdsInComponent = new ArrayList<String>();
               projectIdsInComponent.add(projectId);
            }
            else
            {
               projectIdsInComponent = NdDMPComponentJsonHelper.getProjectIdsFromEndpointDescriptors(descriptor);
            }

            NdProjectsDeploymentLinksInfoV1 depLinksInfo = NdDeployServiceHelper.createProjectDeploymentLinksInfo(
                  projectIdsInComponent,
                  descriptor,
                  componentInstance);

            // Links without an environment are dropped.
            if (depLinksInfo != null)
            {
               if (depLinksInfo.getEnvironment() != null)
               {
                  deployLinksInfo.add(depLinksInfo);
               }
            }
         }

         setClientIdSecret(mapper, solutionId, deployInfo, bearerHeader);
         deployInfo.setDmComponentVersion(envIdComponentVersionMap);
         deployInfo.setAuthenticationTokenType("Bearer");

         // If there are no links, the links field is left unset rather than set to an empty list.
         if (deployLinksInfo.size() > 0)
         {
            deployInfo.setDeploymentLinksInfo(deployLinksInfo);
         }
      }
      catch (Exception e)
      {
         throw new NdRMAException(e);
      }

      return deployInfo;
   }

   /**
    * Fetches the secret key of a solution.
    */
   public static String _getSecretKey(ObjectMapper mapper, String environmentId)
         throws NdRMAException
   {
      String secretKey = null;
      try
      {
         String solnSecretUrl = NdDMPUtil.formatRestPath("rest/dmp/runtime/solutions/%s",
               new Object[] { environmentId });
         NdRestAPIRequest restRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET, solnSecretUrl);

         secretKey = mapper.readTree(NdDMPAPIRequestHelper.executeDMPAPIRequest(restRequest).getRepsonseText())
               .get("secret").asText();
      }
      catch (Exception e)
      {
         throw new NdRMAException(e);
      }
      return secretKey;
   }

   /**
    * Gets Client ID & Secret mapping to the Environment IDs.
    */
   public static void setClientIdSecret(ObjectMapper mapper,
                                        String environmentId,
                                        NdDecisionModelerDeploymentInfoV1 deployInfo,
                                        String bearerHeader)
         throws NdRMAException
   {
      Hashtable<String, String> clientIDMap = new Hashtable<String, String>();
      Hashtable<String, String> clientSecretMap = new Hashtable<String, String>();
      try
      {
         String path = NdDMPUtil.formatRestPath("rest/dmp/runtime/solutions/%s/clients",
               new Object[] { environmentId });

         NdRestAPIRequest restRequest = new NdRestAPIRequest(NdRestAPIRequest.RequestType.GET,
               path, bearerHeader);

         String jsonString = NdDMPAPIRequestHelper.executeDMPAPIRequest(restRequest).getRepsonseText();
         SolutionUserList solnUserList = mapper.readValue(jsonString, SolutionUserList.class);
         List<SolutionUser> solnUserListArray = solnUserList.getSolutionUsers();

         for (SolutionUser solutionUser : solnUserListArray)
         {
            // Only the first role assignment and its first environment are used. A null
            // environment list marks the global entry.
            List<String> envIds = ((SolutionUserRoleAssignment) solutionUser.getRoleAssignments().get(0)).getEnvIds();
            // Global Environment
            if (envIds == null)
            {
               clientIDMap.put(globalEnvKey, solutionUser.getUserName());
               clientSecretMap.put(globalEnvKey, solutionUser.getSecret());
            }
            else
            {
               clientIDMap.put(envIds.get(0), solutionUser.getUserName());
               clientSecretMap.put(envIds.get(0), solutionUser.getSecret());
            }
         }
      }
      catch (Exception e)
      {

         // If the clients cannot be read, the solution id and its secret are used as the global
         // credentials. Any other error is rethrown.
         if (e instanceof DMPWebClientRequestException)
         {
            // the clients could not be read, so the solution id and its secret are used
            clientIDMap.put(globalEnvKey, environmentId);
            clientSecretMap.put(globalEnvKey, _getSecretKey(mapper, environmentId));
         }
         else
         {
            throw new NdRMAException(e);
         }
      }
      finally
      {
         // Set the map for client ID
         deployInfo.setClientId(clientIDMap);
         // Set the map for secret key
         deployInfo.setSecret(clientSecretMap);
      }

   }
   
   /**
    * Gets information on projects in this DM component that can be used for deployment.
    * @param session
    * @param withLifecycle - if true, the deployment enabled projects plus the removed and deleted projects are
    *           returned, otherwise all tracked projects
    * @param lifecycleState - flag to signify the component lifecycle state should be calculated and included
    * @return
    * @throws NdRMAException
    * @throws IOException
    */
   public static NdDMComponentProjectsInfoV1 getDMComponentProjectsInfo(NdRmaSession session,
                                                                         boolean withLifecycle,
                                                                         boolean lifecycleState)
      throws NdRMAException, IOException
   {
      List<NdDecisionModelerProjectInfoV1> projectInfos;
      
      if (withLifecycle)
      {
         // get all of the deployment enabled projects
         projectInfos = getProjectInfoTracker(session.getRepository()).getDeploymentEnabledProjectsInfo();
         
         // get the lifecycle info for the projects in this DMP
         NdDecisionModelerProjectsLifecycleStatusV1 lifecycleStatus = NdRmaProjectLCMEndpointsHelper.getProjectsLifeCycleStatusInfo(session, null); 
         List<NdDMProjectLifecycleInfoV1> lifecyclesInfo = lifecycleStatus.getProjectLifecycleInfos();
         
         if (lifecyclesInfo != null)
         {
            for (NdDMProjectLifecycleInfoV1 lcInfo: lifecyclesInfo)
            {  
               // Removed and deleted projects are no longer in the tracker, so placeholder infos
               // are built from lifecycle data with deployment disabled.
               if ("Removed".equals(lcInfo.getProjectStatus()) || "Deleted".equals(lcInfo.getProjectStatus()))
               {
                  // the project is not in this DM component, so its info is built from the lifecycle info
                  NdDecisionModelerProjectInfoV1 deletedProjectInfo = new NdDecisionModelerProjectInfoV1();
                  deletedProjectInfo.setId(lcInfo.getId());
                  deletedProjectInfo.setName(lcInfo.getName());
                  deletedProjectInfo.setDescription("");
                  deletedProjectInfo.setProjectPath(null);
                  deletedProjectInfo.setSubProjectPaths(new ArrayList<String>());
                  deletedProjectInfo.setDeploymentEnabled(false);
                  deletedProjectInfo.setProjectDeploymentInfo(null);
                  
                  // versioning info of deleted project
                  NdProjectVersioningInfoV1 projectVersioningInfo = new NdProjectVersioningInfoV1();
                  projectVersioningInfo.setCreatedBy("dmpadmin");
                  projectVersioningInfo.setLastModified(lcInfo.getLastModifiedTime());
                  deletedProjectInfo.setProjectVersioningInfo(projectVersioningInfo);
                  
                  deletedProjectInfo.setLifeCycleStatus(lcInfo.getProjectLifeCycleStatus());
                  deletedProjectInfo.setProjectStatus(lcInfo.getProjectStatus());
                  
                  // add this to our projectInfos list
                  projectInfos.add(deletedProjectInfo);
               }
            }
         }
      }
      else
      {
         // just return what is in our tracker
         projectInfos = getProjectInfoTracker(session.getRepository()).getProjectsInfo();
      }

      NdDMComponentProjectsInfoV1 components = new NdDMComponentProjectsInfoV1();
      components.setDecisionModelerProjectInfos(projectInfos);
     
      // provide the component DM lifecycle state info if wanted.
      if (lifecycleState)
      {
         NdDMComponentLifecycleStateV1 componentLifecycleState = new NdDMComponentLifecycleStateV1();

         // Submit to Staging is enabled when there are projects or the staging folder is not empty
         if (projectInfos.size() > 0)
         {
            componentLifecycleState.setEnableSubmitToStaging(true);
         }
         else
         {
            File projectsFolder = NdDMPUtil.getStagingDir();
            if (projectsFolder.exists() && projectsFolder.list().length > 0)
            {
               componentLifecycleState.setEnableSubmitToStaging(true);
            }
         }
         // Check if there are any projects in Submitted state
         NdDecisionModelerProjectsLifecycleStatusV1 submittedProjectsInfo = NdRmaProjectLCMEndpointsHelper.getProjectsLifeCycleStatusInfo(session, "SUBMITTED");
         if (submittedProjectsInfo.getProjectLifecycleInfos() != null &&  submittedProjectsInfo.getProjectLifecycleInfos().size() > 0)
         {
            componentLifecycleState.setEnableChangeStatus(true);
         }
         
         // Check if there are any projects in Approved state
         NdDecisionModelerProjectsLifecycleStatusV1 approvedProjectsInfo = NdRmaProjectLCMEndpointsHelper.getProjectsLifeCycleStatusInfo(session, "APPROVED");
         if (approvedProjectsInfo.getProjectLifecycleInfos() != null && approvedProjectsInfo.getProjectLifecycleInfos().size() > 0)
         {
            componentLifecycleState.setEnableDeployToProduction(true);
         }
    
         components.setComponentLifecycleState(componentLifecycleState);
      }
      return components;
   }
   
   public static NdDecisionModelerLCMProjectInfoV1 getDecisionModelerLCMProjectInfo(NdRmaSession session,
                                                                                     String projectId,
                                                                                     boolean includeLifecycle)
         throws NdRMAException, IOException
   {
      NdDecisionModelerProjectInfoV1 projectInfo = getProjectInfoTracker(session.getRepository()).lookupProjectById(projectId);

      // An unknown id gives null rather than an error.
      if (projectInfo == null)
         return null;

      NdDecisionModelerLCMProjectInfoV1 decisionModelerLCMProjectInfo = new NdDecisionModelerLCMProjectInfoV1();
      decisionModelerLCMProjectInfo.setDecisionModelerProjectInfo(projectInfo);

      if (includeLifecycle)
      {
         NdDMProjectLCMInfo lcmInfo = new NdDMProjectLCMInfo();

         // Get the DM project lifecycle status
         NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
         if (dao != null)
         {
            NdDecisionModelerProjectLCMStatus result = dao.findProjectLCMStatusById(projectId);

            if (result != null)
            {
               lcmInfo.setSubmissionTime(result.getSubmittedTime());
               lcmInfo.setSubmissionUser(result.getSubmittedUser());
               lcmInfo.setChangeStatusTime(result.getApproval_deniedTime());
               lcmInfo.setChangeStatusUser(result.getApproval_deniedUser());
               lcmInfo.setDeployToProductionTime(result.getDeployedTime());
               lcmInfo.setDeployToProductionUser(result.getDeployedUser());
            }
         }

         decisionModelerLCMProjectInfo.setProjectLifecycleInfo(lcmInfo);
      }

      return decisionModelerLCMProjectInfo;
   }

   /**
    * Checks if any existing rule service entry point names are the same as those of the new project. If so, a number
    * is appended to the end of the entry points of the new project: "Example <Entry point> 1", incremented if needed
    * - "Example <Entry point> 2", "Example <Entry point> 3", and so on
    * 
    * @param session
    * @param createRmaProject
    * @param projectInfo
    * @throws NdRMAException
    * @throws IOException
    */
   private static void updateEntryPointNames(NdRmaSession session, 
                                             NdRmaProject createRmaProject,
                                             NdDecisionModelerProjectInfoV1 projectInfo)
         throws NdRMAException, IOException
   {
      // existing entry point names
      HashSet<String> entryPointNames = new HashSet<String>();
      List<NdDecisionModelerProjectInfoV1> definedProjects = getDMComponentProjectsInfo(session,
            false, false).getDecisionModelerProjectInfos();
      NdProjectDeploymentInfoV1 projectDeployInfo;
      if (definedProjects.size() > 0)
      {
         for (NdDecisionModelerProjectInfoV1 dmProjInfo : definedProjects)
         {
            projectDeployInfo = dmProjInfo.getProjectDeploymentInfo();
            if (projectDeployInfo != null && projectDeployInfo.getRsdEntryPoints() != null &&
                  projectDeployInfo.getRsdEntryPoints().size() > 0)
            {
               // add the entry point names
               for (String entryPointName : projectDeployInfo.getRsdEntryPoints())
               {
                  entryPointNames.add(entryPointName);
               }
            }
         }
      }

      // list of entry point names for this DM project
      projectDeployInfo = projectInfo.getProjectDeploymentInfo();
      List<String> entryPoints = projectDeployInfo.getRsdEntryPoints();

      // List to hold all original Entry Points names
      List<String> origEntryPoints = new ArrayList<String>();

      // append an increasing number to each entry point name until it is not in the entryPointNames hashset
      for (int indx = 0; indx < entryPoints.size(); indx++)
      {
         int entryPointNum = 1;
         String updatedEntryPointName = entryPoints.get(indx);
         
         // Put entry point name in the array list
         origEntryPoints.add(indx, updatedEntryPointName);
         
         // Each candidate name is the original name plus a counter, not the previous candidate
         // plus a counter. For example, if "Eval" and "Eval1" are both taken, the names tried are
         // "Eval", then "Eval1", then "Eval2".
         while (entryPointNames.contains(updatedEntryPointName))
         {
            updatedEntryPointName = entryPoints.get(indx) + entryPointNum;
            entryPointNum++;
         }
         // Update entry point name
         entryPoints.set(indx, updatedEntryPointName);
      }

      projectInfo.getProjectDeploymentInfo().setRsdEntryPoints(entryPoints);

      // the entry point group rule and its template must use the new names
      try
      {
         NdLocation rsdLocation = NdLocationFactory.createLocation(projectDeployInfo.getRsdPath());

         // The entry point group template is expected to sit in the same folder as the rule
         // service definition.
         NdLocation entryPointTemplateLocation = rsdLocation.removeLastExternalComponent().appendExternalComponent(
               entryPointGroupTemplateName);
         NdPromProject promProject = ((NdRmaPromProjectConnection) createRmaProject).getPromProject();

         // modify the entry point group rule and its associated template
         NdPromItem entryGroupPromItem = (NdPromItem) promProject.lookupEntryByAbsoluteLocation(rsdLocation);
         String entryPointGroupRuleSrc = entryGroupPromItem.getContent();

         NdPromItem entryGroupTemplatePromItem = (NdPromItem) promProject.lookupEntryByAbsoluteLocation(entryPointTemplateLocation);
         String entryPointTemplateSrc = entryGroupTemplatePromItem.getContent();

         // check to see if we have to update the entry group rule or its template group
         boolean isEntryPointChanged = false;
         // Only names that were actually renamed change the sources. If no name was renamed,
         // nothing is saved.
         for (int indx = 0; indx < entryPoints.size(); indx++)
         {
            if (!(origEntryPoints.get(indx).equals(entryPoints.get(indx))))
            {
               entryPointGroupRuleSrc = entryPointGroupRuleSrc.replaceAll(origEntryPoints.get(indx), entryPoints.get(indx));
               entryPointTemplateSrc = entryPointTemplateSrc.replaceAll(origEntryPoints.get(indx), entryPoints.get(indx));
               isEntryPointChanged = true;
            }
         }

         if (isEntryPointChanged)
         {
            // The group rule and its template are rewritten together, so that both keep referring
            // to the same entry point names.
            entryGroupPromItem.setContent(entryPointGroupRuleSrc);
            entryGroupPromItem.save();

            entryGroupTemplatePromItem.setContent(entryPointTemplateSrc);
            entryGroupTemplatePromItem.save();
         }
      }
      catch (NdRepositoryException e)
      {
         throw new NdRMAException(e);
      }
      catch (NdRomException e)
      {
         throw new NdRMAException(e);
      }
   }
   public static void setLCMProjectIds(List<String> projectIds)
   {
      lcmProjectIds = projectIds;
   }

   /**
    * Log event for creating/importing/updating/deleting project
    * 
    * @param session
    *           RMA session for login user
    * @param oldName
    *           project's old name
    * @param newName
    *           project's new name
    * @param oldDescription
    *           project's old description
    * @param newDescription
    *           project's new description
    * @param isSuccess
    *           audit log state
    * @param operationName
    *           operation name
    */
   public static void logChanges(NdRmaSession session, String oldName, String newName, String oldDescription,
                                 String newDescription, boolean isSuccess, String operationName)
   {
      // Retrieve the audit log session bean of the RMA session if any
      NdAuditLogSession ndAuditLogSessionStartBean = (NdAuditLogSession) session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");

      // The path of the repository that we are currently connected to.
      String auditTargetLocation = session.getRepository().getRepositoryStorageLocation();

      // The session's audit bean replaces the shared static bean; without one, the last shared
      // bean is reused.
      if (ndAuditLogSessionStartBean != null)
      {
         auditLogSession = ndAuditLogSessionStartBean;
      }
      else
      {
         ndAuditLogSessionStartBean = auditLogSession;
      }
      logChanges(ndAuditLogSessionStartBean, auditTargetLocation, oldName, newName, oldDescription, newDescription, isSuccess, operationName);
   }

   /**
    * Log an event for creating/importing/updating/deleting project.
    * 
    * @param auditLogSession
    *           DM updating audit log session
    * @param auditTargetLocation
    *           the repository location
    * @param oldName
    *           project's old name
    * @param newName
    *           project's new name
    * @param oldDescription
    *           project's old description
    * @param newDescription
    *           project's new description
    * @param isSuccess
    *           audit log state
    * @param operationName
    *           operation name
    */
   public static void logChanges(NdAuditLogSession auditLogSession, String auditTargetLocation, String oldName,
                                 String newName, String oldDescription, String newDescription, boolean isSuccess,
                                 String operationName)
   {
      // audit only in Decision Modeler mode
      if (!NdDMPUtil.isDecisionModelerMode())
      {
         return;
      }

      String operatedUserId = "";
      String auditLogStatus = "";
      String auditTarget = (auditTargetLocation == null) ? "" : auditTargetLocation;
      Long eventType = new Long(0);
      Long eventSubType = new Long(0);
      String auditLogAttributeName = NdAuditLogConstants.AUDIT_ATTR_PROJECT_NAME;
      String auditLogAttributeDescription = NdAuditLogConstants.AUDIT_ATTR_PROJECT_DESCRIPTION;
      String auditLogCurrentStatus = NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE;
      // Get the DMP user id for audit log if provisioned
      if (NdDMPUtil.isDMPProvisioned())
      {
         operatedUserId = NdDMPUtil.getDMPComponent().getUserEmail();
      }

      // Set log state value
      if (isSuccess)
      {
         auditLogCurrentStatus = NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS;
      }

      // Adapt event type & category
      if (createProjectAction.equals(operationName))
      {
         eventType = NdAuditLogType.AUDIT_LOG_TYPE_PROJECT;
         eventSubType = NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CREATE_IMPORT;
         auditLogStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_CREATED;
      }
      else if (updateProjectAction.equals(operationName))
      {
         eventType = NdAuditLogType.AUDIT_LOG_TYPE_PROJECT;
         eventSubType = NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_SETTING;
         auditLogStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_UPDATED;
      }
      else if (deleteProjectAction.equals(operationName))
      {
         eventType = NdAuditLogType.AUDIT_LOG_TYPE_PROJECT;
         eventSubType = NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_DELETE;
         auditLogStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_DELETED;
      }
      else if (updateWorkspaceAction.equals(operationName))
      {
         eventType = NdAuditLogType.AUDIT_LOG_TYPE_WORKSPACE;
         eventSubType = NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_WORKSPACE_SETTING;
         auditLogAttributeName = NdAuditLogConstants.AUDIT_ATTR_WORKSPACE_NAME;
         auditLogAttributeDescription = NdAuditLogConstants.AUDIT_ATTR_WORKSPACE_DESCRIPTION;
         auditLogStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_UPDATED;
         // Workspace updates store the new name for later deployment audit entries, and use the
         // repository location recorded at import.
         auditOldName = newName;
         auditTarget = auditRepositoryLocation;
      }

      // Set log session
      if (auditLogSession != null)
      {
         auditLogSession.setAuditLogSessionUserId(operatedUserId);
         NdRmaProjectEndpointsHelper.auditLogSession = auditLogSession;
      }
      else
      {
         auditLogSession = NdRmaProjectEndpointsHelper.auditLogSession;
      }

      // Update updating session
      NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
      // The session record is written before every event.
      auditLoggerProvider.writeLog(auditLogSession);

      Set<NdAuditLogAttribute> auditLogAttributes = new HashSet<NdAuditLogAttribute>();
      NdAuditLog auditLog = new NdAuditLog(auditLogSession, eventType, eventSubType, auditTarget, oldName, new Date(),
            auditLogCurrentStatus);

      // Add both log attribute name & description.
      if (((oldName.length() != 0 || newName.length() != 0)) && !(oldName.equals(newName)))
      {
         NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
         auditLogAttribute.setAuditLogAttributeName(auditLogAttributeName);
         auditLogAttribute.setAuditLogAttributeOldValue(oldName);
         auditLogAttribute.setAuditLogAttributeCurrentValue(newName);
         auditLogAttributes.add(auditLogAttribute);
      }

      // Deletes never record a description change.
      if (!deleteProjectAction.equals(operationName) && !oldDescription.equals(newDescription))
      {
         NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
         auditLogAttribute.setAuditLogAttributeName(auditLogAttributeDescription);
         auditLogAttribute.setAuditLogAttributeOldValue(oldDescription);
         auditLogAttribute.setAuditLogAttributeCurrentValue(newDescription);
         auditLogAttributes.add(auditLogAttribute);
      }

      // An event with no changed attribute is not written at all.
      if (auditLogAttributes.size() > 0)
      {
         // Set project status log attribute
         NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
         auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
         auditLogAttribute.setAuditLogAttributeOldValue("");
         auditLogAttribute.setAuditLogAttributeCurrentValue(auditLogStatus);
         auditLogAttributes.add(auditLogAttribute);

         auditLog.setAuditLogsAttributes(auditLogAttributes);
         auditLoggerProvider.writeLog(auditLog);
      }
   }

   /**
    * Log download workspace event
    * 
    * @param workspaceName
    *           The name of the workspace
    * @param downloadType
    *           1 for a repository download, 2 for a workspace download
    * @param isSuccess
    *           Sign represents whether download action succeed or fail
    */
   public static void logDownloadWorkspaceChanges(NdRmaSession session, String workspaceName, int downloadType, boolean isSuccess)
   {
      // audit only in Decision Modeler mode
      if (!NdDMPUtil.isDecisionModelerMode())
      {
         return;
      }
      
      String operatedUserId = "";
      Long eventType = NdAuditLogType.AUDIT_LOG_TYPE_WORKSPACE; 
      Long eventSubType = NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_WORKSPACE_DOWNLOAD;
      
      String auditLogAttributeName = NdAuditLogConstants.AUDIT_ATTR_WORKSPACE_NAME;
      String auditLogAttributeDownloadType = NdAuditLogConstants.AUDIT_ATTR_DOWNLOAD_TYPE;
      String auditLogCurrentStatus = NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE;
           
      String downloadEvent = "";
      String auditTarget = (workspaceName == null) ? "" : workspaceName;
                 
      if (NdDMPUtil.isDMPProvisioned())
      {
         operatedUserId = NdDMPUtil.getDMPComponent().getUserEmail();
      }
      
      // Any download type other than 1 or 2 is logged with an empty type.
      if (downloadType == 1)
      {
         downloadEvent = NdAuditLogConstants.REPOSITORY;
      }
      else if (downloadType == 2)
      {
         downloadEvent = NdAuditLogConstants.WORKSPACE;
      }

      if (isSuccess)
      {
         auditLogCurrentStatus = NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS;
      }
      
      // Get the session bean of the RMA session
      NdAuditLogSession auditLogSession = (NdAuditLogSession) session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");

      // Set operated user Id into the session.
      auditLogSession.setAuditLogSessionUserId(operatedUserId);
      
      // Get repository location.
      String repositoryLocation = session.getRepository().getRepositoryStorageLocation();
      
      Set<NdAuditLogAttribute> auditLogAttributes = new HashSet<NdAuditLogAttribute>();
      NdAuditLog auditLog = new NdAuditLog(auditLogSession, eventType, eventSubType, repositoryLocation, auditTarget, new Date(),
            auditLogCurrentStatus);

      NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
      auditLogAttribute.setAuditLogAttributeName(auditLogAttributeName);
      auditLogAttribute.setAuditLogAttributeOldValue("");
      auditLogAttribute.setAuditLogAttributeCurrentValue(auditTarget);
      auditLogAttributes.add(auditLogAttribute);
                  
      auditLogAttribute = new NdAuditLogAttribute();
      auditLogAttribute.setAuditLogAttributeName(auditLogAttributeDownloadType);
      auditLogAttribute.setAuditLogAttributeOldValue("");
      auditLogAttribute.setAuditLogAttributeCurrentValue(downloadEvent);
      auditLogAttributes.add(auditLogAttribute);
       
      auditLog.setAuditLogsAttributes(auditLogAttributes);
      NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
      auditLoggerProvider.writeLog(auditLog);
   }
   
   /**
    * Log update deployment event
    * 
    * @param addedProjects
    *           Newly added projects for one workspace update operation
    * @param removedProjects
    *           Newly removed projects for one workspace update operation
    * @param isSuccess
    *           true if the update succeeded
    */
   public static void logUpdateDeploymentChanges(NdRmaSession session, List<NdDecisionModelerProjectInfoV1> addedProjects, List<NdDecisionModelerProjectInfoV1> removedProjects, boolean isSuccess)
   {
      // audit only in Decision Modeler mode
      if (!NdDMPUtil.isDecisionModelerMode())
      {
         return;
      }
      
      String operatedUserId = "";
      String auditLogStatus = NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE;
      
      if (isSuccess)
      {
         auditLogStatus = NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS;
      }

      // Get the DMP user id for audit log if provisioned
      if (NdDMPUtil.isDMPProvisioned())
      {
         operatedUserId = NdDMPUtil.getDMPComponent().getUserEmail();
      }
      
      NdAuditLogSession auditLogSession = (NdAuditLogSession) session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
      
      // Reset operated user Id into the session.
      if (auditLogSession != null)
      {
         auditLogSession.setAuditLogSessionUserId(operatedUserId);
         NdRmaProjectEndpointsHelper.auditLogSession = auditLogSession;
      }
      else
      {
         auditLogSession = NdRmaProjectEndpointsHelper.auditLogSession;
      }

      // Get repository location.
      String repositoryLocation = session.getRepository().getRepositoryStorageLocation();
         
      Set<NdAuditLogAttribute> auditLogAttributes = new HashSet<NdAuditLogAttribute>();
      // The attribute set is shared across the loop, so each write carries all the attributes
      // added so far.
      NdAuditLog auditLog = new NdAuditLog(auditLogSession, NdAuditLogType.AUDIT_LOG_TYPE_WORKSPACE, NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_WORKSPACE_SETTING, repositoryLocation , auditOldName, new Date(),
            auditLogStatus);

      NdAuditLogAttribute auditLogAttribute;

      for (NdDecisionModelerProjectInfoV1 addedItem : addedProjects)
      {
         String oldProjectName = "";
         String nameAttrProject = addedItem.getName();
      
         if (oldProjectName.length() != 0 || nameAttrProject.length() != 0)
         {
            // Construction project name audit object
            auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_PROJECT_NAME);
            auditLogAttribute.setAuditLogAttributeOldValue(oldProjectName);
            auditLogAttribute.setAuditLogAttributeCurrentValue(nameAttrProject);
            auditLogAttributes.add(auditLogAttribute);
            
            auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
            auditLogAttribute.setAuditLogAttributeOldValue("");
            auditLogAttribute.setAuditLogAttributeCurrentValue(NdAuditLogConstants.AUDIT_ATTR_STATUS_ADDED);
            auditLogAttributes.add(auditLogAttribute);
            
            auditLog.setAuditLogsAttributes(auditLogAttributes);
            NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
            auditLoggerProvider.writeLog(auditLog);
         }
      }
         
      for (NdDecisionModelerProjectInfoV1 removeItem : removedProjects)
      {
         String nameAttrProject = removeItem.getName();
         String newProjectName = "";
      
         if (nameAttrProject.length() != 0 || newProjectName.length() != 0)
         {
            // Construction project name audit object
            auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_PROJECT_NAME);
            auditLogAttribute.setAuditLogAttributeOldValue(nameAttrProject);
            auditLogAttribute.setAuditLogAttributeCurrentValue(newProjectName);
            auditLogAttributes.add(auditLogAttribute);
            
            auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
            auditLogAttribute.setAuditLogAttributeOldValue("");
            auditLogAttribute.setAuditLogAttributeCurrentValue(NdAuditLogConstants.AUDIT_ATTR_STATUS_REMOVED);
            auditLogAttributes.add(auditLogAttribute);
            
            auditLog.setAuditLogsAttributes(auditLogAttributes);
            NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
            auditLoggerProvider.writeLog(auditLog);
         }
      }
   }
   
   /**
    * Log component lifecycle events
    * @param session
    *           RMA session for login user
    * @param projectStagingRequestJsonArray
    *           staging requests
    * @param requestType
    *           staging status
    * @param Comments
    *           comments to be logged
    * @param isSuccess
    *           logging state
    */
   public static void logComponentLCMChanges(NdRmaSession session,
                                             NdDMProjectStagingRequestV1[] projectStagingRequestJsonArray,
                                             String requestType,
                                             String Comments,
                                             boolean isSuccess)
   {
      // audit only in Decision Modeler mode
      if (!NdDMPUtil.isDecisionModelerMode())
      {
         return;
      }

      String operatedUserId = "";
      String oldStatus = "";
      String newStatus = "";
      String projectName = "";

      String action = "";
      Long eventSubType = new Long(0);
      String logState = NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE;
      if (isSuccess)
      {
         logState = NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS;
      }

      // Get the DMP user id for audit log if provisioned
      if (NdDMPUtil.isDMPProvisioned())
      {
         operatedUserId = NdDMPUtil.getDMPComponent().getUserEmail();
      }

      // Update session object
      NdAuditLogSession ndAuditLogSessionStartBean = (NdAuditLogSession) session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
      if (ndAuditLogSessionStartBean != null)
      {
         ndAuditLogSessionStartBean.setAuditLogSessionUserId(operatedUserId);
         NdRmaProjectEndpointsHelper.auditLogSession = ndAuditLogSessionStartBean;
      }
      else
      {
         ndAuditLogSessionStartBean = NdRmaProjectEndpointsHelper.auditLogSession;
      }

      // Get the repository location.
      String auditTarget = session.getRepository().getRepositoryStorageLocation();
      Set<NdAuditLogAttribute> auditLogAttributes = new HashSet<NdAuditLogAttribute>();
      NdAuditLog auditLog = null;
      // Remove duplication entry
      LinkedHashSet<String> lcmProjectIdList = new LinkedHashSet<String>(NdRmaProjectEndpointsHelper.lcmProjectIds);

      List<String> ProjectIds = new ArrayList<String>();

      for (String element : lcmProjectIdList)
      {
         ProjectIds.add(element);
      }

      for (int i = 0; i < ProjectIds.size(); i++)
      {
         String projectId = ProjectIds.get(i);
         // Actions are read from the request array by position, and only when its length matches
         // the number of ids.
         if ("SUBMITTED".equals(requestType) &&
               ProjectIds.size() == projectStagingRequestJsonArray.length)
         {

            NdDMProjectStagingRequestV1 projectStagingRequestJson = projectStagingRequestJsonArray[i];
            action = projectStagingRequestJson.getAction();
            if (projectId == null || projectId.length() == 0)
               projectId = projectStagingRequestJson.getProjectId();
         }
         try
         {
            NdDecisionModelerProjectInfoV1 projectInfo = getProjectInfoTracker(session.getRepository()).lookupProjectById(projectId);
            projectName = projectInfo != null ? projectInfo.getName() : projectId;

            // Skip projects already logged as published
            if ("PUBLISHED".equals(requestType) &&
                  (NdRmaProjectEndpointsHelper.publishedProjectNames.contains(projectName)))
               continue;
         }
         catch (NdRMAException e1)
         {
            e1.printStackTrace();
         }
         catch (IOException e1)
         {
            e1.printStackTrace();
         }

         if ("SUBMITTED".equals(requestType))
         {
            // A submit starts a new publish cycle.
            NdRmaProjectEndpointsHelper.publishedProjectNames = new ArrayList<String>();
            eventSubType = NdAuditLogConstants.LOG_TYPE_PUBLISH_SUB_TYPE_SUBMIT_TO_STAGING;
            // on Add Project
            if ("ADD".equalsIgnoreCase(action))
            {
               if (isSuccess)
               {
                  // The old status is the status left by the previous lifecycle event, falling
                  // back to the normal prior state when there is none.
                  oldStatus = (lastStatusValue != null && lastStatusValue.length() != 0) ? lastStatusValue
                        : NdAuditLogConstants.AUDIT_ATTR_PROJECT_CONFIGURED;
                  newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
               }
               else
               {
                  oldStatus = "";
                  newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_CONFIGURED;
               }
            }
            // on Remove Project
            else if ("REMOVE".equalsIgnoreCase(action))
            {
               if (isSuccess)
               {
                  oldStatus = (lastStatusValue != null && lastStatusValue.length() != 0) ? lastStatusValue
                        : NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
                  newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_UNSTAGED;
               }
               else
               {
                  oldStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_CONFIGURED;
                  newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
               }
            }
         }
         else if ("APPROVED".equals(requestType))
         {
            if (isSuccess)
            {
               oldStatus = (lastStatusValue != null && lastStatusValue.length() != 0) ? lastStatusValue
                     : NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
               newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_APPROVED;
            }
            else
            {
               oldStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_CONFIGURED;
               newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
            }
            eventSubType = NdAuditLogConstants.LOG_TYPE_PUBLISH_SUB_TYPE_CHANGE_STATUS;
         }
         else if ("REJECTED".equals(requestType))
         {
            if (isSuccess)
            {
               oldStatus = (lastStatusValue != null && lastStatusValue.length() != 0) ? lastStatusValue
                     : NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
               newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_REJECTED;
            }
            else
            {
               oldStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_CONFIGURED;
               newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
            }
            eventSubType = NdAuditLogConstants.LOG_TYPE_PUBLISH_SUB_TYPE_CHANGE_STATUS;
         }
         else if ("PUBLISHED".equals(requestType))
         {
            if (isSuccess)
            {
               publishedProjectNames.add(projectName);
               oldStatus = (lastStatusValue != null && lastStatusValue.length() != 0) ? lastStatusValue
                     : NdAuditLogConstants.AUDIT_ATTR_PROJECT_APPROVED;
               newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_DEPLOYED;
            }
            else
            {
               oldStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
               newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_APPROVED;
            }
            eventSubType = NdAuditLogConstants.LOG_TYPE_PUBLISH_SUB_TYPE_DEPLOY_TO_PRODUCTION;
         }
         auditLog = new NdAuditLog(ndAuditLogSessionStartBean, NdAuditLogType.AUDIT_LOG_TYPE_PUBLISH_ID, eventSubType, auditTarget, projectName,
               new Date(), logState);
         // Construction project name audit object
         NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
         auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_PROJECT_NAME);
         auditLogAttribute.setAuditLogAttributeOldValue("");
         auditLogAttribute.setAuditLogAttributeCurrentValue(projectName);
         auditLogAttributes.add(auditLogAttribute);

         auditLog.setAuditLogsAttributes(auditLogAttributes);
         NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
         auditLoggerProvider.writeLog(auditLog);

      }
      // for workspace related event.
      if (action.length() == 0 && "SUBMITTED".equals(requestType))
      {
         oldStatus = "";
         newStatus = NdAuditLogConstants.AUDIT_ATTR_PROJECT_STAGED;
      }

      // store the value for the next lifecycle event
      lastStatusValue = newStatus;
      // Adding status update value as log attribute.
      NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
      auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
      auditLogAttribute.setAuditLogAttributeOldValue(oldStatus);
      auditLogAttribute.setAuditLogAttributeCurrentValue(newStatus);
      auditLogAttributes.add(auditLogAttribute);
      // Adding comment value as log attribute value
      if (Comments != null && Comments.trim().length() != 0)
      {
         NdAuditLogAttribute auditLogAttributecomment = new NdAuditLogAttribute();
         auditLogAttributecomment.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_COMMENTS);
         auditLogAttributecomment.setAuditLogAttributeOldValue("");
         auditLogAttributecomment.setAuditLogAttributeCurrentValue(Comments);
         auditLogAttributes.add(auditLogAttributecomment);
      }
      // When there were no ids, no event exists, so the final status entry is not written.
      if (auditLog != null)
      {
         auditLog.setAuditLogsAttributes(auditLogAttributes);
         NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
         auditLoggerProvider.writeLog(auditLog);
      }
   }

   /**
    * Method to add nodes to NodeMap during Entry point operation
    * 
    * @param nodes
    *           -list of nodes
    * @param action
    *           - action
    */
   public static void updateAddedDeletedEntryPointMap(List<NdInstanceElementNode> nodes, String action)
   {
      // Nodes are collected here until logProjectConfigureChanges writes them and resets the
      // lists.
      List<NdInstanceElementNode> nodeList = entryPointNodeMap.get(action);
      if (nodeList == null)
      {
         nodeList = new ArrayList<NdInstanceElementNode>();
      }
      nodeList.addAll(nodes);
      entryPointNodeMap.put(action, nodeList);
   }

   /**
    * Method to add entrypoint name to UpdateMap during Entry point update operation
    * 
    * @param entryPoints
    *           -list of entry point names
    * @param action
    *           - action
    */
   public static void updateUpdatedEntryPointMap(List<String> entryPoints, String action)
   {
      List<List<String>> nodeList = updatedEntryPointMap.get(action);
      if (nodeList == null)
      {
         nodeList = new ArrayList<List<String>>();
      }
      nodeList.add(entryPoints);
      updatedEntryPointMap.put(action, nodeList);
   }

   /**
    * Log project entry point rule changes and reset the recorded changes
    * 
    * @param session
    *           RMA session for login user **/
   public static void logProjectConfigureChanges(NdRmaSession session, boolean isLcm)
   {
      // audit only in Decision Modeler mode
      if (NdDMPUtil.isDecisionModelerMode() && isLcm)
      {
         String operatedUserId = "";
         String oldEntryPointName = "";
         String currentEntryPointName = "";
         // Get the DMP user id for audit log if provisioned
         if (NdDMPUtil.isDMPProvisioned())
         {
            operatedUserId = NdDMPUtil.getDMPComponent().getUserEmail();
         }

         NdAuditLogSession ndAuditLogSessionStartBean = (NdAuditLogSession) session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");

         // Reset operated user Id into the session.
         if (ndAuditLogSessionStartBean != null)
         {
            ndAuditLogSessionStartBean.setAuditLogSessionUserId(operatedUserId);
            NdRmaProjectEndpointsHelper.auditLogSession = ndAuditLogSessionStartBean;
         }
         else
         {
            ndAuditLogSessionStartBean = NdRmaProjectEndpointsHelper.auditLogSession;
         }

         // Get repository location.
         String repositoryLocation = session.getRepository().getRepositoryStorageLocation();
         Set<NdAuditLogAttribute> auditLogAttributes = new HashSet<NdAuditLogAttribute>();
         // retrieve the added nodes
         List<NdInstanceElementNode> groupNodeList = entryPointNodeMap.get(addAction);
         // Remove duplication entry
         LinkedHashSet<NdInstanceElementNode> hashSet = new LinkedHashSet<NdInstanceElementNode>(groupNodeList);
         for (Iterator<NdInstanceElementNode> iterator = hashSet.iterator(); iterator.hasNext();)
         {
            NdInstanceElementNode nodeElement = (NdInstanceElementNode) iterator.next();
            NdInstanceNodeImpl implNode = (NdInstanceNodeImpl) nodeElement;
            currentEntryPointName = implNode.getValue();
            oldEntryPointName = "";
            String auditLogNewStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_ADDED;
            // skip when current name is Empty or GenericParameterTemplate
            if (currentEntryPointName.length() == 0 || currentEntryPointName.equals("Generic Parameter Template"))
               continue;
            NdAuditLog auditLog = new NdAuditLog(ndAuditLogSessionStartBean, NdAuditLogType.AUDIT_LOG_TYPE_PROJECT,
                  NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CONFIG, repositoryLocation, currentEntryPointName,
                  new Date(), NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
            // Add entrypoint name attribute
            NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ENTRY_POINT_NAME);
            auditLogAttribute.setAuditLogAttributeOldValue(oldEntryPointName);
            auditLogAttribute.setAuditLogAttributeCurrentValue(currentEntryPointName);
            auditLogAttributes.add(auditLogAttribute);

            NdAuditLogAttribute auditLogAttribute2 = new NdAuditLogAttribute();
            auditLogAttribute2.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
            auditLogAttribute2.setAuditLogAttributeOldValue("");
            auditLogAttribute2.setAuditLogAttributeCurrentValue(auditLogNewStatus);
            auditLogAttributes.add(auditLogAttribute2);

            auditLog.setAuditLogsAttributes(auditLogAttributes);
            NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
            auditLoggerProvider.writeLog(auditLog);
         }

         // retrieve the deleted nodes
         groupNodeList = entryPointNodeMap.get(deleteAction);
         // Remove duplication entry
         hashSet = new LinkedHashSet<NdInstanceElementNode>(groupNodeList);
         for (Iterator<NdInstanceElementNode> iterator = hashSet.iterator(); iterator.hasNext();)
         {
            NdInstanceElementNode nodeElement = (NdInstanceElementNode) iterator.next();
            NdInstanceNodeImpl implNode = (NdInstanceNodeImpl) nodeElement;
            oldEntryPointName = implNode.getValue();
            currentEntryPointName = "";
            String auditLogNewStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_DELETED;
            // skip when old name is Empty or GenericParameterTemplate
            if (oldEntryPointName.length() == 0 || oldEntryPointName.equals("Generic Parameter Template"))
               continue;
            NdAuditLog auditLog = new NdAuditLog(ndAuditLogSessionStartBean, NdAuditLogType.AUDIT_LOG_TYPE_PROJECT,
                  NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CONFIG, repositoryLocation, oldEntryPointName,
                  new Date(), NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
            // Construction entrypoint name audit object
            NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ENTRY_POINT_NAME);
            auditLogAttribute.setAuditLogAttributeOldValue(oldEntryPointName);
            auditLogAttribute.setAuditLogAttributeCurrentValue(currentEntryPointName);
            auditLogAttributes.add(auditLogAttribute);

            NdAuditLogAttribute auditLogAttribute2 = new NdAuditLogAttribute();
            auditLogAttribute2.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
            auditLogAttribute2.setAuditLogAttributeOldValue("");
            auditLogAttribute2.setAuditLogAttributeCurrentValue(auditLogNewStatus);
            auditLogAttributes.add(auditLogAttribute2);

            auditLog.setAuditLogsAttributes(auditLogAttributes);
            NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
            auditLoggerProvider.writeLog(auditLog);
         }

         List<List<String>> updateEntryPointNames = updatedEntryPointMap.get(updateAction);
         for (List<String> entryPoints : updateEntryPointNames)
         {
            oldEntryPointName = entryPoints.get(0);
            currentEntryPointName = entryPoints.get(1);
            String auditLogNewStatus = NdAuditLogConstants.AUDIT_ATTR_STATUS_UPDATED;
            // skip when current name is Empty or Both are GenericParameterTemplate
            if (currentEntryPointName.length() == 0 || (oldEntryPointName.equals("Generic Parameter Template") &&
                  currentEntryPointName.equals("Generic Parameter Template")))
               continue;
            NdAuditLog auditLog = new NdAuditLog(ndAuditLogSessionStartBean, NdAuditLogType.AUDIT_LOG_TYPE_PROJECT,
                  NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CONFIG, repositoryLocation, currentEntryPointName,
                  new Date(), NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
            // Construction entrypoint name audit object
            NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
            auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ENTRY_POINT_NAME);
            auditLogAttribute.setAuditLogAttributeOldValue(oldEntryPointName);
            auditLogAttribute.setAuditLogAttributeCurrentValue(currentEntryPointName);
            auditLogAttributes.add(auditLogAttribute);

            NdAuditLogAttribute auditLogAttribute2 = new NdAuditLogAttribute();
            auditLogAttribute2.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_LOG_ATTRIBUTE_STATUS);
            auditLogAttribute2.setAuditLogAttributeOldValue("");
            auditLogAttribute2.setAuditLogAttributeCurrentValue(auditLogNewStatus);
            auditLogAttributes.add(auditLogAttribute2);

            auditLog.setAuditLogsAttributes(auditLogAttributes);
            NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
            auditLoggerProvider.writeLog(auditLog);
         }
      }

      // The recorded changes are reset even when auditing is off, so they do not carry into the
      // next configure.
      entryPointNodeMap.put(addAction, new ArrayList<NdInstanceElementNode>());
      entryPointNodeMap.put(deleteAction, new ArrayList<NdInstanceElementNode>());
      updatedEntryPointMap.put(updateAction, new ArrayList<List<String>>());
   }

   /**
    * Audit import project Activity
    * 
    * @param session
    * @param resourceInfo
    * @param asyncMode
    *           - if false, a newly used audit log session is written here
    * @param ipAddress
    *           - address of the client
    */
   public static void auditImportProject(NdRmaSession session, final NdDecisionModelerProjectsResourceInfoV1 resourceInfo, boolean asyncMode, String ipAddress)
   {
      // audit only in Decision Modeler mode
      if (!NdDMPUtil.isDecisionModelerMode())
      {
         return;
      }

      String importUserId = "";
      boolean importWorkspace = false;

      // Get the DMP user id for audit log if provisioned
      if (NdDMPUtil.isDMPProvisioned())
      {
         importUserId = NdDMPUtil.getDMPComponent().getUserEmail();
      }

      // Use the audit log session bean of the RMA session if any
      NdAuditLogSession ndAuditLogSessionStartBean = (NdAuditLogSession) session.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
      if (ndAuditLogSessionStartBean != null)
      {
         auditLogSession = ndAuditLogSessionStartBean;
      }
      else
      {
         // No session bean means this is a workspace import, and the shared bean is used.
         importWorkspace = true;
         ndAuditLogSessionStartBean = auditLogSession;
      }
      // Set user id into session bean.
      ndAuditLogSessionStartBean.setAuditLogSessionUserId(importUserId);
      if (ndAuditLogSessionStartBean.getAuditLogSessionId() == null)
      {
         ndAuditLogSessionStartBean.setAuditLogSessionId(session.getSessionProperties().getNativeSessionId() + "_" + new Date().getTime());
      }
      if (ndAuditLogSessionStartBean.getAuditLogSessionStartTime() == null)
      {
         ndAuditLogSessionStartBean.setAuditLogSessionStartTime(NdLcmUtils.getCurrentDateInGMT());
      }
      if (ndAuditLogSessionStartBean.getAuditLogSessionStatus() == null)
      {
         ndAuditLogSessionStartBean.setAuditLogSessionStatus(NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
      }
      if (ndAuditLogSessionStartBean.getAuditLogSessionIpAddress() == null)
      {
         // The IPv6 loopback address is recorded as "localhost".
         ndAuditLogSessionStartBean.setAuditLogSessionIpAddress(ipAddress.equals("0:0:0:0:0:0:0:1") ? "localhost" : ipAddress);
      }
      NdIAuditLogger auditLoggerProvider = NdAuditLogFactory.getAuditLogger();
      // The session record is written here only for a synchronous workspace import.
      if (importWorkspace && !asyncMode)
      {
         auditLoggerProvider.writeLog(ndAuditLogSessionStartBean);
      }

      String repositoryLocation = session.getRepository().getRepositoryStorageLocation();
      auditRepositoryLocation = repositoryLocation == null ? "" : repositoryLocation;
      Set<NdAuditLogAttribute> logAttributes = new HashSet<NdAuditLogAttribute>();
      NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projInfos = resourceInfo.getProjectsInfo();
      for (int i = 0; i < projInfos.length; i++)
      {

         if (!projInfos[i].isDeploymentEnabled())
            continue;

         String projName = projInfos[i].getName();
         String deploymentInstancePath = projInfos[i].getProjectDeploymentInfo().getDeploymentInstancePath();
         // the import failed when there is no deployment instance
         NdAuditLog auditLog = new NdAuditLog(ndAuditLogSessionStartBean, NdAuditLogType.AUDIT_LOG_TYPE_PROJECT,
               NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_PROJECT_CREATE_IMPORT, repositoryLocation, projName, new Date(),
               (deploymentInstancePath == null) ? NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE : NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);

         // Construction import updating object
         NdAuditLogAttribute auditLogAttribute = new NdAuditLogAttribute();
         auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_PROJECT_IMPORT);
         auditLogAttribute.setAuditLogAttributeOldValue("");
         auditLogAttribute.setAuditLogAttributeCurrentValue(projName);
         logAttributes.add(auditLogAttribute);

         // Add the project path
         auditLogAttribute = new NdAuditLogAttribute();
         auditLogAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_PROJECT_PATH);
         auditLogAttribute.setAuditLogAttributeOldValue("");
         auditLogAttribute.setAuditLogAttributeCurrentValue(projInfos[i].getProjectPath());
         logAttributes.add(auditLogAttribute);

         auditLog.setAuditLogsAttributes(logAttributes);
         auditLoggerProvider.writeLog(auditLog);

      }
      // Later lifecycle events start from Configured.
      lastStatusValue = NdAuditLogConstants.AUDIT_ATTR_PROJECT_CONFIGURED;
   }
   
   /**
    * Process multi-part form related to importing projects.
    * Save resources and projects and import them.
    * @param request 
    * @param response 
    * @param servletContext
    * @param loggingContext 
    * @param pathsPart
    *            form data part holding the project paths
    * @param filePart
    *            form data file
    * @param componentName
    *            passed on to the import
    * @param deployAfterImport
    *            if true, the imported projects are deployed
    * @return Response that reports the status for each project for the upload
    */
   @SuppressWarnings("unchecked")
   public static Response processImportProjectsRequest(HttpServletRequest request,
                                                       HttpServletResponse response,
                                                       ServletContext servletContext, 
                                                       NdHttpLoggingContext loggingContext,
                                                       FormDataBodyPart pathsPart, 
                                                       FormDataBodyPart filePart,
                                                       String componentName, 
                                                       boolean deployAfterImport)
   {
      Response restResponse = null;
      Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
      NdRmaSession session = null;
      
      try
      {
          if ((filePart == null) || (pathsPart == null))
          {
             status = Response.Status.BAD_REQUEST;
             throw new NdRMAException(NdStrings.getString("RequiredParametersNotProvided"));
          }
          else
          {
             ArrayList<String> pathsArray = null;
             pathsArray = getMultipartValues(pathsPart.getParent(), "projectsPaths");
             
             // check the number of projects before the session is created
             if (pathsArray != null && pathsArray.size() > NdDaasConstants.MAXIMUM_LIMIT_OF_PROJECTS)
             {
                 status = Response.Status.BAD_REQUEST;
                 String errorMessage = NdStrings.formatOne("MaximumLimitOfProjectsReached", NdDaasConstants.MAXIMUM_LIMIT_OF_PROJECTS);
                 throw new NdDecisionModelerRequestValidationException(errorMessage);
             }
             
             ArrayList<NdLocation> locs = new ArrayList<NdLocation>();
             
             for (String path: pathsArray)
             {
                NdLocation loc = NdLocationFactory.createLocation(path);
                // Relative paths are ignored; if none are absolute, the request is rejected below.
                if (loc.isAbsolute()) 
                {
                   locs.add(loc);
                }
             }
             
             NdLocation[] locations = locs.toArray(new NdLocation[0]);
             InputStream[] inputStreams = new InputStream[1];
             Hashtable[] filesPropertiesHashtable = new Hashtable[1];
             {  // index 0
                filesPropertiesHashtable[0] = new Hashtable();
                ContentDisposition contentDisposition = filePart.getContentDisposition();
                Map<String, String> map = contentDisposition.getParameters();
                // Only the part named "uploadFile" with a non-blank file name is accepted.
                if ((map != null) && "uploadFile".equals(map.get("name")))
                {
                   String filename = contentDisposition.getFileName();
                   if ((filename != null) && (filename.trim().length() > 0))
                   {
                      inputStreams[0] = (InputStream) filePart.getEntityAs(InputStream.class);
                      String msFileName = NdIOUtil.sanitizeFileName(filename);
                      filesPropertiesHashtable[0].put("fileName", msFileName);
                      filesPropertiesHashtable[0].put("type", contentDisposition.getType());
                   }
                }
             }

             if ((locations.length == 0) || (inputStreams[0] == null) || (filesPropertiesHashtable[0].isEmpty()))
             {
                status = Response.Status.BAD_REQUEST;
                throw new NdRMAException(NdStrings.getString("RequiredParametersNotProvided"));
             }
             else
             {
                session = restSupport.getRmaSession(servletContext, request, response, true);
                
                // now we will store the resources from the multipart content
                NdRmaResourceManagerFactory resourceManagerFactory = (NdRmaResourceManagerFactory) 
                      session.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");

                if (resourceManagerFactory == null)
                {
                   resourceManagerFactory = new NdRmaResourceManagerFactory(session);
                   resourceManagerFactory.init();
                   session.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", resourceManagerFactory);
                }

                NdRmaProjectsZipResourceManager projectsZipResourceManager = 
                      (NdRmaProjectsZipResourceManager) resourceManagerFactory.getProjectsZipResourceManager();
                projectsZipResourceManager.setContext(servletContext);
                NdDecisionModelerProjectsResourceInfoV1 resourceInfo = 
                      projectsZipResourceManager.saveResources(filesPropertiesHashtable, inputStreams, locations);

                NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo = resourceInfo.getProjectsInfo();

                if (resourceInfo == null || projectsInfo.length == 0)
                {
                   status = Response.Status.BAD_REQUEST;
                   throw new NdRMAException(NdStrings.getString("InvalidFileImportData"));
                }
                else if (projectsZipResourceManager.hasDuplicateProjectIds(projectsInfo))
                {
                   String duplicateIdAndNames = projectsZipResourceManager.getDuplicateProjectGUIDResponseString(projectsInfo);

                   status = Response.Status.BAD_REQUEST;
                   throw new NdRMAException(NdStrings.formatOne("InvalidImportDueToDuplicateProjectGUIDs", duplicateIdAndNames));
                }
                else if (projectsZipResourceManager.hasCircularProjectReferences(projectsInfo))
                {
                   String projIdsImported = projectsZipResourceManager.getCircularProjectReferencesResponseString(projectsInfo);

                   status = Response.Status.BAD_REQUEST;
                   throw new NdRMAException(NdStrings.formatOne("InvalidImportDueToCircularProjectReferences", projIdsImported));
                }
                else
                {
                   NdLocation[] notFoundProjLocs = projectsZipResourceManager.getNotFoundRequestedProjectLocations(locations, projectsInfo);

                   // some requested project locations were not found
                   if (notFoundProjLocs.length > 0)
                   {
                      StringBuffer projLocProps = new StringBuffer();
                      projLocProps.append(notFoundProjLocs[0]);

                      for (int i = 1; i < notFoundProjLocs.length; ++i)
                      {
                         projLocProps.append(", ");
                         projLocProps.append(notFoundProjLocs[i].toString());
                      }

                      status = Response.Status.BAD_REQUEST; 
                      throw new NdRMAException(NdStrings.formatOne("InvalidRequestedProjectLocations", projLocProps.toString()));
                   }

                   // import the saved projects
                   restResponse = importProjects(session, null, resourceInfo, componentName, servletContext, loggingContext, deployAfterImport, false, request.getRemoteAddr());
                }
             }
          }
      }
      catch (Throwable e)
      {
         // we have an internal server error
         APIError restError = restUtil.getApiErrorObj(internalServerErrorCode, null, e.getMessage());
         restResponse = Response.status(status).type("application/vnd.com.fico.blaze.internal.v1_0+json").entity(restError).build();
      }
      finally
      {
         // The temporary session is always invalidated once one was created.
         if (session != null)
         {
            restSupport.invalidateTempSession(request);
         }
      }

      return restResponse;
   }
   
   /**
    * Import Projects from a DMP Rest Request.
    * 
    * @param session
    *           - The NdRmaSession to be used.
    * @param logSource - channel used
    * @param resourceInfo
    *           - The information for the resource Id to be used for deploying the project.
    * @param deployClientID - passed on to the upload of the projects
    * @param deployAfterImport - if true, the imported projects are deployed
    * @param isAsync - if true, the import runs in a new thread
    * @param ipAddress - address of the client
    * @return Response - the Response for the project import operation.
    */
   public static Response importProjects(final NdRmaSession session,
                                         String logSource,
                                         final NdDecisionModelerProjectsResourceInfoV1 resourceInfo,
                                         String deployClientID,
                                         ServletContext context,
                                         NdHttpLoggingContext loggingContext,
                                         boolean deployAfterImport,
                                         boolean isAsync, String ipAddress)
   {
      Response response;

      try
      {
         HashMap<String, NdProjectStatusV1> returnValue = null;
         NdUploadProjectsSupport uploadProjectSupport = new NdUploadProjectsSupport(context);
         RuleServiceDeployer deployer = new RuleServiceDeployer(loggingContext);

         // When DMP is provisioned, the permission validator must allow "importProject".
         if (NdDMPUtil.isDMPProvisioned() && !NdDMPProjectPermissionValidator.getInstance().isOperationAllowed(
               null, "importProject"))
         {
            // import operation is not allowed
            throw new NdRMAException(NdStrings.getString("UploadOperationNotAllowed"));
         }

         // Make a copy of previously deployed projects before they are undeployed
         List<NdDecisionModelerProjectInfoV1> previouslyDeployedProjects = getProjectInfoTracker(session.getRepository()).getDeployedProjectsInfo(session);

         if (resourceInfo != null && resourceInfo.getResourceId() != null)
         {
            // With BKM hosting enabled, existing deployments are kept. Otherwise they are
            // unregistered and undeployed first.
            if (!session.getSessionProperties().isBKMHostEnabled())
            {
               // Delete the ADM Registrations of previously deployed projects
               if (NdDMPUtil.isADMRegistrationEnabled())
               {
                  List<NdDecisionModelerProjectInfoV1> project2Undeployed = getProjectInfoTracker(
                        session.getRepository()).getDeployedProjectsInfo(session);
                  if (project2Undeployed.size() > 0)
                  {
                     // Only delete ADM registration for deployment enabled projects
                     List<NdDecisionModelerProjectInfoV1> deployedProjects = new ArrayList<NdDecisionModelerProjectInfoV1>();
                     for (NdDecisionModelerProjectInfoV1 projectInfo : project2Undeployed)
                     {
                        if (projectInfo.isDeploymentEnabled())
                        {
                           deployedProjects.add(projectInfo);
                        }
                     }

                     if (deployedProjects.size() > 0)
                     {
                        String componentId = NdDMPUtil.getComponentId();
                        NdDecisionModelerProjectInfoV1[] nameSpacesInfo = new NdDecisionModelerProjectInfoV1[deployedProjects.size()];
                        deployedProjects.toArray(nameSpacesInfo);
                        NdADMRegistrationEndpointsHelper.deleteADMRegistrations(componentId, nameSpacesInfo, true);
                     }
                  }
               }
               returnValue = undeployProjects(session);
               if (returnValue != null && returnValue.size() > 0)
                  cleanupProjectStatusTrackers();
            }

            List<NdProjectStatusV1> statusList = generateTaskIds(resourceInfo.getProjectsInfo());
            ProjectImportTask projectImportTask = new ProjectImportTask(session, logSource, statusList, uploadProjectSupport, deployClientID, deployer, resourceInfo, deployAfterImport, previouslyDeployedProjects, isAsync, ipAddress);
            Thread deployThread = new Thread(projectImportTask);
            // In async mode the response returns at once with ACCEPTED and the first task's
            // operation location. Sync mode runs the task on this thread.
            if (isAsync)
            {
               deployThread.start();
               Response.Status reponseStatus = Response.Status.ACCEPTED;
               // No enabled project, or any task already in error, makes the response BAD_REQUEST.
               if (statusList.size() == 0)
               {
                  reponseStatus = Response.Status.BAD_REQUEST;
               }
               else
               {
                  for (NdProjectStatusV1 status : statusList)
                  {
                     if (status.getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR))
                     {
                        reponseStatus = Response.Status.BAD_REQUEST;
                        break;
                     }
                  }
               }
               Response.ResponseBuilder responseBuilder = Response.status(reponseStatus).entity(statusList);
               if (reponseStatus.equals(Response.Status.ACCEPTED))
                  responseBuilder.header("Location", "/rest/blaze/operations/" + statusList.get(0).getOperationId());

               response = responseBuilder.build();
            }
            else // sync mode
            {
               deployThread.run();
               HashMap<String, NdProjectStatusV1> returnTracker = projectImportTask.getResultMap();
               Response.Status reponseStatus = Response.Status.OK;
               // An empty result map, which includes the case with no result at all, is reported
               // as BAD_REQUEST.
               if (returnTracker.size() == 0)
               {
                  reponseStatus = Response.Status.BAD_REQUEST;
               }
               else
               {
                  for (NdProjectStatusV1 status : returnTracker.values())
                  {
                     if (status.getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR))
                     {
                        reponseStatus = Response.Status.BAD_REQUEST;
                        break;
                     }
                  }
               }
               Response.ResponseBuilder responseBuilder = Response.status(reponseStatus).entity(returnTracker);
               response = responseBuilder.build();
            }
         }
         else
         {
            // tracker map from reconfiguring existing projects
            returnValue = configureProjects(session, resourceInfo, deployer, deployAfterImport);
            response = Response.status(Response.Status.OK).entity(returnValue).build();
         }
         // Delete the search index
         NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
         // The search index is deleted after any successful import or reconfigure.
         searchHelper.deleteSearchIndex();
      }
      catch (Throwable e)
      {
         // we have an internal server error
         Response.Status reponseStatus = Response.Status.INTERNAL_SERVER_ERROR;
         APIError restError = restUtil.getApiErrorObj(internalServerErrorCode, null, e.getMessage());
         response = Response.status(reponseStatus).type("application/vnd.com.fico.blaze.internal.v1_0+json").entity(restError).build();
      }
      
      return response;
   }

   /**
    * Runnable inner class that imports and optionally deploys projects
    */
   private static class ProjectImportTask implements Runnable
   {
      private NdRmaSession session;
      private String logSource;
      private String ipAddress;
      private boolean asyncMode;
      private List<NdProjectStatusV1> statusList;
      private NdUploadProjectsSupport uploadSupport;
      private String uploadSource;
      private RuleServiceDeployer deployer;
      private NdDecisionModelerProjectsResourceInfoV1 projectsResourceInfo;
      private boolean deployAfterImport;
      HashMap<String, NdProjectStatusV1> projectStatusMap = null;
      private List<NdDecisionModelerProjectInfoV1> previouslyDeployedProjects;
      
      private ProjectImportTask(NdRmaSession session,
                                String logSource,
                                List<NdProjectStatusV1> statusList,
                                NdUploadProjectsSupport uploadSupport,
                                String uploadSource,
                                RuleServiceDeployer deployer,
                                NdDecisionModelerProjectsResourceInfoV1 projectsResourceInfo,
                                boolean deployAfterImport,
                                List<NdDecisionModelerProjectInfoV1> previouslyDeployedProjects,
                                boolean asyncMode,
                                String ipAddress)
      {
         super();
         this.session = session;
         this.logSource = logSource;
         this.statusList = statusList;
         this.uploadSupport = uploadSupport;
         this.uploadSource = uploadSource;
         this.deployer = deployer;
         this.deployer = deployer;
         this.projectsResourceInfo = projectsResourceInfo;
         this.deployAfterImport = deployAfterImport;
         this.previouslyDeployedProjects = previouslyDeployedProjects;
         this.ipAddress = ipAddress;
         this.asyncMode = asyncMode;
      }
      
      @Override
      public void run()
      {

         try
         {
            NdRmaSessionProperties props = session.getSessionProperties();
            // Clear the locale left on this thread by an earlier import
            NdThreadLocalLocale.setLocale(null);
            if (props != null && props.getUserLocale() != null)
            {
               // set the user locale for this thread
               NdThreadLocalLocale.setLocale(props.getUserLocale());
            }

            // Import the projects
            projectStatusMap = uploadProjects(uploadSupport, session, projectsResourceInfo, uploadSource, statusList);
            if (projectStatusMap != null && projectStatusMap.size() > 0 && logSource != null)
            {
               logMultipleProjectsStatusContent(logSource, "ProjectImportedLogMessage", projectStatusMap);
            }

            if (deployAfterImport)
            {
               // map the ids of the projects to be deployed to their deployment info
               HashMap<String, NdDecisionModelerProjectMultipleDeploymentsInfoV1> projectIdClientIdVersionMap = new HashMap<String, NdDecisionModelerProjectMultipleDeploymentsInfoV1>();
               NdDecisionModelerProjectMultipleDeploymentsInfoV1[] multipleDeployProjInfo = projectsResourceInfo.getProjectsInfo();

               for (int ii = 0; ii < multipleDeployProjInfo.length; ii++)
               {
                  if (multipleDeployProjInfo[ii].isDeploymentEnabled())
                  {
                     projectIdClientIdVersionMap.put(multipleDeployProjInfo[ii].getId(), multipleDeployProjInfo[ii]);
                  }
               }

               List<NdProjectStatusV1> succeededStatusList = new ArrayList<NdProjectStatusV1>();
               List<NdDecisionModelerProjectMultipleDeploymentsInfoV1> succeededDeployProjInfoList = new ArrayList<NdDecisionModelerProjectMultipleDeploymentsInfoV1>();
               // Only tasks that did not fail are deployed. Their infos are found by project id.
               for (int ii = 0; ii < statusList.size(); ii++)
               {
                  if (!statusList.get(ii).getStatus().equals(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR))
                  {
                     NdProjectStatusV1 nonFailedTask = statusList.get(ii);
                     succeededStatusList.add(nonFailedTask);
                     succeededDeployProjInfoList.add(projectIdClientIdVersionMap.get(nonFailedTask.getProjectId()));
                  }
               }

               // deploy the successfully imported projects
               if (succeededDeployProjInfoList.size() > 0)
               {
                  NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectDeploymentInfo = new NdDecisionModelerProjectMultipleDeploymentsInfoV1[succeededDeployProjInfoList.size()];
                  succeededDeployProjInfoList.toArray(projectDeploymentInfo);
                  projectStatusMap = deployProjects(session, projectDeploymentInfo, deployer, succeededStatusList);
                  if (NdDMPUtil.isDMPProvisioned())
                  {
                     // create ADM registration
                     NdADMRegistrationEndpointsHelper.registerDMNamespaces(NdDMPUtil.getSolutionId(), 
                           NdDMPUtil.getComponentId(), projectDeploymentInfo, NdDMPUtil.getADMUrl(), true);
                  }
               }
               else
               {
                  if (projectStatusMap == null)
                  {
                     projectStatusMap = new HashMap<String, NdProjectStatusV1>();
                  }
               }

               if (projectStatusMap.size() > 0 && logSource != null)
               {
                  logMultipleProjectsStatusContent(logSource, "ProjectDeployedLogMessage", projectStatusMap);
               }
            }
            
            boolean isWorkspaceEmpty = true;

            // the workspace is checked only when the project info file exists
            if (NdDecisionModelerProjectInfoTracker.projectInfoFileExists())
            {
               isWorkspaceEmpty = getProjectInfoTracker(session.getRepository()).isEmptyWorkspace();
            }
            if (!isWorkspaceEmpty && NdDMPUtil.isDecisionModelerMode())
            {
               boolean isFile = projectsResourceInfo.isRepository();
               // Lifecycle and audit data are cleared unless a repository import brings back the
               // same project ids as before.
               if (!isFile || (isFile && !sameProjectIds(previouslyDeployedProjects, projectsResourceInfo.getProjectsInfo())))
               {
                  // Clear data from LCM
                  NdDataAccessorFactory.getLCMDao().clearLcmData(null);
                  
                  // Clear all of the audit log data
                  NdDataAccessorFactory.getAuditLogDao().clearAuditLogData(null);
               }
            }
            
            // Audit log for import project
            auditImportProject(session, projectsResourceInfo, asyncMode, ipAddress);
         }         
         catch(Exception e)
         {
            logger.severe("Exception in the import project process.", e);   
         }
      }
      
      private static boolean sameProjectIds(List<NdDecisionModelerProjectInfoV1> previouslyDeployedProjects,
                                            NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projects)
      {
         boolean result = true;
         
         // Missing input, or no earlier deployments, counts as the same ids.
         if ((previouslyDeployedProjects == null) || (projects == null) || previouslyDeployedProjects.isEmpty())
         {
            return result;
         }
         
         // The comparison ignores order but requires equal counts. For example, [A,B] against
         // [B,A] is true, and [A] against [A,B] is false.
         if (previouslyDeployedProjects.size() != projects.length)
         {
            return false;
         }
         
         HashSet<String> previousProjectIds = new HashSet<String>();
         
         for (int i = 0; i < previouslyDeployedProjects.size(); i++)
         {
            previousProjectIds.add(previouslyDeployedProjects.get(i).getId());
         }
         
         for (int i = 0; i < projects.length; i++)
         {
            if (!previousProjectIds.contains(projects[i].getId()))
            {
               return false;
            }
         }      
         
         return result;
      }
      
      private HashMap<String, NdProjectStatusV1> getResultMap()
      {
         return projectStatusMap;
      }
      
   }
   
   /**
    * Collects the entities of the body parts of the given {@link MultiPart} whose content disposition has the given
    * name parameter.
    * 
    * @param mp
    *            the multipart structure to find the given parameter
    * @param name
    *            the parameter name
    * @return The possibly empty list of values matching the given name.
    */  
   private static ArrayList<String> getMultipartValues(MultiPart mp, String name)
   {
      ArrayList<String> values = new ArrayList<String>();
      
      if (mp != null)
      {
         List<BodyPart> childParts = mp.getBodyParts();
         
         for (BodyPart bp : childParts)
         {
            ContentDisposition cd = bp.getContentDisposition();
            Map<String, String> map = cd.getParameters();
            
            if (map != null)
            {
               String childName = map.get("name");
               
               // A body part without a "name" parameter is not expected here.
               if (childName.equals(name))
               {
                  values.add(bp.getEntityAs(String.class));
               }
            }
         }
      }
      
      return values;
   }
}
