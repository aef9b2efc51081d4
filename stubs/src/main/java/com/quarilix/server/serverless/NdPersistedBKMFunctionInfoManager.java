/*
 * Stand-in for the platform SDK type com.quarilix.server.serverless.NdPersistedBKMFunctionInfoManager, which is not
 * available to this build. A plain stand-in: a function's information comes from its files in the functions
 * folder (<folder>/<project>/<id>.function.json and <id>.interface.json; see NdPersistedRSDBKMFunction).
 */
package com.quarilix.server.serverless;

import java.io.File;

public class NdPersistedBKMFunctionInfoManager {

    private final String folder;

    public NdPersistedBKMFunctionInfoManager(String folder) {
        this.folder = folder;
    }

    /** The times the function's files were written (0 for a file that is not there). */
    public NdPersistedBKMFunctionInfo getInformationForFunction(String functionId) {
        long artifact = 0;
        long iface = 0;
        File[] projects = new File(folder).listFiles(File::isDirectory);
        if (projects != null) {
            for (File p : projects) {
                artifact = Math.max(artifact, new File(p, functionId + ".function.json").lastModified());
                iface = Math.max(iface, new File(p, functionId + ".interface.json").lastModified());
            }
        }
        return new NdPersistedBKMFunctionInfo(artifact, iface);
    }
}
