/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPUploadRulesSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.dmp;

public class NdDMPUploadRulesSupport {
    /**
     * What a check of an uploaded repository folder found: whether it is a valid upload, and its kind
     * (1 and 2: an unversioned workspace export, 1 holding several projects; 3: a versioned repository).
     */
    public static class UploadInfo {
        public boolean isValidUpload;
        public int uploadType;
        public String[] projectNames = new String[0];
    }
}
