/*
 * Unpacks an uploaded rules archive into a directory, opens a repository connection over the
 * unpacked workspace and reports which projects in it carry deployment definitions, then imports
 * chosen projects and records a status for each. uploadProjectsWithLocations holds an upload mutex
 * while it extracts, checks and connects, then hands the repository to collectDeployableProjects.
 * That method builds one result per project through buildProjectDeploymentInfo, which groups the
 * project's deployment entities with groupDeploymentEntities. importUploadedProjects marks
 * statuses as in progress, uploads the archive again and finishes each status through
 * trackImportStatus, using the status tracker held by NdRmaProjectEndpointsHelper.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectInfo;
import com.quarilix.rma.NdRmaProjectInfoFactory;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRepositoryFactory;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdPromProjectProvider;
import com.quarilix.rma.PromProjectInfo;
import com.quarilix.rmaserver.resources.NdDecisionModelerProjectsResourceInfoV1;
import com.quarilix.rmaserver.server.java.dmp.api.NdUploadRulesResponse;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectMultipleDeploymentsInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectDeploymentInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectStatusV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdProjectVersioningInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.server.java.rest.NdRmaRestAPIAsyncBackgroundStatus;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPUploadRulesSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.dmp.DeploymentRulesSettings;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.system.NdSemaphore;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomSchemaElementInfo;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.admin.NdRomAdmin;
import com.quarilix.template.repository.admin.NdRomAdminSupport;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdWrappedIOException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;

/*
 * Uploads zipped rule projects and collects their deployment information.
 */
public class NdUploadProjectsSupport extends NdUploadRulesSupport
{
    
    /**
     * Keys for grouping a project's deployment entities. They are used as HashMap keys, so the
     * order in which buildProjectDeploymentInfo visits the groups is not the declaration order.
     */
    private enum _DEPLOYMENT_DEFINTITONS{

        rsd, sd, dd

    }

    /**
     * Name of the repository folder expected at the top of the extracted archive, or inside its
     * single wrapper folder.
     */
    private static final String REPOSITORY_FOLDER_NAME = "repository";
    /**
     * Name of the workspace folder beside the repository folder. It is also used to derive the
     * exported project location.
     */
    private static final String WORKSPACE_FOLDER_NAME = "workspace";
    /**
     * Location of the basic decision service project. Its path string is also written out
     * literally in collectDeployableProjects, so both must change together.
     */
    private static final NdLocation BASIC_DECISION_SERVICE_LOCATION = NdLocationFactory.createLocation("/Basic Decision Service Folder/Basic Decision Service");

    /**
     * The servlet context is kept by the superclass, and importUploadedProjects reads it back to
     * build a second upload helper.
     */
    public NdUploadProjectsSupport(ServletContext servletContext)
    {
        super(servletContext);
    }

    /**
     * Passing null locations makes collectDeployableProjects treat the upload as
     * basic-project-only. Only a project whose path matches the exported project location,
     * ignoring case, gets deployment enabled.
     */
    public NdDecisionModelerProjectMultipleDeploymentsInfoV1[] uploadProjects(NdRmaSession session, InputStream repositoryArchive, String fileName, File uploadDirectory, long contentLength) 
            throws IOException, NdRMAException
    {
        return uploadProjectsWithLocations(session, repositoryArchive, fileName, uploadDirectory, contentLength, null);
    }

    /**
     * Returns the projects found in the archive, never null; an empty array means nothing
     * deployable was found. When uploadedProjectsLocations is given, exactly those projects are
     * marked for deployment, and a listed location that is not a valid project makes the result
     * empty.
     */
    public NdDecisionModelerProjectMultipleDeploymentsInfoV1[] uploadProjectsWithLocations(NdRmaSession session, InputStream repositoryArchive, String fileName, File uploadDirectory, long contentLength,
			NdLocation[] uploadedProjectsLocations) throws IOException, NdRMAException 
	{
    	NdSemaphore semaphore = null;
    	NdDecisionModelerProjectMultipleDeploymentsInfoV1[] uploadItems;
		// The semaphore is obtained before the try, so the finally block only releases a mutex
		// that was actually acquired. It is requested with the file name.
		semaphore = acquireUploadMutex(fileName);
        try
        {
        	logInfo(NdStrings.formatWithArg("UploadResoureSize", contentLength)); 

            // When this session flag is set, the deployment monitor's delay and interval are left
            // alone during extraction, and its timeout is not reset afterwards.
            final boolean setupForTests = session.getSessionProperties().isBKMHostEnabled();
            extractUploadedZip(repositoryArchive, uploadDirectory, setupForTests);
            
            logInfo(NdStrings.getString("ValidatingUploadedProjects")); //$NON-NLS-1$
            
            // The check looks at the repository folder directly under the upload directory. A
            // failed check throws here, and the finally block still releases the mutex.
            if (!DmpUploadChecks.checkUploadContents(new File(uploadDirectory, REPOSITORY_FOLDER_NAME).getPath()).isValidUpload)
            {
                throw new NdRMAException(NdStrings.formatWithArg("ReposioryOrWorkspaceNotFoundInZipFile", fileName)); //$NON-NLS-1$
            }
            
            // An archive that unpacks into one wrapper folder is unwrapped. For example, a single
            // child named "export" holding workspace and repository makes "export" the root for
            // validation, connection and export lookup.
            File workspaceFolder = uploadDirectory;
            File[] uploadFolderChildren = uploadDirectory.listFiles();
            if (uploadFolderChildren.length == 1 && !uploadFolderChildren[0].getName().equals(WORKSPACE_FOLDER_NAME) && !uploadFolderChildren[0].getName().equals(REPOSITORY_FOLDER_NAME))
            {
                workspaceFolder = uploadFolderChildren[0];
            }
            
            // Find valid uploaded content
            NdDMPUploadRulesSupport.UploadInfo uploadValidationResult = validateUpload(workspaceFolder); 
            // The connection is built over workspaceFolder, which is either the upload directory
            // or its single wrapper folder chosen above.
            NdRomConnectionContext context = createWorkspaceConnectionContext(session, fileName, workspaceFolder, uploadValidationResult, setupForTests);
            
            // The exported project location is looked up under workspaceFolder/workspace. It may
            // be null, and collectDeployableProjects checks for that before comparing.
            NdLocation exportedProjectsLocation = NdRomAdminSupport.getExportedProjectLocation(Paths.get(workspaceFolder.toPath().toString(), WORKSPACE_FOLDER_NAME).toString(), false);
            NdRmaRepository repository = NdRmaRepositoryFactory.connectToRepository(context);
            
            // Runs while the mutex is still held, so reading the uploaded repository is serialized
            // in the same way as the extraction.
            uploadItems = collectDeployableProjects(repository, exportedProjectsLocation, uploadedProjectsLocations);     
            

        }
        finally
        {
        	semaphore.release();
        }
        // Logged only when the whole upload succeeded, after the mutex has been released.
        logInfo(NdStrings.formatWithArg("UploadingCompleted", fileName)); //$NON-NLS-1$
        return uploadItems;
    }

    /**
     * Extracts the archive into uploadDirectory and returns that same directory. Any failure is
     * logged and rethrown as LoggedException; extraction errors are first wrapped in
     * NdWrappedIOException with the extraction-failed message as their cause text.
     */
    private File extractUploadedZip(final InputStream repositoryArchive, final File uploadDirectory, final boolean setupForTests)
            throws IOException
    {
        try
        {
            // Outside test setup, the monitor's delay and interval are changed before extraction
            // starts, and the finally block resets its timeout to 0 whether extraction succeeds or
            // fails.
            if (!setupForTests)
            {
                // Adjust the deployment monitor's timing while the archive is extracted.
            	NdDMPDeploymentManagerChangeMonitor.setMonitorDelay(15000);
            	NdDMPDeploymentManagerChangeMonitor.setMonitorInterval(30000);
            }
            // The elapsed milliseconds are cast to int for the log message, so the logged value is
            // only meaningful for runs shorter than about 24 days.
            long start = System.currentTimeMillis();
            try
            {
                extractZipStream(repositoryArchive, uploadDirectory, false, true);
            }
            catch (IOException e)
            {
                throw new NdWrappedIOException(NdStrings.getString("UploadFailedToExtract"), e); //$NON-NLS-1$
            }
            catch (RuntimeException e)
            {
            	// Runtime failures inside the extractor get the same wrapping as I/O failures, so
            	// the outer catch sees one uniform cause type.
            	throw new NdWrappedIOException(NdStrings.getString("UploadFailedToExtract"), e); //$NON-NLS-1$
            }
            logInfo(NdStrings.formatWithArg("ExtractZipTime", (int) (System.currentTimeMillis() - start))); //$NON-NLS-1$
        }
        catch (Exception e) 
        {
        	logInfo(NdStrings.getString("InflatingOfProjectsZipFailed")); //$NON-NLS-1$
        	logError(e.getMessage(), e);
        	throw new NdUploadRulesSupport.LoggedException(e.getLocalizedMessage(), e);       	
        }
        finally
        {
            // Resets the monitor timeout that belongs to the adjustment made before extraction. It
            // runs after the catch above, so it also runs on the failure path.
            if (setupForTests == false)
            {
            	NdDMPDeploymentManagerChangeMonitor.setMonitorTimeout(0);
            }
        }
        return uploadDirectory;
    }

    /**
     * Builds a file repository connection on uploadedPath/workspace, using the user and class
     * loading context taken from the session. Upload types 1, 2 and 4 open that workspace
     * directly. Type 3 first creates the workspace from uploadedPath/repository when the workspace
     * folder does not exist. Any other type ends with an IOException.
     */
    private NdRomConnectionContext createWorkspaceConnectionContext(NdRmaSession session, String fileName, File uploadedPath, NdDMPUploadRulesSupport.UploadInfo uploadValidationInfo, boolean setupForTests)
            throws IOException, NdRMAException
    {
        File workspaceDirectory = new File(uploadedPath, WORKSPACE_FOLDER_NAME);
        File repositoryDirectory = new File(uploadedPath, REPOSITORY_FOLDER_NAME);

        try
        {
        	long start = System.currentTimeMillis();

            NdRomConnectionContext rmaConnectionContext = null;
            
            // The session's repository connection must be an NdWorkspaceConnection, because its
            // credentials provider is reused for the new connection. A different class fails the
            // cast and surfaces as NdRMAException through the generic catch below.
            NdWorkspaceConnection workspaceConnection = (NdWorkspaceConnection) session.getRepository().getRepositoryConnection();

            
            // The delay is set to 0 unconditionally, unlike the timeout reset in the finally
            // block, which is skipped in test setup.
            NdDMPDeploymentManagerChangeMonitor.setMonitorDelay(0);

            NdFileRepositoryConnection fileRepoConnection = new NdFileRepositoryConnection();
            
            fileRepoConnection.setRepositoryFolder(workspaceDirectory.getPath());
            fileRepoConnection.setUser(session.getRepository().getRepositoryConnection().getUser());
            fileRepoConnection.setClassLoadingContext(session.getGlobalClassLoadingContext());
            
            // Upload types 1, 2 and 4 are non-versioned workspaces, 3 is a versioned one.
            if (uploadValidationInfo.uploadType == 2 || uploadValidationInfo.uploadType == 1 || uploadValidationInfo.uploadType == 4) 
            {
            	logInfo(NdStrings.getString("ConfigureComponentWithUploadedRulesFromANonVersionedWorkspace")); //$NON-NLS-1$            	
            	rmaConnectionContext = NdRomAdminSupport.getConnectionContext(fileRepoConnection, workspaceConnection.getCredentialsProvider(), 1);
            }
            else if (uploadValidationInfo.uploadType == 3) 
            {
                logInfo(NdStrings.getString("ConfigureComponentWithUploadedRulesFromAVersionedWorkspace")); //$NON-NLS-1$

                if (!workspaceDirectory.exists())
                {
                    NdFileRepositoryConnection repositoryConnection = new NdFileRepositoryConnection();
                    repositoryConnection.setRepositoryFolder(repositoryDirectory.getPath());
                    repositoryConnection.setUser(session.getRepository().getRepositoryConnection().getUser());
                    
                    // The uploaded repository folder is wrapped in a native versioning adapter so
                    // that createWorkspace can check out from it into the workspace folder.
                    NdNativeVersioningRepositoryConnection repositoryAdapterConnection = new NdNativeVersioningRepositoryConnection();
                    repositoryAdapterConnection.setRepositoryConnection(repositoryConnection);
                    
                    // Build a workspace from the uploaded versioned repository.
                    NdRomAdmin romAdmin = NdRomFactory.newNdRomAdmin();
                    romAdmin.setRepositoryCredentialsProvider(workspaceConnection.getCredentialsProvider());
                    
                    // Fills workspaceDirectory from the versioned repository. The connection
                    // context below is opened on that folder only after this call.
                    romAdmin.createWorkspace(fileRepoConnection, repositoryAdapterConnection);    
                    
                    rmaConnectionContext = NdRomAdminSupport.getConnectionContext(fileRepoConnection, workspaceConnection.getCredentialsProvider(), 1);
                    // The root of the context must be an NdRomVersioningDirectory here; any other
                    // root type fails the cast and is reported as NdRMAException.
                    NdRomVersioningDirectory romDirectory = (NdRomVersioningDirectory)rmaConnectionContext.getRoot();
                    romDirectory.update(NdLocationFactory.createLocation("/"), true);
                }
            }
            else
            {
                // Thrown inside the try block, so the IOException catch below logs it and turns it
                // into a LoggedException.
                throw new IOException(NdStrings.getString("InvalidUploadedContent")); //$NON-NLS-1$
            }

            long duration = System.currentTimeMillis()-start;
            logInfo(NdStrings.formatWithArg("GetWorkspaceConnection", (int) duration));
            return rmaConnectionContext;
        }
        catch (IOException e)
        {
        	// An I/O failure, including an unknown upload type, is logged and rethrown as
        	// LoggedException. Because that exception is thrown from a catch clause, the sibling
        	// generic catch does not wrap it again.
        	logError(e.getMessage(), e);
            String logMessage = NdStrings.getString("StartingToRevertUploadProjects");
            logInfo(logMessage);
            String message = e.getLocalizedMessage();
            throw new NdUploadRulesSupport.LoggedException(message, e);
        }
        catch (Exception e)
        {
			// Any other failure is wrapped in NdRMAException without being logged here.
			throw new NdRMAException(e);
        }
        finally
        {
            if (setupForTests == false)
            {
                NdDMPDeploymentManagerChangeMonitor.setMonitorTimeout(0);
            }
        }
    }
    
    /**
     * Walks every project location returned by getAllNonDEProjectLocations and builds deployment
     * info for each. A project is marked for deployment when its location was requested, or, with
     * no requested locations, when its path equals the exported location, ignoring case. Projects
     * other than the basic decision service form the result. The basic decision service project is
     * added only when there are no other projects, or when all of them are under Business User
     * Projects.
     */
    private NdDecisionModelerProjectMultipleDeploymentsInfoV1[] collectDeployableProjects(NdRmaRepository repo, NdLocation exportLocation, NdLocation[] uploadedProjectsLocations)
			throws NdRMAException 
	   {
    	// Holds an empty array until the end, so the early return below and an empty result both
    	// produce a zero-length array rather than null.
    	NdDecisionModelerProjectMultipleDeploymentsInfoV1[] deployableProjectList = new NdDecisionModelerProjectMultipleDeploymentsInfoV1[0];
    	List<NdDecisionModelerProjectMultipleDeploymentsInfoV1> deployableProjects = new ArrayList<NdDecisionModelerProjectMultipleDeploymentsInfoV1>();
    	List<NdDecisionModelerProjectMultipleDeploymentsInfoV1> allDeployableProjects = new ArrayList<NdDecisionModelerProjectMultipleDeploymentsInfoV1>();
    	boolean isBasicProjectOnly = true;
    	boolean isBUSProject = false;
    	boolean isOtherProject = false;
    	// A Vector copy of the requested locations. Entries are removed as projects are visited,
    	// and contains() compares them with the project locations by equals.
    	Vector<NdLocation> uploadedProjectLocations = new Vector<NdLocation>();
    	if (uploadedProjectsLocations != null)
    	{
    		isBasicProjectOnly = false;
    		for (NdLocation location : uploadedProjectsLocations)
    		{
    			uploadedProjectLocations.addElement(location);
    		}
    	}
    	
		NdLocation[] allProjectLocs = NdRmaProjectEndpointsHelper.getAllNonDEProjectLocations(repo);
		for (NdLocation projectLoc : allProjectLocs) 
		{
			NdRmaProjectInfo projInfo = null;
			NdDecisionModelerProjectMultipleDeploymentsInfoV1 uploadProjInfoV1 = null;
			try
			{
				// The info is disposed in the finally block below for every project, including
				// skipped and failed ones.
				projInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(repo, projectLoc, true, NdDMPUtil.getProjectInfoOptions());
				if (!projInfo.isProjectLocationValid())
				{
					if (uploadedProjectLocations.contains(projectLoc))
					{
						// A requested location that is not a valid project ends the whole scan
						// with an empty array, even if earlier projects were already collected.
						return deployableProjectList;
					}
					else
						continue;
				}
				
				// The cast requires every project info from the factory to be a PromProjectInfo.
				// The result is null when the project has no deployment with an rsd path, and such
				// projects are left out.
				uploadProjInfoV1 = buildProjectDeploymentInfo(projInfo, ((PromProjectInfo) projInfo).getPromProject());
				
			} catch (Exception e)
			{
				logError("Error in uploading projects.", e);
				// A null projInfo means the factory itself failed, so the error names the location
				// as a possibly corrupted workspace entry. Later failures are rethrown unchanged,
				// which the compiler allows because the try body only throws NdRMAException as a
				// checked exception.
				if (projInfo == null)
				{
					throw new NdRMAException(NdStrings.formatWithArg("FailedToLoadAsAProjectItMaybeACorruptedWorkspaceEntry", projectLoc));
				}
				else
				{
					throw e;
				}
			}
			finally
			{
				if (projInfo != null)
					projInfo.projectDispose();    						
			}
			if (uploadProjInfoV1 != null)
			{
				// With requested locations, isBasicProjectOnly is false, so only membership in the
				// requested list counts. Without them, for example, an export location of
				// "/Rules/Loans" enables a project at "/rules/loans".
				if (uploadedProjectLocations.contains(projectLoc) || (isBasicProjectOnly && exportLocation != null && exportLocation.toString().equalsIgnoreCase(projectLoc.toString())))
				{
					uploadProjInfoV1.setDeploymentEnabled(true);
				}
				else
					uploadProjInfoV1.setDeploymentEnabled(false);
				
				// Any path containing "Business User Projects" sets isBUSProject. The fallback
				// below relies on the two flags: a result made only of such projects still gets
				// the basic decision service added.
				if (!uploadProjInfoV1.getProjectPath().equals("/Basic Decision Service Folder/Basic Decision Service"))
				{
					if (uploadProjInfoV1.getProjectPath().contains("Business User Projects"))
						isBUSProject = true;
					else
						isOtherProject = true;
					deployableProjects.add(uploadProjInfoV1);
				}						  
				
				allDeployableProjects.add(uploadProjInfoV1);
			}
			// Vector.removeElement drops only the first match, so the loop repeats until every
			// duplicate of this location is gone.
			while (uploadedProjectLocations.contains(projectLoc))
				uploadedProjectLocations.removeElement(projectLoc);				
		}  
		// For example, projects "/Business User Projects/X" and the basic service give
		// isBUSProject true and isOtherProject false, so the result is [X, basic service]. With
		// only the basic service present, the result is just [basic service].
		if (deployableProjects.size() == 0 || (!isOtherProject && isBUSProject))
		{
			for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 uploadProject : allDeployableProjects)
			{
				if (uploadProject.getProjectPath().equals("/Basic Decision Service Folder/Basic Decision Service"))
					deployableProjects.add(uploadProject);
			}
			if (deployableProjects.size() > 0)
			{
				while (uploadedProjectLocations.contains(BASIC_DECISION_SERVICE_LOCATION))
					uploadedProjectLocations.removeElement(BASIC_DECISION_SERVICE_LOCATION);
			}
		}
		// The list is copied into a presized array, keeping the order in which the projects were
		// found.
		if (deployableProjects.size() > 0)
		{
			deployableProjectList = new NdDecisionModelerProjectMultipleDeploymentsInfoV1[deployableProjects.size()];
			deployableProjects.toArray(deployableProjectList);
		}
		return deployableProjectList;
	}
	
	/**
	 * Describes a single project taken from the session. The project must implement
	 * NdPromProjectProvider, and its prom project must be an NdPromRulesProject. The result is
	 * null when no deployment with an rsd path exists.
	 */
	public NdDecisionModelerProjectMultipleDeploymentsInfoV1 describeProject(NdRmaProject rmaProjectFromSession) throws NdRMAException{
		NdRmaRepository repo = rmaProjectFromSession.getRepository();
    	NdPromProjectProvider projProvider = (NdPromProjectProvider) rmaProjectFromSession;    	
    	NdPromRulesProject promProject = (NdPromRulesProject) projProvider.getPromProject();
    	
    	NdLocation uploadProjLocation = promProject.getLocation();
    	NdRmaProjectInfo projInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(repo, uploadProjLocation, false, NdDMPUtil.getProjectInfoOptions());
    	
		return buildProjectDeploymentInfo(projInfo, promProject);
	}
	
	
	/**
	 * Returns null when the project has no directories or no deployment entity that yields an rsd
	 * path. Otherwise deployments[0] is the rsd whose path equals the selected rules path, if one
	 * matches, and otherwise the first rsd visited. Repository and ROM errors are rethrown as
	 * NdRMAException.
	 */
	private NdDecisionModelerProjectMultipleDeploymentsInfoV1 buildProjectDeploymentInfo(NdRmaProjectInfo projInfo, NdPromProject promProject) throws NdRMAException
	{
		NdDecisionModelerProjectMultipleDeploymentsInfoV1 uploadProjInfoV1 = null;
		try {
			NdProjectDeploymentInfoV1 uploadProjDeployInfoV1 = null;

	        if( promProject.getDirectories().length > 0 ) {
	        	DeploymentRulesSettings dm = new DeploymentRulesSettings(promProject);
    			HashMap<_DEPLOYMENT_DEFINTITONS, ArrayList<NdPromEntity>> deploymentEntitiesMap = groupDeploymentEntities(promProject);    				
    			int selectedIndex = -1;
    			
				ArrayList<NdProjectDeploymentInfoV1> deployments = new ArrayList<NdProjectDeploymentInfoV1>();
				
				if(deploymentEntitiesMap.size() > 0) {
					for (Map.Entry<_DEPLOYMENT_DEFINTITONS, ArrayList<NdPromEntity>>entries : deploymentEntitiesMap.entrySet()){
						
						for(NdPromEntity deploymentEntity : entries.getValue()){
								
							// Each entity gets a fresh info object. Only the rsd branch sets an
							// rsd path on it, and an rsd with no entry points sets nothing.
							uploadProjDeployInfoV1 = new NdProjectDeploymentInfoV1();
		
							if( entries.getKey().equals(_DEPLOYMENT_DEFINTITONS.rsd) ) {
								// A new environment manager is built for each rsd entity, using
								// the class loading context of the project's template provider.
								// The loader needs it to read the XML entity as a rule service
								// definition.
								NdDeploymentEnvironmentMgr deploymentEnvironment = new NdDeploymentEnvironmentMgr(promProject.getTemplateManager().getProviderContext().getClassLoadingContext(), false);
								NdRuleServiceDefinition rsd = (NdRuleServiceDefinition) new NdConfigDefinitionLoader( deploymentEnvironment ).loadConfigDefinition((NdPromXmlEntity) deploymentEntity);
								if(rsd.getEntryPoints().length > 0 ){
									String rsdPath = deploymentEntity.getItem().getLocation().toString();
									String rulesPath = dm.getSelectedRulesPath();
									// For example, rsds at /p/a and /p/b with selected rules path
									// /p/b: a is appended first, then b is inserted at index 0,
									// giving [b, a].
									if(rulesPath != null && rulesPath.equals(rsdPath) ){
										selectedIndex = 0;
									}
									else{
										selectedIndex = -1;
									}
									uploadProjDeployInfoV1.setRsdName(rsd.getName());
									uploadProjDeployInfoV1.setRsdPath(rsdPath);
									uploadProjDeployInfoV1.setRsdEntryPoints(getEntryPointIds(rsd));			                   
									
								}
							}
							if(entries.getKey().equals(_DEPLOYMENT_DEFINTITONS.dd)){
								uploadProjDeployInfoV1.setDdPath(deploymentEntity.getItem().getLocation().toString());			                   
	
							}
							if(entries.getKey().equals(_DEPLOYMENT_DEFINTITONS.sd)){
								uploadProjDeployInfoV1.setSdPath(deploymentEntity.getItem().getLocation().toString());			                   
								
							}
			                // Only infos that carry an rsd path reach the list. A matched rsd goes
			                // to the front and all others go to the back.
			                if(uploadProjDeployInfoV1.getRsdPath() != null){
			                	if(selectedIndex == 0){
				                   deployments.add(0, uploadProjDeployInfoV1);
				                }
				                else{
				           			deployments.add(uploadProjDeployInfoV1);
				                }
			                }
		
						}
					}
				}
				if(deployments.size() > 0){
					uploadProjInfoV1 = new NdDecisionModelerProjectMultipleDeploymentsInfoV1();
					// The id is read from the "guid" attribute of the project's workspace entry.
					uploadProjInfoV1.setId(NdRepositorySupport.getAttributeValue(promProject.getWorkspaceEntry(), "guid"));
					uploadProjInfoV1.setName(projInfo.getDisplayName());
					uploadProjInfoV1.setDescription(projInfo.getDescription());
					uploadProjInfoV1.setProjectPath(projInfo.getLocation().toString());
					uploadProjInfoV1.setSubProjectPaths(toPathStrings(projInfo.getSubProjectLocations()));
					// The first entry becomes the default deployment, and the full list is also
					// stored as an array.
					uploadProjInfoV1.setProjectDeploymentInfo(deployments.get(0));
					uploadProjInfoV1.setProjectDeploymentsInfo(deployments.toArray(new NdProjectDeploymentInfoV1[deployments.size()]));		                    		                    
				}
			}
	        return uploadProjInfoV1;
		} catch (NdRomException e) {
			throw new NdRMAException(e);
		} catch (NdRepositoryException e){
			throw new NdRMAException(e);		
		}
	}

	/**
	 * Converts locations to their string form, in array order. An empty array gives an empty list.
	 */
	private List<String> toPathStrings(NdLocation[] subProjectLocations)
	{
		List<String> pathStrings = new ArrayList<String>();
		for (NdLocation loc : subProjectLocations)
		{
			pathStrings.add(loc.toString());
		}
		return pathStrings;
	}

	/**
	 * Extracts the project's items and sorts their contents into the rsd, dd and sd lists by
	 * schema type and subtype. Items matching none of the pairs are ignored. A key is present in
	 * the map only when at least one item matched it.
	 */
	private static HashMap<_DEPLOYMENT_DEFINTITONS, ArrayList<NdPromEntity>> groupDeploymentEntities(
			NdPromProject promProject) throws NdRomException {
	        // Both the schema helper and the manager come from the same schema manager of the
	        // project's connection context. The helper drives the extractor, and the manager
	        // identifies each extracted item.
	        NdRomSchemaSupport ndRomSchemaSuport = new NdRomSchemaSupport(promProject.getRomConnectionContext().getSchemaManager()); 
	        NdRomSchemaManager ndRomSchemaMgr = promProject.getRomConnectionContext().getSchemaManager();
	        NdPromDefaultItemExtractor extractor = new NdPromDefaultItemExtractor(ndRomSchemaSuport);
	        NdPromItem[] packages= null;
	        NdPromItem item = null;
			
				packages = extractor.extract(promProject);
	        
				HashMap<_DEPLOYMENT_DEFINTITONS, ArrayList<NdPromEntity>> deploymentEntitiesMap = new HashMap<_DEPLOYMENT_DEFINTITONS, ArrayList<NdPromEntity>>();

				ArrayList<NdPromEntity> rsdEntities = new ArrayList<NdPromEntity>();
				ArrayList<NdPromEntity> sdEntities = new ArrayList<NdPromEntity>();
				ArrayList<NdPromEntity> ddEntities = new ArrayList<NdPromEntity>();
				
					for(int j=0; j< packages.length; j++) {
						item = packages[j];
					
						// Every extracted item must be known to the schema manager, because its
						// element info is read without a null check.
						NdRomSchemaElementInfo schemaElementInfo = ndRomSchemaMgr.lookupSchemaElement(packages[j]).getSchemaElementInfo();
						
						// Type 55 holds the deployment XML entities; the subtype tells which kind.
						if( (55 == schemaElementInfo.getType()) && (43 == schemaElementInfo.getSubType()) ){

							// Putting the same list again on each match is harmless, since the key
							// always maps to that one list object.
							rsdEntities.add((NdPromEntity)item.getItemContent());
							deploymentEntitiesMap.put(_DEPLOYMENT_DEFINTITONS.rsd, rsdEntities);
						}else if((55 == schemaElementInfo.getType()) && (44 == schemaElementInfo.getSubType()) ){

							ddEntities.add((NdPromEntity)item.getItemContent());
							deploymentEntitiesMap.put(_DEPLOYMENT_DEFINTITONS.dd, ddEntities);
						}else if((55 == schemaElementInfo.getType()) && (45 == schemaElementInfo.getSubType()) ){

							sdEntities.add((NdPromEntity)item.getItemContent());
							deploymentEntitiesMap.put(_DEPLOYMENT_DEFINTITONS.sd, sdEntities);
						}

					}
				return deploymentEntitiesMap;
		

	}

	/**
	 * Collects entry point ids in the order the definition returns them.
	 */
	private static List<String> getEntryPointIds(NdRuleServiceDefinition rsd) {
		NdDeployRulesServiceEntryPointConfig[] entryPoints = rsd.getEntryPoints();
		List<String> rsdEntryPoints = new ArrayList<String>();
		
		for(NdDeployRulesServiceEntryPointConfig entryPoint : entryPoints ){
			rsdEntryPoints.add(entryPoint.getEntryPointId());
		}
		return rsdEntryPoints;
	}

	/**
	 * Marks each deployment-enabled project as in progress using a status object from a copy of
	 * projectStatusList, then uploads the archive again through a separate upload helper. When the
	 * upload reports statistics, it finishes the statuses through trackImportStatus. The result
	 * stays null when the response or its statistics are null; on any exception it is the shared
	 * status tracker after every project is marked with the error.
	 */
	public HashMap<String, NdProjectStatusV1> importUploadedProjects(
			NdRmaSession session, NdDecisionModelerProjectsResourceInfoV1 uploadProjectsInfoV1, String fileName, String tmpFolderPrefix, InputStream repositoryArchive, File uploadDirectory, List<NdProjectStatusV1> projectStatusList) {
		NdUploadRulesSupport nurs = new NdUploadRulesSupport(getServletContext());
	   	 List<NdProjectStatusV1> importProjectStatus = new ArrayList<>();
	   	 HashMap<String, NdProjectStatusV1> projectTracker = null;
	   	 importProjectStatus.addAll(projectStatusList);
		for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 projectInfo : uploadProjectsInfoV1.getProjectsInfo()) 
		{
			if (projectInfo.isDeploymentEnabled())
			{
				// The lookup reads the local copy, so removing a status from it below does not
				// change the caller's list.
				NdProjectStatusV1 stateObjectToWorkWith = NdRmaProjectEndpointsHelper.getProjectStatusFromStatusList(importProjectStatus);
				
				if (stateObjectToWorkWith != null)
				{
					stateObjectToWorkWith.setName(projectInfo.getName());
					stateObjectToWorkWith.setProjectId(projectInfo.getId());
					
					stateObjectToWorkWith.setMessage(NdStrings.formatWithArg("ImportingProjectIsInProgress", projectInfo.getName()));
					NdRmaProjectEndpointsHelper.addProjectStatusTracker(stateObjectToWorkWith);
					// Removed from the copy so that later lookups on that copy no longer see this
					// status object.
					importProjectStatus.remove(stateObjectToWorkWith);

				}
			}
		}
		

		try 
		{
			// The archive stream is read by this call, so it must not have been consumed before.
			NdUploadRulesResponse nurr = nurs.uploadRulesWithOptions(session, repositoryArchive, tmpFolderPrefix, fileName, true);
			
			if (nurr != null && nurr.getUploadStatistics() != null)
			{
		    	NdLocation[] allNonDEProjectLocs = NdRmaProjectEndpointsHelper.getAllNonDEProjectLocations(session.getProject().getRepository());
		        // trackImportStatus receives the original list, not the pruned copy, and makes its
		        // own copy of it.
		        projectTracker = trackImportStatus(session, uploadProjectsInfoV1.getProjectsInfo(), projectStatusList, allNonDEProjectLocs );
			}
		} catch (Exception e)
		{
			logError("Error in uploading projects.", e);
			NdRmaProjectEndpointsHelper.addErrorToProjectStatus(projectStatusList, uploadProjectsInfoV1.getProjectsInfo(), e.getMessage());
			projectTracker = NdRmaProjectEndpointsHelper.getProjectStatusTracker();
		}
		return projectTracker;
	}

	/**
	 * For each uploaded project, records its last-modified date and creator (null and "" when the
	 * location is invalid) and registers it with the repository's project info tracker. Enabled
	 * projects with an rsd name are added in the default way and their status is marked complete.
	 * All others are added with false. A failing project gets an error status, and the loop goes
	 * on with the next project.
	 */
	public HashMap<String, NdProjectStatusV1> trackImportStatus(
			NdRmaSession session, NdDecisionModelerProjectMultipleDeploymentsInfoV1[] uploadProjInfos, List<NdProjectStatusV1> importProjectStatus, NdLocation[] allNonDeProjectLocations) 
	{
		Date endTS = null;
		NdProjectStatusV1 stateObjectToWorkWith = null;

		List<NdProjectStatusV1> importProjectStatus1  = new ArrayList<>();
		// Taken once before the loop, so every status finished in this call carries the same end
		// time.
		endTS = new Date(System.currentTimeMillis());
		// True for any non-null list, including an empty one. A lookup on an empty copy can then
		// leave the status null, and only the tracker update is skipped.
		boolean listHasStatuses = importProjectStatus != null;
		
	   	 if (listHasStatuses)
	   	 {
	   		importProjectStatus1.addAll(importProjectStatus);
	   	 }
		for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 projectInfo : uploadProjInfos) 
		{
			stateObjectToWorkWith = null;
			try
			{
				NdRmaProjectInfo projInfo2 = NdRmaProjectInfoFactory.getRmaProjectInfo(session.getRepository(), NdLocationFactory.createLocation(projectInfo.getProjectPath()), NdDMPUtil.getProjectInfoOptions());
				Date lastModified = null;
				String createdBy = "";
				if (projInfo2.isProjectLocationValid())
				{
					lastModified = projInfo2.getLastModifiedDate();
					createdBy = projInfo2.getCreatedBy();
				}
				NdProjectVersioningInfoV1 projectVersioningInfo = new NdProjectVersioningInfoV1();
				projectVersioningInfo.setLastModified(lastModified);
				projectVersioningInfo.setCreatedBy(createdBy);
				projectInfo.setProjectVersioningInfo(projectVersioningInfo);
				
				if (projectInfo.isDeploymentEnabled())
				{
					if (projectInfo.getProjectDeploymentInfo().getRsdName() != null)
					{
						if (listHasStatuses)
						{
							// A status is picked only for enabled projects with an rsd name.
							// Failures in other branches therefore create a fresh status in the
							// catch block.
							stateObjectToWorkWith = NdRmaProjectEndpointsHelper.getProjectStatusFromStatusList(importProjectStatus1);
						}
						// Runs before the project is added to the tracker, using every non-DE
						// project location read after the upload.
						NdRmaProjectEndpointsHelper.updateFilesNeededForCompilation(session, projectInfo, allNonDeProjectLocations);
						NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository()).addProject(projectInfo);
													
						if (stateObjectToWorkWith != null)
						{
							stateObjectToWorkWith.setEndTS(endTS);
							stateObjectToWorkWith.setPercentComplete(NdRmaProjectEndpointsHelper.IMPORT_PROCESS_COMPLETE);
							stateObjectToWorkWith.setMessage(NdStrings.formatWithArg("ImportingProjectsIsCompleted", projectInfo.getName()));
							NdRmaProjectEndpointsHelper.addProjectStatusTracker(stateObjectToWorkWith);
							if (listHasStatuses)
							{
						   		 // Removed from the local copy, so the next project's lookup no
						   		 // longer sees this status.
						   		 importProjectStatus1.remove(stateObjectToWorkWith);					   
							}
						}
					}
					else
					{
						NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository()).addProject(projectInfo, false);
					}					
				}
				else
				{
					NdRmaProjectEndpointsHelper.getProjectInfoTracker(session.getRepository()).addProject(projectInfo, false);
				}
			} catch (Exception e) 
			{
				logError("Error in uploading one of the project: " + projectInfo.getName(), e);
				// A failing project reuses the status picked for it, and a new status is created
				// only when none was picked for it.
				if (stateObjectToWorkWith == null)
				{
					stateObjectToWorkWith = new NdProjectStatusV1();
				}
				// The error message combines the project name with the exception message, and the
				// end time is the same shared timestamp used for completed projects.
				stateObjectToWorkWith.setStatus(NdRmaRestAPIAsyncBackgroundStatus.Status.ERROR);
				stateObjectToWorkWith.setEndTS(endTS);
				stateObjectToWorkWith.setMessage(NdStrings.formatWithTwoArgs("ImportingProjectsHasError", projectInfo.getName(), e.getMessage()));
				NdRmaProjectEndpointsHelper.addProjectStatusTracker(stateObjectToWorkWith);						
				if (listHasStatuses)
				{
					importProjectStatus1.remove(stateObjectToWorkWith);
				}
				if (!projectInfo.equals(uploadProjInfos[uploadProjInfos.length-1]))
				{
				}
			} 
		}
		// Returns the tracker held by NdRmaProjectEndpointsHelper, so it can also contain statuses
		// added before this call, such as the in-progress ones from importUploadedProjects.
		return NdRmaProjectEndpointsHelper.getProjectStatusTracker();
	}
}
