/*
 * Stand-in for the platform SDK type com.quarilix.rmax.NdRmaxLaunchConfig, which is not available to this build.
 * A plain stand-in: keeps the project configurations callers add, by project name.
 */
package com.quarilix.rmax;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NdRmaxLaunchConfig {

    private static final NdRmaxLaunchConfig instance = new NdRmaxLaunchConfig();

    private final Map<String, List<Object>> projectConfigs = new ConcurrentHashMap<String, List<Object>>();

    public static NdRmaxLaunchConfig getInstance() {
        return instance;
    }

    public void addProjectConfig(String projectName, String projectRoot, String referrerOrigin, Object exclusionList) {
        projectConfigs.put(String.valueOf(projectName), Arrays.asList(projectRoot, referrerOrigin, exclusionList));
    }

    public List<Object> getProjectConfig(String projectName) {
        return projectConfigs.get(projectName);
    }
}
