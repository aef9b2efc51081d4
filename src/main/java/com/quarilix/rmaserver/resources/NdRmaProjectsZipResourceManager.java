package com.quarilix.rmaserver.resources;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadProjectsSupport;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesSupport;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectMultipleDeploymentsInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.util.NdRmaFileUploadValidator;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.jackson.objectMapper.NdJacksonObjectMapper;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletContext;

/**
 * This resource manager handles the upload of one or more projects in a ZIP file.  The projects in the uploaded
 * zip file are validated before the zip file is kept.
 */
public class NdRmaProjectsZipResourceManager implements NdIRmaResourceManager {

    private File uploadedContentDir = null;
    private ServletContext servletContext = null;
    private NdRmaSession session = null;

    /** this is a set criteria used to determine if a zip file is valid or not for upload */
    Hashtable<String, Object> validationCriteria;

    /** the repository content directory used for uploaded files */
    private File dataDir = null;

    //last uploaded resource name
    private String lastResourceName = null;

    //cached validation results for the last uploaded resource; they are reset at each upload.
    private boolean duplicateIdsChecked = false;
    private boolean hasDuplicateIds = false;
    private boolean circularRefsChecked = false;
    private boolean hasCircularRefs = false;
    private boolean subProjectIdsChecked = false;
    private HashMap<String, Vector> circularSubProjectIds = new HashMap<>();
    private boolean projectNamesChecked = false;
    private HashMap<String, String> projectNamesById = new HashMap<>();
    private boolean circularResponseBuilt = false;
    private StringBuffer circularResponse = new StringBuffer();
    private HashMap<String, Vector> projectPathsById = new HashMap<>();
    private boolean projectPathsChecked = false;
    private boolean duplicateResponseBuilt = false;
    private StringBuffer duplicateResponse = new StringBuffer();

    //this is just a counter so that we can assign a unique resourceId (within the scope of this resource manager).
    private int resourceIdCounter = 1;


    /**
     * Returns the type associated with this type of resource manger, which is RESOURCE_TYPE_PROJECTS_ZIP.
     *
     * @return the resource type string
     */
    @Override
    public String getResourceType() {
        return NdRmaResourceConstants.RESOURCE_TYPE_PROJECTS_ZIP;
    }

    public void setContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public void setSession(NdRmaSession session) {
        this.session = session;
    }

    @Override
    public void init() {
        initValidationCriteria();
    }

    @Override
    public void cleanup() {
        session = null;

        //Just to be safe, we will get rid of the temporary unzip directory.
        if (uploadedContentDir != null && uploadedContentDir.exists()) {
            NdIOUtil.deleteFolder(uploadedContentDir.getPath());
        }
    }


    @Override
    public NdRmaSaveResourcesReport saveResources(NdRmaProject project, Hashtable[] fileProps,
                                                  InputStream[] fileStreams, Hashtable props) throws NdRmaServerException {
        NdRmaSaveResourcesReport saveResourcesReport = new NdRmaSaveResourcesReport();
        NdDecisionModelerProjectsResourceInfoV1 projectsResourceInfo = null;

        //An NdRMAException marks a user recoverable error (e.g. more than one zip file uploaded), so only its
        //message is returned in the report.
        try {
            projectsResourceInfo = saveResources(fileProps, fileStreams, null);
            if (projectsResourceInfo == null) {
                saveResourcesReport.setErrorMessage(NdStrings.get("NoValidProjectsFoundInImportedZipFile"));
            } else {
                NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo = projectsResourceInfo.getProjectsInfo();
                //Check for duplicate project ids and circular references.
                //If there are duplicate ids, we return an error message and do not proceed with the import.
                if (hasDuplicateProjectIds(projectsResourceInfo.getProjectsInfo())) {
                    saveResourcesReport.setErrorMessage(getDuplicateProjectGUIDResponseString(projectsInfo));
                }
                //If there are circular references, we also return an error.
                else if (hasCircularProjectReferences(projectsResourceInfo.getProjectsInfo())) {
                    saveResourcesReport.setErrorMessage(getCircularProjectReferencesResponseString(projectsInfo));
                } else {
                    String resp = null;
                    try {
                        resp = NdJacksonObjectMapper.getInstance().writeValueAsString(projectsResourceInfo);
                    } catch (JsonProcessingException ex) {
                        throw new NdRmaServerException(ex);
                    }
                    saveResourcesReport.setResponse(resp);
                }
            }
        } catch (NdRMAException ex) {
            saveResourcesReport.setErrorMessage(ex.getMessage());
        }
        return saveResourcesReport;
    }

    /**
     * This allows one or more projects to be saved from a ZIP file.  The 'fileProps' array contains properties about the
     * uploaded file, and the 'fileStreams' array are streams for the respective uploaded file.
     *
     * @param fileProps        an array of properties of the corresponding files
     * @param fileStreams      an array of input streams for the respective files
     * @param projectLocations the project locations requested from the zip file, or null
     *
     * @return the info about the projects found in the zip file, or null if none were found
     *
     * @throws NdRmaServerException the error encountered
     * @throws NdRMAException       if not exactly one valid zip file was uploaded, or on other validation errors
     */
    public NdDecisionModelerProjectsResourceInfoV1 saveResources(Hashtable[] fileProps,
                                                                 InputStream[] fileStreams,
                                                                 NdLocation[] projectLocations)
            throws NdRmaServerException, NdRMAException {
        verifyPrerequisites();
        prepareUploadDirs();
        NdDecisionModelerProjectsResourceInfoV1 projectsResourceInfo = null;

        //The zip file is extracted and checked before it gets kept.
        if (fileProps != null && fileStreams != null && fileProps.length > 0 && (fileProps.length == fileStreams.length)) {
            Hashtable fileProperties = null;
            InputStream inputStream = null;
            int maxSize =
                    (Integer) validationCriteria.get(NdRmaResourceConstants.VALIDATION_CRITERIA_MAX_FILE_SIZE);
            NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo = null;
            String zipFileName = "";
            ByteArrayInputStream byteInputStream = null;
            ByteArrayInputStream byteInputStream2 = null;
            int validFileCount = 0;
            long fileSize = 0;
            byte[] fileBytes = null;
            for (int i = 0; i < fileProps.length; i++) {
                fileProperties = fileProps[i];
                inputStream = fileStreams[i];

                if (fileProperties != null && inputStream != null) {
                    zipFileName = (String) fileProperties.get(NdRmaResourceConstants.PROP_FILE_NAME);
                    try {
                        // The read is capped at maxSize + 1 bytes so an oversized upload yields a
                        // length above maxSize and fails the size check instead of being read in
                        // full.
                        fileBytes = NdIOUtil.defaultJavaReadLimitedBytes(inputStream, 2048, maxSize + 1);
                    } catch (Exception e) {
                        //ignored; the size check below rejects a file that could not be read.
                    } finally {
                        NdIOUtil.closeSafely(inputStream);
                    }

                    // A null result (read failed) becomes size -1 so the validator rejects it;
                    // fileBytes keeps its value from an earlier file, so a later failed read can
                    // still be judged against a stale array only if it is non-null, which this
                    // check rules out for the current read only when the read itself returned
                    // null.
                    if (fileBytes != null) {
                        fileSize = fileBytes.length;
                    } else {
                        fileSize = -1;
                    }
                    boolean valid =
                            NdRmaFileUploadValidator.isFileValidForUpload(zipFileName, fileSize, validationCriteria);
                    if (valid) {
                        validFileCount++;
                        // Two separate streams over the same bytes are needed because
                        // uploadProjects and hasRepositoryFolder each consume a stream to the end
                        // and the second one closes its stream.
                        byteInputStream = new ByteArrayInputStream(fileBytes);
                        byteInputStream2 = new ByteArrayInputStream(fileBytes);
                    }
                }
            }

            // Exactly one valid file is accepted; with several, the buffers and name left over
            // would belong to the last valid one, so the count is checked before any of them are
            // used.
            if (validFileCount != 1) {
                if (validFileCount > 1) {
                    throw new NdRMAException(NdStrings.get("FoundMultipleZipFilesOnlyOneFileMayBeImportedAtATime"));
                } else {
                    throw new NdRMAException(NdStrings.get("NoValidZipFilesFoundForProjectImport"));
                }
            } else {
                //extract the valid zip from the zip stream to check for projects.
                projectsInfo = uploadProjects(zipFileName, byteInputStream,
                                              fileSize, projectLocations);
                boolean hasRepository = false;
                try {
                    hasRepository = hasRepositoryFolder(zipFileName, byteInputStream2, fileSize);
                } catch (IOException ex) {
                    throw new NdRmaServerException(ex);
                }
                if (projectsInfo.length > 0) {
                    //check for duplicates
                    //validate circular refs...
                    if (hasDuplicateProjectIds(projectsInfo) ||
                        hasCircularProjectReferences(projectsInfo) ||
                        !allRequestedProjectLocationsFound(projectLocations, projectsInfo)) {
                        //it's invalid and we don't want to keep the uploaded zip file so that it's not accidentally picked up during
                        //an upload.
                    } else {
                        //now we keep the uploaded zip file.
                        File file = new File(dataDir,
                                             zipFileName); // we keep the original zip file name in the data directory
                        FileOutputStream fileOutputStream = null;
                        try {
                            // The name comes from the client, so the canonical target must stay
                            // under dataDir; a name such as "../x.zip" would otherwise write
                            // outside it.
                            if (!isInsideFolder(dataDir, file)) {
                                throw new IOException("Invalid file name: " + zipFileName);
                            }
                            String savedFile = file.getAbsolutePath();
                            fileOutputStream = new FileOutputStream(savedFile);
                            fileOutputStream.write(fileBytes);
                        } catch (IOException e) {
                            throw new NdRmaServerException(e);
                        } finally {
                            NdIOUtil.closeSafely(fileOutputStream);
                        }
                    }

                    //successful result
                    projectsResourceInfo = new NdDecisionModelerProjectsResourceInfoV1();
                    projectsResourceInfo.setProjectsInfo(projectsInfo);
                    // Drops the last four characters, assuming a ".zip" suffix as enforced by the
                    // allowed-extension check; "rules.zip" with counter 3 gives resource id
                    // "rules3". A name shorter than four characters would throw here.
                    String nameNoExtension = zipFileName.substring(0, zipFileName.length() - 4);
                    // The counter makes the id unique within this manager even when the same file
                    // name is uploaded again.
                    projectsResourceInfo.setResourceId(nameNoExtension + (resourceIdCounter++));
                    projectsResourceInfo.setRepository(hasRepository);
                    // Recorded only on success.
                    lastResourceName = zipFileName;
                }
            }
        }
        //return the info about the extracted projects, encoded in the NdDecisionModelerProjectsResourceInfoV1 object.
        return projectsResourceInfo;
    }

    /**
     * Appending the separator stops a sibling such as "/data-old" from matching the prefix
     * "/data".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Scans entries only until the first directory under "repository/"; entries with that prefix
     * that are files do not count. The stream is always closed on return.
     */
    private boolean hasRepositoryFolder(String zipFileName,
                                        InputStream inputStream,
                                        long fileSize) throws NdRmaServerException, IOException {
        ZipInputStream zipInputStream;
        boolean hasRepository = false;
        String repositoryPrefix = "repository";
        String separator = "/";
        repositoryPrefix += separator;
        if (inputStream instanceof ZipInputStream) {
            zipInputStream = (ZipInputStream) inputStream;
        } else {
            zipInputStream = new ZipInputStream(inputStream);
        }
        try {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null && !hasRepository) {
                String zipEntryName = zipEntry.getName();
                if (zipEntryName.startsWith(repositoryPrefix) && zipEntry.isDirectory()) {
                    hasRepository = true;
                }
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (IOException ex) {
            throw new NdRmaServerException(ex);
        } finally {
            zipInputStream.close();
        }
        return hasRepository;
    }

    /**
     * Returns true if these projects contain project references to themselves along a reference to a subproject.
     * The result is cached for the last uploaded resource.
     *
     * @param projectsInfo the instances of NdDecisionModelerProjectMultipleDeploymentsInfoV1 which to check for circular references
     *
     * @return true the these projects have a circular structure amongst themselves, otherwise false
     */
    public boolean hasCircularProjectReferences(NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo)
            throws NdRmaServerException {
        // Cached per upload; callers must reach this after uploadProjects so the cache has
        // been reset for a new file.
        if (!this.circularRefsChecked) {
            this.hasCircularRefs =
                    NdRmaProjectEndpointsHelper.hasCircularProjectReferences(projectsInfo);
            this.circularRefsChecked = true;
        }
        return this.hasCircularRefs;
    }

    /**
     * Returns a message which lets the user know which projects have circular project references to themselves along a
     * subproject reference.
     *
     * @param projectsInfo the project infos on which to perform the check
     *
     * @return  a message which lets the user know which projects have circular project
     * references to themselves along a subproject reference, an empty string is returned if
     * no circular references are found
     *
     * @throws NdRmaServerException if the projects have duplicate project ids
     */
    public String getCircularProjectReferencesResponseString(
            NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) throws NdRmaServerException {
        // The text is built once and appended to a shared buffer; without the flag, repeated calls
        // would append the message again.
        if (!circularResponseBuilt) {
            //duplicate project ids must be fixed first.
            if (hasDuplicateProjectIds(projectsInfo)) {
                throw new NdRmaServerException(NdStrings.get("InvalidDueToDuplicateProjectGUIDs"));
            }

            HashMap circularSubProjectIds = getCircularSubProjectIds(projectsInfo);
            HashMap projectNamesById =
                    getProjectNamesById(projectsInfo); //Used for lookup of names to write to response.
            String projectId;
            String projectName;
            Vector subProjectIdCircularComponents;
            boolean userAlert = (circularSubProjectIds.size() > 0);
            if (userAlert) {
                circularResponse.append(NdStrings.get("InvalidImportDueToCircularProjectReferences"));
            }

            for (Iterator it = circularSubProjectIds.keySet().iterator(); it.hasNext(); ) {
                projectId = (String) it.next();
                projectName = (String) projectNamesById.get(projectId);
                circularResponse.append(NdStrings.format("ProjectHasCircularReferencesToItself", projectName));
                subProjectIdCircularComponents = (Vector) circularSubProjectIds.get(projectId);
                Vector[] cycles = new Vector[subProjectIdCircularComponents.size()];
                subProjectIdCircularComponents.copyInto(cycles);
                for (Vector cycle : cycles) {
                    String[] circ = new String[cycle.size()];
                    cycle.copyInto(circ);
                    // Each cycle is rendered from its second element onward, so element 0 is left
                    // out of the printed chain; a cycle [A, B, C] prints "B-> C.  " using names
                    // looked up by id.
                    String r = (String) projectNamesById.get(circ[1]);
                    circularResponse.append(r);
                    for (int i = 2; i < circ.length; i++) {
                        circularResponse.append("-> ");
                        r = (String) projectNamesById.get(circ[i]);
                        circularResponse.append(r);
                    }
                    circularResponse.append(".  ");
                }
            }
            if (userAlert) {
                circularResponse.append(NdStrings.get("MakeChangesToProjectStructureTryAgain"));
            }
            circularResponseBuilt = true;
        }
        return this.circularResponse.toString();

    }

    /**
     * Project info objects are assigned to the base info type to read id and name; with duplicate
     * ids a later project's name overwrites an earlier one.
     */
    private HashMap<String, String> getProjectNamesById(
            NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
        if (!projectNamesChecked) {
            NdDecisionModelerProjectInfoV1 projInfo;
            for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 projectInfo : projectsInfo) {
                projInfo = projectInfo;
                projectNamesById.put(projInfo.getId(), projInfo.getName());
            }
            projectNamesChecked = true;
        }
        return projectNamesById;
    }

    private HashMap<String, Vector> getCircularSubProjectIds(
            NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) throws NdRmaServerException {
        if (!subProjectIdsChecked) {
            circularSubProjectIds =
                    NdRmaProjectEndpointsHelper.getCircularProjectIdSubProjectIdsMap(projectsInfo, false);
            subProjectIdsChecked = true;
        }
        return circularSubProjectIds;
    }

    /**
     * Returns true if there are duplicate project ids among these projects.  The result is cached for the last
     * uploaded resource.
     *
     * @param projectsInfo the projects to check for duplicate ids
     *
     * @return true if duplicate ids exist among these projects, otherwise false
     */
    public boolean hasDuplicateProjectIds(NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
        if (!this.duplicateIdsChecked) {
            this.hasDuplicateIds =
                    NdRmaProjectEndpointsHelper.hasDuplicateProjectIds(projectsInfo);
            this.duplicateIdsChecked = true;
        }
        return this.hasDuplicateIds;
    }

    /**
     * Returns a message which lists each project id that is used by more than one project, together with the
     * paths of those projects.  An empty string is returned if no duplicates are found.
     *
     * @param projectsInfo the projects to check for duplicate ids
     *
     * @return the response string
     */
    public String getDuplicateProjectGUIDResponseString(
            NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
        // Only ids with more than one path are listed; the header and closing text are added only
        // if at least one such id exists, so no duplicates yields an empty string.
        if (!duplicateResponseBuilt) {
            HashMap map = getProjectPathsById(projectsInfo);
            String id;
            Vector paths;
            int vectorSize;
            boolean sent = false;
            for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                id = (String) it.next();
                paths = (Vector) map.get(id);
                vectorSize = paths.size();
                if (vectorSize > 1) {
                    if (!sent) {
                        duplicateResponse.append(NdStrings.get("InvalidDueToDuplicateProjectGUIDs"));
                        sent = true;
                    }
                    duplicateResponse.append(NdStrings.format("ProjectIdUsedByProjectPaths", id));
                    String[] pathsArray = new String[vectorSize];
                    paths.copyInto(pathsArray);
                    duplicateResponse.append(pathsArray[0]);
                    for (int k = 1; k < pathsArray.length; k++) {
                        duplicateResponse.append(";  ");
                        duplicateResponse.append(pathsArray[k]);
                    }
                    duplicateResponse.append(".  ");
                }
            }
            if (sent) {
                duplicateResponse.append(NdStrings.get("MakeChangesTryAgain"));
            }
            duplicateResponseBuilt = true;
        }
        return duplicateResponse.toString();
    }

    /**
     * Groups project paths by id in input order; the map is filled once and cleared by
     * resetCachedResults.
     */
    private HashMap getProjectPathsById(NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
        if (!projectPathsChecked) {
            Vector paths;
            String id;
            String projectPath;
            NdDecisionModelerProjectInfoV1 projInfo;
            for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 projectInfo : projectsInfo) {
                projInfo = projectInfo;
                id = projInfo.getId();
                projectPath = projInfo.getProjectPath();
                if (projectPathsById.containsKey(id)) {
                    paths = projectPathsById.get(id);
                } else {
                    paths = new Vector();
                }
                paths.addElement(projectPath);
                projectPathsById.put(id, paths);
            }
            projectPathsChecked = true;
        }
        return projectPathsById;
    }


    /**
     * Returns true if all the project paths for the locations passed-in have been found.  If this
     * returns false, that means that the project paths contained in the ProjectInfo elements passed into
     * this method did not contain a valid set of projects with the same exact path names as those in
     * locations.
     *
     * @param locations    the project paths to check for
     * @param projectsInfo the project infos to compare the locations against
     *
     * @return true if all path names in locations were found in projectsInfo elements, otherwise false
     */
    public boolean allRequestedProjectLocationsFound(NdLocation[] locations,
                                                     NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
        return (getNotFoundRequestedProjectLocations(locations, projectsInfo).length == 0);
    }

    /**
     * Returns the locations passed-in that were not found within the specified projectInfos.  You can
     * use this to check which project paths were not found in the set of projects uploaded (e.g. this uploaded
     * zip file).  It is also used by the allRequestedProjectLocationsFound method.
     *
     * @param locations    the project locations to check for
     * @param projectsInfo the parent array from which to compare the locations array against
     *
     * @return an array of locations not found (i.e. projectInfos) (or empty array if all were found!)
     */
    public NdLocation[] getNotFoundRequestedProjectLocations(NdLocation[] locations,
                                                             NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo) {
        NdLocation[] nonExistentLocations = new NdLocation[0];
        // No requested locations means nothing can be missing; with locations but no projects,
        // every location is reported as not found.
        if (locations == null || locations.length == 0) {
            return nonExistentLocations;
        } else if (projectsInfo == null || projectsInfo.length == 0) {
            return locations;
        } else {
            Vector locationsToCheck = new Vector();
            for (NdLocation location : locations) {
                locationsToCheck.addElement(location);
            }
            NdLocation alocation;
            for (NdDecisionModelerProjectMultipleDeploymentsInfoV1 projectInfo : projectsInfo) {
                alocation = NdLocationFactory.createLocation(projectInfo.getProjectPath());
                // Removes every copy of a matching location, so a location requested twice is
                // satisfied by one project.
                while (locationsToCheck.contains(alocation)) {
                    locationsToCheck.removeElement(alocation);
                }
            }

            //At this point, anything still in locationsToCheck was not found among the projects.
            if (locationsToCheck.size() > 0) {
                //copy over the remaining locations into the array (not found locations).
                nonExistentLocations = new NdLocation[locationsToCheck.size()];
                locationsToCheck.copyInto(nonExistentLocations);
            }
            return nonExistentLocations;
        }
    }


    /**
     * Each upload clears the extraction folder first, so only the current zip's content is present
     * when projects are extracted.
     */
    private void prepareUploadDirs() {
        NdFileRepositoryConnection fileRepositoryConnection =
                ((NdFileRepositoryConnection) session.getRepository().getRepositoryConnection());
        String repositoryFolder =
                fileRepositoryConnection.getRepositoryFolder();
        NdUploadRulesSupport.ComponentPathInfo pathInfo =
                new NdUploadRulesSupport.ComponentPathInfo(repositoryFolder,
                                                           this.session.getSessionProperties().isBKMHostEnabled());
        dataDir = pathInfo.dataDir;
        uploadedContentDir = pathInfo.uploadedContentDir;
        // first remove any residual files...only the latest uploaded items will be taken account for.
        if (uploadedContentDir.exists()) {
            NdIOUtil.deleteFolder(uploadedContentDir.getPath());
        }
        //now make an empty folder that the uploaded content can be extracted to
        uploadedContentDir.mkdir();
    }

    /**
     * Initialize defaults for the accepted zip files: the allowed file extension and the maximum file size.
     */
    private void initValidationCriteria() {
        validationCriteria = new Hashtable();
        String[] allowedFileExtensions = {"zip"};
        validationCriteria.put(NdRmaResourceConstants.VALIDATION_CRITERIA_ALLOWED_FILE_EXTENSIONS,
                               allowedFileExtensions);
        //The default maximum size is 904 MB (947912704 bytes).  If there is a MAX_UPLOAD_FILE_SIZE system property,
        //then we will use this value as the max that users can upload files.
        String envMaxRulesFileSize = NdSystemProperties.getSystemProperty("MAX_UPLOAD_FILE_SIZE");
        int maxSize;
        if (envMaxRulesFileSize != null) {
            //we assume the value entered is in megabytes, so we compute the # of bytes based on this assumption.
            maxSize = 1024 * 1024 * Integer.parseInt(envMaxRulesFileSize);
        } else {
            // Default limit in bytes, 904 * 1024 * 1024.
            maxSize = 947912704;
        }
        validationCriteria.put(NdRmaResourceConstants.VALIDATION_CRITERIA_MAX_FILE_SIZE, maxSize);
    }

    /**
     * Verifies that the servlet context is set and that DaaS is enabled for this session.
     *
     * @throws NdRmaServerException if a prerequisite is not met
     */
    private void verifyPrerequisites() throws NdRmaServerException {
        if (servletContext == null) {
            throw new NdRmaServerException(NdStrings.get("ServletContextMissing"));
        } else if (!session.getSessionProperties().isDaaSEnabled()) {
            throw new NdRmaServerException(NdStrings.get("FeatureSupportedInDMOnly"));
        }
    }

    /**
     * Called when we want to upload projects of a given zip file.
     *
     * @param aResourceName        the name of the zip file
     * @param aJSONZipFileStream   the stream of the zip file content
     * @param aResourceBytesLength the size of the zip file in bytes
     * @param aLinkedProjectPaths  the requested project locations, or null
     *
     * @return an array of projectinfos
     *
     * @throws NdRmaServerException   exception encountered
     * @throws NdRMAException any validation errors
     */
    private NdDecisionModelerProjectMultipleDeploymentsInfoV1[] uploadProjects(String aResourceName,
                                                                               InputStream aJSONZipFileStream,
                                                                               long aResourceBytesLength,
                                                                               NdLocation[]
                                                                                       aLinkedProjectPaths)
            throws NdRmaServerException, NdRMAException {

        NdDecisionModelerProjectMultipleDeploymentsInfoV1[] projectsInfo = null;
        NdUploadProjectsSupport uploadSupport = null;
        try {
            uploadSupport = new NdUploadProjectsSupport(servletContext);
            projectsInfo =
                    uploadSupport.uploadProjectsWithLocations(session, aJSONZipFileStream, aResourceName,
                                                              uploadedContentDir,
                                                              aResourceBytesLength, aLinkedProjectPaths);
            // Cached check results are dropped at each upload, as a zip uploaded again under the
            // same name may hold other projects.
            resetCachedResults();
        } catch (NdRMAException rmaex) {
            throw rmaex;
        } catch (Exception ex) {
            throw new NdRmaServerException(ex);
        }
        return projectsInfo;
    }

    private void resetCachedResults() {
        this.duplicateIdsChecked = false;
        this.circularRefsChecked = false;
        this.subProjectIdsChecked = false;
        this.projectNamesChecked = false;
        this.circularResponseBuilt = false;
        this.projectPathsChecked = false;
        this.duplicateResponseBuilt = false;
        this.projectNamesById.clear();
        this.projectPathsById.clear();
        // StringBuffers are emptied in place rather than replaced, since the response methods
        // append to these same instances.
        this.circularResponse.setLength(0);
        this.duplicateResponse.setLength(0);
    }
}
