/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.DmpUploadChecks, which is not available to this build.
 * Plain stand-in: the folder checks look at the files under the given folders; the content checks answer from the
 * project's definition files (.rsd, .dd, .sd, as NdDeploymentEntityExtractor reads them); the other project checks
 * answer from what was recorded for a project with record(...) (nothing recorded: not uploaded).
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.template.repository.NdPromRulesProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class DmpUploadChecks {
    /** Marks a versioned repository in an upload. */
    public static final String VERSIONS_FOLDER = ".versions";

    private static final Map<Object, Integer> UPLOADED_BOMS = new WeakHashMap<>();

    /** What a folder scan found. */
    public static class ScanResult {
        public boolean isEmpty = true;
        public List<String> entries = new ArrayList<>();
    }

    public static ScanResult scanDirectory(String path) {
        ScanResult result = new ScanResult();
        String[] names = new File(path).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names)
                if (!name.startsWith(".")) result.entries.add(name);
        }
        result.isEmpty = result.entries.isEmpty();
        return result;
    }

    public static ScanResult listRepositoryEntries(String path) { return scanDirectory(path); }

    public static NdDMPUploadRulesSupport.UploadInfo checkUploadContents(String repositoryPath) {
        NdDMPUploadRulesSupport.UploadInfo info = new NdDMPUploadRulesSupport.UploadInfo();
        ScanResult scan = scanDirectory(repositoryPath);
        info.isValidUpload = !scan.isEmpty;
        info.projectNames = scan.entries.toArray(new String[0]);
        if (new File(repositoryPath, VERSIONS_FOLDER).isDirectory())
            info.uploadType = 3;
        else
            info.uploadType = scan.entries.size() > 1 ? 1 : 2;
        return info;
    }

    public static NdDMPUploadRulesSupport.UploadInfo readUploadInfo(String repositoryPath) { return checkUploadContents(repositoryPath); }
    public static NdDMPUploadRulesSupport.UploadInfo getUploadInfo(String repositoryPath) { return checkUploadContents(repositoryPath); }

    /** The version of the tool that exported an upload: read from version.txt beside the repository folder; 0 if absent, -1 if unreadable. */
    public static int getBlazeAdvisorVersion(File dataDir) {
        File version = new File(dataDir, "version.txt");
        if (!version.isFile()) return 0;
        try {
            return Integer.parseInt(new String(java.nio.file.Files.readAllBytes(version.toPath())).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isWorkspaceEmpty(String path) { return scanDirectory(path).isEmpty; }
    public static boolean hasWorkspaceContent(String path) { return !isWorkspaceEmpty(path); }
    public static boolean validateWorkspace(String path, boolean bkmHostEnabled) { return hasWorkspaceContent(path); }
    public static boolean hasWorkspaceMatch(String path, boolean bkmHostEnabled) { return hasWorkspaceContent(path); }

    /** Records the number of uploaded BOMs of a project. */
    public static synchronized void record(Object project, int uploadedBoms) { UPLOADED_BOMS.put(project, uploadedBoms); }

    private static synchronized Integer recorded(Object project) { return UPLOADED_BOMS.get(project); }

    public static boolean hasRepositoryMatch(NdPromRulesProject project) { return recorded(project) != null; }
    public static boolean validateProject(NdPromRulesProject project) { return project != null; }
    /** The project holds a rule service, a deployment and a system definition (its .rsd, .dd and .sd files). */
    public static boolean hasDmContent(NdPromRulesProject project) {
        try {
            com.quarilix.server.deploygen.NdDeploymentEntityExtractor definitions = new com.quarilix.server.deploygen.NdDeploymentEntityExtractor(project);
            return definitions.getAllRuleServiceDefintions().length > 0 && definitions.getAllDeploymentDefintions().length > 0
                && definitions.getAllSystemDefintions().length > 0;
        } catch (com.quarilix.server.base.NdServerException e) {
            return false;
        }
    }

    /** A rule service definition of the project has an entry point set. */
    public static boolean isConfiguredDmContent(NdPromRulesProject project) {
        try {
            for (com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition rsd
                    : new com.quarilix.server.deploygen.NdDeploymentEntityExtractor(project).getAllRuleServiceDefintions())
                if (rsd.getEntryPoints().length > 0) return true;
            return false;
        } catch (com.quarilix.server.base.NdServerException e) {
            return false;
        }
    }
    public static boolean isUploadCurrent(NdPromRulesProject project) { return recorded(project) == null; }
    public static int countPreviousUploadedBoms(NdPromRulesProject project) { Integer n = recorded(project); return n == null ? 0 : n; }
    public static boolean needsDeploymentRefresh(NdPromRulesProject project) { return recorded(project) != null; }

    public static Boolean getCompileDefaultIfMissing(Object arg0) {
        return null;
    }

    /** The number of BOMs recorded as uploaded into the project. */
    public static int countUploadedBoms(NdPromRulesProject project) {
        Integer n = recorded(project);
        return n == null ? 0 : n;
    }

    /** Whether compiling warns on discrepancies: the system property com.quarilix.dmp.warnOnDiscrepancies; null when unset. */
    public static Boolean getWarnOnDiscrepancies(com.quarilix.template.repository.NdPromProject project) {
        String v = System.getProperty("com.quarilix.dmp.warnOnDiscrepancies");
        return v == null ? null : Boolean.valueOf(v);
    }

    /**
     * The compiled mode a platform upload recorded for the session's project; null (not recorded)
     * when not running on the platform.
     */
    public static Boolean readCompiledMode(com.quarilix.rma.NdRmaSession session) {
        if (!NdDMPUtil.isRunningInDMP() || session.getRepository() == null) {
            return null;
        }
        Object mode = session.getSessionProperties().getSessionProperty("compiledMode");
        return mode == null ? null : Boolean.valueOf(String.valueOf(mode));
    }
}
