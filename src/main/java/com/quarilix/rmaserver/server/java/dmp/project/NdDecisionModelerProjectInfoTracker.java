/*
 * Keeps the decision modeler project list in projects_info.json under the DMP home's DMP-INF
 * directory, reloading it when the file's modification time advances and rewriting it after
 * changes. Reads go through refreshProjects, which on first use may fill the file by discovering
 * projects in the RMA repository and can raise stored last-modified times from repository
 * metadata. Id and path lookups use two hash maps rebuilt from the list when saveProjects marks
 * them stale. Mutators also forward changes to the DMP component through NdDMPComponentJsonHelper,
 * and deployment checks look for WAR files on disk, falling back to the Decision Executor project
 * when the list is empty.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdLightweightProject;
import com.quarilix.repository.base.internal.NdLightweightProjectManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.java.dmp.NdDMPComponentJsonHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploygen.builders.NdRmaServiceDeploymentBuilder;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.util.NdJsonUtil;
import com.quarilix.util.NdSystemProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class NdDecisionModelerProjectInfoTracker {

    /**
     * Static and false here; while false, discoverProjects returns at once, so first use only
     * creates the DMP-INF directory and writes no discovered projects.
     */
    private static boolean businessUserProjectsEnabled = false;
    private static final String projectsInfoFileName = "projects_info.json";
    private static final String decisionExecutorName = "Decision Executor";
    /**
     * Passed to isWarDeployed to decide whether the Decision Executor fallback of
     * getDeployedProjectsInfo is reported at all.
     */
    private static final String decisionExecutorProjectId = "6FPvfOPuKE32HeInL1wRFhGjBbS";
    /**
     * Root-level location "/Decision Executor", used to build the fallback project info when the
     * session's own project is not Decision Executor.
     */
    private static final NdLocation decisionExecutorLocation = NdLocationFactory.createLocation("/" + decisionExecutorName);
    /**
     * Set once by the first getInfoFile call and kept afterwards; refreshProjects reads it before
     * that call, so a null value means nothing has been loaded yet.
     */
    private File infoFile;
    /**
     * Replaced wholesale whenever refreshProjects reloads the file, so edits made to list entries
     * must be saved before the file changes on disk.
     */
    private List<NdDecisionModelerProjectInfoV1> projects = new ArrayList<NdDecisionModelerProjectInfoV1>();
    /**
     * Modification time of the file at its last load; starting at 0 makes the first refresh read
     * any existing file.
     */
    private long infoFileLastModified = 0;
    private final NdDMPComponentJsonHelper jsonHelper = new NdDMPComponentJsonHelper();
    /**
     * When true, addProject only saves and does not append, because discoverProjects already put
     * the repository's projects into the list.
     */
    private boolean rebuildProjectInfos = false;
    private NdRmaRepository rmaRepository;

    // Indexes for quick lookup of projects by id or location
    private final HashMap<String, NdDecisionModelerProjectInfoV1> projectsById = new HashMap<String, NdDecisionModelerProjectInfoV1>();
    private final HashMap<String, NdDecisionModelerProjectInfoV1> projectsByPath = new HashMap<String, NdDecisionModelerProjectInfoV1>();
    /**
     * Starts true so the first lookup builds the indexes; saveProjects sets it again after each
     * write.
     */
    private boolean indexesStale = true;

    /**
     * When false, refreshProjects skips the repository timestamp sync; callers clear it in a try
     * and restore it in finally so an exception cannot leave sync off.
     */
    private boolean syncEnabled = true;

    public NdRmaRepository getRmaRepository() {
        return rmaRepository;
    }

    /**
     * Must be set before the first read: the info file is located only once, so discovery cannot
     * run later if the repository was still null then.
     */
    public void setRmaRepository(NdRmaRepository rmaRepository) {
        this.rmaRepository = rmaRepository;
    }

    /**
     * Refreshes without the repository sync, then reports whether the loaded or discovered list
     * has no entries.
     */
    public boolean isEmptyWorkspace() throws NdRMAException, IOException {
        try {
            syncEnabled = false;
            refreshProjects();
        } finally {
            syncEnabled = true;
        }
        return(projects.size() == 0);
    }

    public void setRebuildProjectInfos(boolean rebuildProjectInfos) {
        this.rebuildProjectInfos = rebuildProjectInfos;
    }

    public void addProject(NdDecisionModelerProjectInfoV1 project) throws IOException, NdRMAException {
        addProject(project, true);
    }

    /**
     * Refreshes first so the new entry is appended to the latest file contents rather than a stale
     * list; updateJson false records the project without adding it to the DMP component.
     */
    public void addProject(NdDecisionModelerProjectInfoV1 project, boolean updateJson) throws IOException, NdRMAException {
        try {
            syncEnabled = false;
            refreshProjects();  // add the new project to latest list of info
        } finally {
            syncEnabled = true;
        }
        if (!rebuildProjectInfos)
            projects.add(project);
        if (updateJson)
            jsonHelper.addProject(project);

        saveProjects();
    }

    /**
     * Each project is removed from the DMP component while sync is off, so the listing step does
     * not also rewrite repository timestamps.
     */
    public void deleteAllProjects() throws IOException, NdRMAException {
        try {
            syncEnabled = false;
            // make sure the DMP projects get deleted
            for (NdDecisionModelerProjectInfoV1 project: getProjectsInfo())
                jsonHelper.deleteProject(project);
        } finally {
            syncEnabled = true;
            // Clearing and saving sit in finally, so the file is emptied even if removing a
            // project from the DMP component throws.
            projects.clear();
            saveProjects();
        }
    }

    /**
     * The lookup returns the same object held in the list, so remove finds it; an unknown id
     * changes nothing but the file is still rewritten.
     */
    public void deleteProject(String projectId) throws IOException, NdRMAException {
        try {
            syncEnabled = false;
            NdDecisionModelerProjectInfoV1 p = lookupProjectById(projectId);
            if (p != null) {
                projects.remove(p);
                jsonHelper.deleteProject(p);
            }
        } finally {
            syncEnabled = true;
            saveProjects();
        }
    }

    /**
     * Stores the flag and adds or removes the project in the DMP component to match; an unknown id
     * does nothing and saves nothing.
     */
    public void updateDeploymentEnabled(String projectId, boolean enable) throws IOException, NdRMAException {
        NdDecisionModelerProjectInfoV1 p = lookupProjectById(projectId);
        if (p != null) {
              p.setDeploymentEnabled(enable);
              if (enable)
                  jsonHelper.addProject(p);
              else
                  jsonHelper.deleteProject(p);
              saveProjects();
        }
    }

    /**
     * Copies only name and description from the request, pushes them to the DMP component, then
     * saves.
     */
    public void updateProject(String projectId, NdCreateUpdateProjectRequestV1 info) throws IOException, NdRMAException {
        NdDecisionModelerProjectInfoV1 p = lookupProjectById(projectId);
        if (p != null) {
              p.setName(info.getName());
              p.setDescription(info.getDescription());
              jsonHelper.updateProject(p);
              saveProjects();
        }
    }

    public List<NdDecisionModelerProjectInfoV1> getProjectsInfo() throws IOException, NdRMAException {
        refreshProjects();
        return(projects);
    }

    /**
     * Reads projects_info.json directly instead of the tracked list; if it is absent or empty, the
     * Decision Executor entry is returned without the WAR check that
     * getDecisionExecutorProjectsInfo applies, or an empty list when session or repository is
     * null.
     */
    public List<NdDecisionModelerProjectInfoV1> getDeployedProjectsInfoForUpgrade(NdRmaSession rmaSession) throws IOException, NdRMAException {
        List<NdDecisionModelerProjectInfoV1> projectsInfo = new ArrayList<NdDecisionModelerProjectInfoV1>();

        // read the project infos from the info file, if present
        if (projectInfoFileExists()) {
            File dmpInfDir = new File(NdDMPUtil.getDmpHome(), "DMP-INF");
            File projectInfosFile = new File(dmpInfDir, projectsInfoFileName);

            ObjectMapper objectMapper = NdJsonUtil.getObjectMapper();
            // Elements are deserialized as NdDecisionModelerProjectMultipleDeploymentsInfoV1, the
            // same element type refreshProjects uses.
            projectsInfo = objectMapper.readValue(projectInfosFile, objectMapper.getTypeFactory().constructCollectionType(List.class, NdDecisionModelerProjectMultipleDeploymentsInfoV1.class));
        }

        // get Decision Executor if there is no projects info
        if (projectsInfo.isEmpty()) {
            NdRmaRepository rmaRepository = getRmaRepository();
            if (rmaSession != null && rmaRepository != null) {
                NdRmaProject project = rmaSession.getProject();
                NdDecisionModelerProjectInfoV1 dmProjectInfo;

                if (project == null || !decisionExecutorName.equals(project.getDisplayName())) {
                    // the session is not a Decision Executor session, look it up by location
                    dmProjectInfo = NdRmaProjectEndpointsHelper.createDecisionModelerProjectInfo(rmaRepository, decisionExecutorLocation);
                } else {
                    dmProjectInfo = NdRmaProjectEndpointsHelper.createDecisionModelerProjectInfo(project);
                }
                projectsInfo.add(dmProjectInfo);
            }
        }

        return(projectsInfo);
    }

    /**
     * With tracked projects, only those whose WAR passes isWarDeployed are returned; with none,
     * the result is the Decision Executor fallback, which may itself be empty.
     */
    public List<NdDecisionModelerProjectInfoV1> getDeployedProjectsInfo(NdRmaSession rmaSession) throws IOException, NdRMAException {
        List<NdDecisionModelerProjectInfoV1> result = new ArrayList<NdDecisionModelerProjectInfoV1>();
        List<NdDecisionModelerProjectInfoV1> allProjects = getProjectsInfo();

        if (allProjects.size() == 0) {
            // no DMP projects in the workspace: return Decision Executor instead
            return(getDecisionExecutorProjectsInfo(rmaSession));
        }

        // return only the projects that have been deployed
        for (NdDecisionModelerProjectInfoV1 project: allProjects) {
            if (isWarDeployed(project.getId()))
                result.add(project);
        }

        return(result);
    }

    /**
     * Returns at most one entry, and only when a session and repository exist and the Decision
     * Executor WAR is present in both deployment directories.
     */
    private List<NdDecisionModelerProjectInfoV1> getDecisionExecutorProjectsInfo(NdRmaSession rmaSession) throws NdRMAException {
        List<NdDecisionModelerProjectInfoV1> result = new ArrayList<NdDecisionModelerProjectInfoV1>();
        NdRmaRepository rmaRepository = getRmaRepository();

        if (rmaSession != null && rmaRepository != null && isWarDeployed(decisionExecutorProjectId)) {
            NdRmaProject project = rmaSession.getProject();
            NdDecisionModelerProjectInfoV1 dmProjectInfo;

            if (project == null || !decisionExecutorName.equals(project.getDisplayName())) {
                // the session is not a Decision Executor session, look it up by location
                dmProjectInfo = NdRmaProjectEndpointsHelper.createDecisionModelerProjectInfo(rmaRepository, decisionExecutorLocation);
            } else {
                dmProjectInfo = NdRmaProjectEndpointsHelper.createDecisionModelerProjectInfo(project);
            }
            result.add(dmProjectInfo);
        }

        return(result);
    }

    /**
     * Example: with no DMP_DEPLOY_DIR or DMP_REPO_DIR property, a project counts as deployed only
     * when <dmpHome>/DMP-INF/deployments/<name>.war and <dmpHome>/webapps/<name>.war both exist,
     * where name comes from NdRmaServiceDeploymentBuilder.getDeploymentName(projectId).
     */
    public boolean isWarDeployed(String projectId) {
        boolean deployed = false;
        File dmpHomeDir = getDmpHomeDir();
        File dmpDeploymentsDir = new File(dmpHomeDir, "DMP-INF/deployments");
        File deployDir = getDeployDir();

        if (dmpDeploymentsDir.exists() && deployDir.exists()) {
            // project is deployed only if both DMP-INF/deployments WAR file and deploy dir WAR file exist
        	String warFileName = NdRmaServiceDeploymentBuilder.getDeploymentName(projectId) + ".war";
            File dmpDeploymentWar = new File(dmpDeploymentsDir, warFileName);
            File depWar = new File(deployDir, warFileName);

            deployed = depWar.exists() && dmpDeploymentWar.exists();
        }

        return(deployed);
    }

    private File getDmpHomeDir() {
        String dmpHome = NdDMPUtil.getDmpHome();
        File dmpHomeDir = new File(dmpHome);
		return(dmpHomeDir);
    }

    /**
     * Uses the DMP_DEPLOY_DIR property when set; otherwise the webapps directory under the
     * repository directory.
     */
    private File getDeployDir() {
        String deployDirPath = NdSystemProperties.getSystemProperty("DMP_DEPLOY_DIR");
        if (deployDirPath == null)
            deployDirPath = getRepoDir() + "/" + "webapps";

        File deployDir = new File(deployDirPath);
		return(deployDir);
    }

    /**
     * Uses the DMP_REPO_DIR property when set, else the DMP home directory.
     */
    private File getRepoDir() {
        File repoDir = null;
        String repoDirPath = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");

        if (repoDirPath == null)
        	repoDir = getDmpHomeDir();
        else
        	repoDir = new File(repoDirPath);

		return(repoDir);
    }


    /**
     * Filters the refreshed list on the stored deployment flag only; it does not check for WAR
     * files.
     */
    public List<NdDecisionModelerProjectInfoV1> getDeploymentEnabledProjectsInfo() throws IOException, NdRMAException {
        List<NdDecisionModelerProjectInfoV1> result = new ArrayList<NdDecisionModelerProjectInfoV1>();
        List<NdDecisionModelerProjectInfoV1> projects = getProjectsInfo();
    	
        for (NdDecisionModelerProjectInfoV1 project: projects) {
            if (project.isDeploymentEnabled())
	            result.add(project);
        }
    	
        return(result);
    }

    /**
     * Names match case-insensitively, so "Loans" and "loans" clash; passing a project's own id as
     * excludeId lets a rename keep its current name.
     */
    public boolean projectExists(String projectName, String excludeId) throws IOException, NdRMAException {
        boolean exists = false;

        try {
            syncEnabled = false;

            for (NdDecisionModelerProjectInfoV1 projectInfo : getProjectsInfo()) {
                if (excludeId != null && excludeId.equals(projectInfo.getId()))
                    continue;
                if (projectName.equalsIgnoreCase(projectInfo.getName())) {
                    exists = true;
                    break;
                }
            }
        } finally {
            syncEnabled = true;
        }

        return exists;
    }

    /**
     * Returns null for an unknown id; the index may be rebuilt first, which refreshes the list
     * from disk.
     */
    public NdDecisionModelerProjectInfoV1 lookupProjectById(String id) throws IOException, NdRMAException {
        HashMap<String, NdDecisionModelerProjectInfoV1> projectsIndex = getProjectsByIdIndex();
        return(projectsIndex.get(id));
    }

    public NdDecisionModelerProjectInfoV1 lookupProjectByLocation(String location) throws IOException, NdRMAException {
        HashMap<String, NdDecisionModelerProjectInfoV1> projectsIndex = getProjectsByPathIndex();
        return(projectsIndex.get(location));
    }

    public List<NdDecisionModelerProjectInfoV1> getProjectsInfoFromIds(List<String> projectIds) throws NdRMAException, IOException {
        List<NdDecisionModelerProjectInfoV1> projects = new ArrayList<NdDecisionModelerProjectInfoV1>();

        for (String projectId : projectIds) {
            NdDecisionModelerProjectInfoV1 info = lookupProjectById(projectId);
            if (info != null)
            	projects.add(info);
        }

        return(projects);
    }

    /**
     * A CONFIGURED project ignores APPROVED and PUBLISHED but takes any other status; for example
     * CONFIGURED plus "DRAFT" becomes DRAFT, while CONFIGURED plus "APPROVED" stays CONFIGURED.
     * Unknown ids are skipped and the file is saved once at the end.
     */
    public void updateProjectLCMStatus(List<String> projectIds, String lifeCycleStatus) throws IOException, NdRMAException {
        for (String projectId : projectIds) {
            NdDecisionModelerProjectInfoV1 info = lookupProjectById(projectId);
            if (info != null) {
                if (!info.getLifeCycleStatus().equals("CONFIGURED") ||
                    !(lifeCycleStatus.equals("APPROVED") || lifeCycleStatus.equals("PUBLISHED")))
                    info.setLifeCycleStatus(lifeCycleStatus);
            }
        }

        saveProjects();
    }

    @SuppressWarnings("unchecked")
	private HashMap getProjectsByIdIndex() throws IOException, NdRMAException {
        if (indexesStale)
            rebuildProjectIndexes();
        return(projectsById);
    }

    @SuppressWarnings("unchecked")
	private HashMap getProjectsByPathIndex() throws IOException, NdRMAException {
        if (indexesStale)
            rebuildProjectIndexes();
        return(projectsByPath);
    }

    /**
     * Fills both maps from a fresh getProjectsInfo, so a later entry with the same id or path
     * overwrites an earlier one in that map.
     */
    private void rebuildProjectIndexes() throws IOException, NdRMAException {
        projectsById.clear();
        projectsByPath.clear();

        for (NdDecisionModelerProjectInfoV1 project: getProjectsInfo()) {
            projectsById.put(project.getId(), project);
            projectsByPath.put(project.getProjectPath(), project);
        }
    }

    /**
     * Writes the whole in-memory list, creating the info file on first call if needed, and marks
     * the indexes stale so the next lookup sees the saved state.
     */
    private void saveProjects() throws IOException, NdRMAException {
        ObjectMapper objectMapper = NdJsonUtil.getObjectMapper();
        objectMapper.writerWithDefaultPrettyPrinter().writeValue(getInfoFile(false), projects);
        indexesStale = true;
    }

    @SuppressWarnings("unchecked")
	private void refreshProjects() throws IOException, NdRMAException {
        // Checked before getInfoFile, so the repository sync never runs on the call that first
        // locates or discovers the file.
        boolean syncFromRepo = (infoFile != null && infoFile.exists());

        File infoFile = getInfoFile(true);

        if (infoFile != null && infoFile.exists()) {
            // reload the file only if it changed since it was last read
	        if (infoFile.lastModified() > infoFileLastModified) {
                ObjectMapper objectMapper = NdJsonUtil.getObjectMapper();
                // Loads only when the file on disk is newer than the last load, replacing the list
                // and resetting the indexes' source.
                projects = objectMapper.readValue(infoFile, objectMapper.getTypeFactory().constructCollectionType(List.class, NdDecisionModelerProjectMultipleDeploymentsInfoV1.class));
	            infoFileLastModified = infoFile.lastModified();
	        }

	        NdRmaRepository rmaRepository = this.getRmaRepository();
	        if (syncEnabled && syncFromRepo && rmaRepository != null) {
	        	// Check that the versioning time correspond to the last-modified time
	        	// If not, update the timestamp
	        	boolean saveProjectsInfo = false;
	            // Entries without a project path or versioning info are skipped; a repository time
	            // later than the stored one replaces it, and the file is saved once after the loop
	            // if any entry changed.
	            for (NdDecisionModelerProjectInfoV1 pi: projects) {
	            	try {
	            		String projectLocation = pi.getProjectPath();
	            		if (projectLocation == null || pi.getProjectVersioningInfo() == null)
	            			continue;
	            		Date lastModified = getProjectLastModified(rmaRepository, NdLocationFactory.createLocation(projectLocation));
	            		if (lastModified != null && lastModified.compareTo(pi.getProjectVersioningInfo().getLastModified()) > 0) {
	            			pi.getProjectVersioningInfo().setLastModified(lastModified);
	            			saveProjectsInfo = true;
	            		}
	            	} catch (NdRMAException rme) {
	            		// silently ignore, so that no other action is prevented
	            	}
	            }
	            if (saveProjectsInfo)
	            	saveProjects();
	        }
        }
    }

    /**
     * Find the lastModified date of the selected project from the workspace's lightweight project manager.
     * Return null if no timestamp can be found for that repository location.
     * @param rmaRepository  The Repository Manager for the RMA repository
     * @param projectLocation  the location of the project
     * @return the Date the project was last modified, or null if no timestamp is found
     */
    private Date getProjectLastModified(NdRmaRepository rmaRepository, NdLocation projectLocation) throws NdRMAException {
    	// Timestamps of -1 (none found) or 0 yield null, which refreshProjects treats as no
    	// update.
    	Date lastModified = null;
		try {
    		long timestamp = -1;
            // The repository is cast to NdRmaRepository2 to reach its root directory's workspace
            // and lightweight project manager.
            NdInternalWorkspace w = (NdInternalWorkspace)((NdRmaRepository2) rmaRepository).getRootDirectory().getWorkspace();
    		NdLightweightProjectManager projectManager = w.getLightweightProjectManager();
            // Get the project's timestamp, from the versioning metadata when enabled
            if (NdDMPUtil.isVersioningEnabled()) {
                NdLightweightProject versionedProject = null;
                if (w.getWorkspaceVersionManager() != null)
                    versionedProject = projectManager.getVersionedProject(w.getVersioningMetadataManager(), projectLocation);
                if (versionedProject != null)
                	timestamp = versionedProject.getVersioningLastModified();
            } else {
                NdLightweightProject projectVersioningInfo = projectManager.getProject(projectLocation);
                if (projectVersioningInfo != null)
                	timestamp = projectVersioningInfo.getLastModified();
            }
            if (timestamp != -1 && timestamp != 0)
            	lastModified = new Date(timestamp);
        } catch (NdRepositoryException e) {
        	// Repository errors are wrapped as NdRMAException, which the refreshProjects loop
        	// catches per project.
        	throw new NdRMAException(e);
        }
        return lastModified;
    }

	/**
	 * The File is computed only once; the create flag matters on that first call alone, so
	 * saveProjects calling with false before any read skips discovery permanently.
	 */
	private File getInfoFile(boolean create) throws NdRMAException, IOException {
        // create the DMP-INF directory even if workspace is empty
        if (infoFile == null) {
            File dmpInfDir = new File(NdDMPUtil.getDmpHome(), "DMP-INF");

            if (!dmpInfDir.exists())
                dmpInfDir.mkdirs();

            infoFile = new File(dmpInfDir, projectsInfoFileName);

            // Discovery may write the file through saveProjects; if it writes nothing,
            // lastModified of the missing file is 0 and the next refresh still reads a file
            // created later.
            if (create && !infoFile.exists()) {
                discoverProjects();
                infoFileLastModified = infoFile.lastModified();
            }
        }
        return(infoFile);
    }

    /**
     * Static check of the same path getInfoFile uses, without creating the directory or running
     * discovery.
     */
    public static boolean projectInfoFileExists() {
        File dmpInfDir = new File(NdDMPUtil.getDmpHome(), "DMP-INF");
        File projectInfoFile = new File(dmpInfDir, projectsInfoFileName);

        return(projectInfoFile.exists());
    }

    /**
     * A match needs the id after the first character of the name and a .adb suffix; for id "123",
     * "x123.adb" counts while "123.adb" does not, since indexOf returns 0.
     */
    public boolean isAdbFileGenerated(String projectId) {
        boolean isAdbFileGenerated = false;

        File adbDir = NdDMPUtil.getAdbDir();
        File projectAdbDir = new File(adbDir, projectId);

        // Check if .adb file generated
        if (projectAdbDir.exists()) {
            String[] adbFiles = projectAdbDir.list();
            for (String adbFile : adbFiles) {
                if (adbFile.indexOf(projectId) > 0 && adbFile.endsWith(".adb")) {
                    isAdbFileGenerated = true;
                    break;
                }
            }
        }

        return isAdbFileGenerated;
    }

    /**
     * Adds to the current in-memory list, so it relies on being called from getInfoFile before any
     * load.
     */
    private void discoverProjects() throws NdRMAException, IOException {
        // check workspace to see if selected projects are present
        NdRmaRepository repo = getRmaRepository();

        if (!businessUserProjectsEnabled || repo == null)
        	return;

        // When the repository names business-user projects, exactly those are tracked and
        // rebuildProjectInfos is set; otherwise root-level projects are scanned.
        NdLocation[] buProjectLocations = repo.getBusinessUserProjectLocations();

        if (buProjectLocations.length > 0) {
            // get the DM projects from list of locations
            for (NdLocation projectLocation : buProjectLocations) {
                NdDecisionModelerProjectInfoV1 decisionModelerProject = NdRmaProjectEndpointsHelper.createDecisionModelerProjectInfo(repo, projectLocation);
                projects.add(decisionModelerProject);
            }
            saveProjects();

            rebuildProjectInfos = true;
        } else {
        	// select all of the projects under the root
        	try {
        		// Keyed by location to itself so subproject locations can be removed by lookup.
        		HashMap<NdLocation, NdLocation> projectLocations = new HashMap<NdLocation, NdLocation>();
				NdRomDirectory root = ((NdRmaRepository2) repo).getRootDirectory();
	            // collect the project items under the root, except Decision Executor
	            for (NdRomEntry entry : root.getEntries()) {
	            	// Keeps root entries that are items whose location does not contain "/Decision
	            	// Executor" and whose repository "type" attribute is "Project".
	            	boolean isProject = entry instanceof NdRomItem && (!entry.getLocation().toString().contains("/" + decisionExecutorName));
	            	if (isProject)
						isProject = "Project".equals(NdRepositorySupport.getRepositoryEntryAttributeValue(entry.getWorkspaceEntry(), "type"));
	            	if (isProject) {
	            		NdLocation location = entry.getLocation();
	            		projectLocations.put(location, location);
	            	}
	            }

	            // Now remove the projects which are subprojects of other ones
	            if (!projectLocations.isEmpty()) {
	            	Vector<NdLocation> vSubProjects = new Vector<NdLocation>();
	            	NdLocation[] locs = new NdLocation[projectLocations.size()];
	            	projectLocations.values().toArray(locs);
	            	// Example: if /A and /B are both collected and /B is a subproject of /A, /B is
	            	// removed and only /A is tracked.
	            	for (NdLocation l: locs) {
	            		NdPromProject rmaProject = null;
	            		try
	            		{
	            			rmaProject = ((NdRmaRepository2) repo).getPromProject(l);
	            			if (rmaProject != null) {
	            				for (NdPromProject p: rmaProject.getSubProjects())
	            					vSubProjects.addElement(p.getLocation());
	            			}
	            		} finally {
	            			// Each project opened for its subprojects is disposed in finally, even
	            			// if reading subprojects throws.
	            			if (rmaProject != null)
	            				rmaProject.dispose();
	            		}
	            	}
         			NdLocation[] subProjectLocs = new NdLocation[vSubProjects.size()];
         			vSubProjects.copyInto(subProjectLocs);
         			for (NdLocation s: subProjectLocs) {
         				// Subprojects that were not themselves collected at root level are
         				// ignored.
         				if (projectLocations.get(s) != null)
         					projectLocations.remove(s);
         			}
             	}

        		// Create and add project infos
             	NdLocation[] locs = new NdLocation[projectLocations.size()];
             	projectLocations.values().toArray(locs);
	            for (NdLocation loc: locs) {
	                NdDecisionModelerProjectInfoV1 decisionModelerProject = NdRmaProjectEndpointsHelper.createDecisionModelerProjectInfo(repo, loc);
	                projects.add(decisionModelerProject);
	            	}

	            // Saves only when something was found, so an empty scan leaves the info file
	            // absent.
	            if (projects.size() > 0)
	            	saveProjects();
	        } catch (NdRomException e) {
	            throw new NdRMAException(e);
	        } catch (NdRepositoryException e) {
	            throw new NdRMAException(e);
	        }
        }
    }

}
