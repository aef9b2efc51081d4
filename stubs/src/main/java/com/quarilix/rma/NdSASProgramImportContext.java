/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdSASProgramImportContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import org.json.JSONObject;
import com.quarilix.repository.naming.NdLocationFactory;
import java.util.Hashtable;
import java.io.InputStream;
public class NdSASProgramImportContext extends NdFileImportContext {

    public NdSASProgramImportContext(int contextId, String[] fileNames, InputStream[] streams) {
        super(contextId, fileNames, streams);
    }

    private String storeLocation;

    private String createdFolderName;

    /** Starts the import of the SAS program files into the target folder; the store location is kept. */
    public void prepareImport(NdRmaProject project, String targetDir, Hashtable params, String storeLocation) throws NdRMAException {
        this.storeLocation = storeLocation;
        startImport(project, targetDir, params);
    }

    public String getResultJson() {
        return getImportResult();
    }

    public void releaseResources() {
        close();
    }

    /** The folder for the program: the first file's name without its extension. */
    public String getProgramFolderName() throws NdRMAException {
        String[] names = getFileNames();
        if (names.length == 0 || names[0] == null) {
            return null;
        }
        String n = new java.io.File(names[0]).getName();
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }

    public String getProgramFolder() {
        String name;
        try {
            name = getProgramFolderName();
        } catch (NdRMAException e) {
            return null;
        }
        return name == null || getTargetFolder() == null ? null : getTargetFolder() + "/" + name;
    }

    public boolean programFolderExists() throws NdRMAException {
        String folder = getProgramFolder();
        return folder != null && getImportProject() != null
            && getImportProject().lookupEntryByLocation(NdLocationFactory.createLocation(folder)) != null;
    }

    /** Creates the program folder (when asked) in the target folder and records it. */
    public void createEntities(boolean createProgramFolder) throws NdRMAException {
        if (createProgramFolder && getProgramFolder() != null && getImportProject() != null) {
            java.io.File f = getImportProject().getRepository().folderOf(NdLocationFactory.createLocation(getProgramFolder()));
            if (!f.isDirectory() && !f.mkdirs()) {
                throw new NdRMAException("Cannot create folder " + getProgramFolder());
            }
            createdFolderName = getProgramFolder();
        }
    }

    public String getCreatedFolderName() {
        return createdFolderName;
    }

    /** {"exists":true|false, "folder":..} for the program's entity in the selected folder. */
    public String checkForExistingEntities(NdRmaProject project, String selectedFolder, String programName, String programContent,
                                           String multiStep, String programFolderName, String overwrite) throws NdRMAException {
        String folder = selectedFolder + (programFolderName == null || programFolderName.length() == 0 ? "" : "/" + programFolderName);
        boolean exists = project.lookupEntryByLocation(NdLocationFactory.createLocation(folder + "/" + programName)) != null;
        return new JSONObject().put("exists", exists).put("folder", folder).toString();
    }

    /** No rule file is generated from a SAS program by this stand-in. */
    public String getRbFileName() {
        return null;
    }

    public String getRbFileData() {
        return null;
    }

    public String getSasProgramFileName() {
        return getFileNames().length == 0 ? null : getFileNames()[0];
    }

    public String getSasProgramData() {
        return getFileText(0);
    }
}
