package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.context.DMPUserPrincipal;
import com.fico.dmp.context.SecurityContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Policy;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps three policy files side by side. The active file is the copy of the component's base
 * policy. Active plus ".custom" holds the grants added at runtime. Active plus ".merge" is the
 * active file followed by the custom file, and that merged file is what gets rebuilt.
 */
public class NdSecurityPolicyUpdater {

    /**
     * Base (component) security policy.
     */
    private String sourcePolicyPath = new File(NdDMPUtil.getSourceDir(),
            policyResourcePath).getPath();
    /**
     * These instance initializers run in textual order and use static constants declared further
     * down. That works only because those constants are compile-time String constants, which get
     * inlined. Make any of them non-constant and these paths would pick up null.
     */
    private String activePolicyPath = new File(NdDMPUtil.getActiveDir(),
            policyResourcePath).getPath();
    private String customPolicyPath = activePolicyPath + customSuffix;
    private String mergedPolicyPath = activePolicyPath + mergeSuffix;
    /**
     * The temp path is built from the merge path, for example "catalina.daas.policy.merge.temp".
     */
    private String tempPolicyPath = mergedPolicyPath + tempSuffix;
    /**
     * Active security policy resource path.
     */
    private static final String policyResourcePath = "DMP-INF/policy/catalina.daas.policy";
    /**
     * The super admin security scope.
     */
    private static final String superAdminScope = "SUPER_ADMIN_METHOD:SUPER_ADMIN_FQDN";
    /**
     * Pattern used to identify (single-) line comments.
     */
    private static final String commentLinePattern = "\\s*\\/\\/.*";
    /**
     * Pattern used to identify permission statements in a system policy.
     */
    private static final String permissionStatementPattern = "\\s*?permission\\s+.*?;";
    /**
     * Pattern used to identify permission blocks in a system policy.
     */
    private static final String permissionBlockPattern = "\\s*?permission.*\\s*.*?[^\\}];";
    /**
     * Pattern used to identify extranous (empty) grants in a system policy.
     */
    private static final String emptyGrantPattern = "\\s*?grant\\s+.*?\\{\\s*?\\};";
    /**
     * Suffix for the custom policy resource.
     */
    private static final String customSuffix = ".custom";
    /**
     * Suffix for the merged policy resource.
     */
    private static final String mergeSuffix = ".merge";
    /**
     * Suffix for temporary files.
     */
    private static final String tempSuffix = ".temp";

    /**
     * Utility method to verify access to security policy.  This method is only useful
     * when Security Manager is used.
     */
    public boolean isAccessAllowed() {
        // Without a Security Manager every caller is allowed through.
        if (!NdDMPUtil.isSecurityManagerEnabled()) {
            return true;
        }
        return hasSuperAdminScope();
    }

    private boolean hasSuperAdminScope() {
        DMPContext context = DMPContext.getContext();
        if (context != null) {
            SecurityContext securityContext = context.getSecurityContext();
            if (securityContext != null) {
                DMPUserPrincipal userPrincipal = securityContext.getUserPrincipal();
                if (userPrincipal != null) {
                    List scopes = userPrincipal.getScopes();
                    if (scopes != null) {
                        Iterator iterator = scopes.iterator();
                        while (iterator.hasNext()) {
                            // The scope must match exactly, apart from letter case. A missing
                            // context, principal or scope list at any level means access is
                            // denied.
                            if (superAdminScope.equalsIgnoreCase((String) iterator.next())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Utility method to validate that the policy content is not empty and holds
     * nothing but grants of permission statements.
     */
    public boolean validatePolicy(String aPolicyContent) {
        // Null or empty content is rejected before any pattern runs.
        boolean retVal = aPolicyContent != null && aPolicyContent.length() > 0;
        if (retVal) {
            // Remove comments should happen first.  We don't want to treat anything in a comment as valid.
            aPolicyContent = removeMatches(Pattern.compile(commentLinePattern), aPolicyContent);


            // Strip out permission statements
            aPolicyContent = removeMatches(Pattern.compile(permissionStatementPattern), aPolicyContent);

            // Strip out permission blocks.
            aPolicyContent = removeMatches(Pattern.compile(permissionBlockPattern, Pattern.MULTILINE),
                    aPolicyContent);


            // What's left should not have empty grants.  Compress them out.
            aPolicyContent = removeMatches(Pattern.compile(emptyGrantPattern, Pattern.MULTILINE),
                    aPolicyContent);

            // What't left now should be blank
            retVal = aPolicyContent.trim().length() == 0;
        }
        return retVal;
    }

    /**
     * Updates the system policy with the provided content.  The content is appended to the
     * custom policy, the merged policy is rebuilt and the policy is refreshed.
     */
    public boolean updatePolicy(String aPolicyContent) throws IOException {
        // The custom file has to exist first, because rebuildMergedPolicy reads it and would fail
        // if it were missing.
        createFileIfMissing(customPolicyPath);
        // Returns true whenever no exception is thrown. This method itself does no validation of
        // the content.
        appendGrant(aPolicyContent);
        rebuildMergedPolicy();
        // The merged file must be fully rebuilt before the refresh so the refresh reads the new
        // grants.
        Policy.getPolicy().refresh();
        return true;
    }

    /**
     * Update with the custom policy additions
     */
    public boolean mergePolicy() throws IOException {
        // if no custom policy, no update
        if (!new File(customPolicyPath).exists()) {
            return false;
        }

        rebuildMergedPolicy();
        Policy.getPolicy().refresh();

        return true;
    }

    /**
     * Copies the base policy over the active policy when the two differ and merges
     * the custom policy into it again.
     * <p/>
     * NOTE: Run AFTER any component or code change
     */
    public void mergePolicyAfterComponentChange() throws IOException {
        // if base policy differs from current, copy base to current and merge
        if (!filesEqual(sourcePolicyPath, activePolicyPath)) {
            // When the files differ, the active policy is replaced outright by the base. Custom
            // grants survive because they live in their own file and are merged back in by the
            // next step.
            NdIOUtil.copyFile(sourcePolicyPath, activePolicyPath);
            if (!mergePolicy()) {
                NdIOUtil.copyFile(activePolicyPath, mergedPolicyPath);
                Policy.getPolicy().refresh();
            }
        }
    }

    /**
     * Reverts added security policy items.
     */
    public boolean resetPolicy() throws IOException {
        // A missing file also has length 0, so when there are no custom grants this returns false
        // and changes nothing.
        if (new File(customPolicyPath).length() == 0L) {
            return false;
        } else {    // do the reset
            deleteFile(customPolicyPath);
            // Update merged policy as well
            NdIOUtil.copyFile(activePolicyPath, mergedPolicyPath);
            Policy.getPolicy().refresh();
            return true;
        }
    }

    private String removeMatches(Pattern aPattern, String aContent) {
        return aPattern.matcher(aContent).replaceAll("");
    }

    /**
     * Creates a file if it doesn't already exist.  If the file does exist
     * this method does nothing.  IF the file can't be created, or if some other error occurs, an exception
     * is thrown.
     */
    private void createFileIfMissing(String aFilePath) throws IOException {
        File file = new File(aFilePath);


        if (!file.exists()) {
            file.createNewFile();
        }

    }

    private void appendGrant(String aPolicyContent) throws IOException {
        FileWriter writer = null;

       
        try {

            writer = new FileWriter(customPolicyPath, true);
            // A timestamped comment line goes in front of each addition. Because of the leading
            // newline, a custom file that lacks a trailing newline does not run into the new
            // grant.
            writer.write("\n// Added security grant " + (new Date()).toString() + "\n");
            writer.write(aPolicyContent);
            writer.flush();

        }
        finally {
            if (writer != null) {
                writer.close();
            }

        }

    }

    private void deleteFile(String aFileName) throws IOException {
        File file = new File(aFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Two missing files count as different, which makes the caller copy the base over the active
     * policy.
     */
    private boolean filesEqual(String aSourcePolicyPath, String aActivePolicyPath) throws IOException {
        File sourceFile = new File(aSourcePolicyPath);
        File activeFile = new File(aActivePolicyPath);

        // both files must exist and have the same length before their contents are compared
        if (sourceFile.exists() && activeFile.exists() && sourceFile.length() == activeFile.length()) {
            return NdBaseObject.areEqual(NdIOUtil.readAllBytes(sourceFile), NdIOUtil.readAllBytes(activeFile));
        }
        return false;
    }

    /**
     * Rebuilds the merged policy from the active policy followed by the custom policy.
     */
    private void rebuildMergedPolicy() throws IOException {
        // The old temp file has to be deleted first. appendFile opens in append mode, so skipping
        // this would stack each rebuild on top of the last one.
        deleteFile(tempPolicyPath);
        appendFile(activePolicyPath, tempPolicyPath);
        appendFile(customPolicyPath, tempPolicyPath);
        // Building in the temp file and then copying means the merged file is only overwritten
        // once the new content is complete.
        NdIOUtil.copyFile(tempPolicyPath, mergedPolicyPath);
    }

    /**
     * Appends the lines of the source file to the target file.
     */
    private void appendFile(String aSourcePath, String aTargetPath) throws IOException {
        BufferedWriter writer = null;
        BufferedReader reader = null;
        try {
            // Append mode keeps what earlier calls wrote to the same target. Each line is
            // rewritten with the platform line separator, so the original line endings are not
            // kept.
            writer = new BufferedWriter(new FileWriter(aTargetPath, true));
            reader = new BufferedReader(new FileReader(aSourcePath));
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.newLine();
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
    }
}
