/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobProvider, which is not available to this build.
 * Plain stand-in: there is no cluster here; it records the compilation jobs asked to be deleted.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NdDMK8sJobProvider {
    private static final List<String> DELETED = new CopyOnWriteArrayList<>();

    public static void deleteK8sJobForCompilation(String jobName, boolean wait) { DELETED.add(jobName); }

    public static List<String> getDeletedJobs() { return DELETED; }
}
