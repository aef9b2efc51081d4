/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.NdDeploymentUtil, which is not available to this build.
 * Working replacement for two name helpers.
 */
package com.quarilix.server.deploygen;

public class NdDeploymentUtil {
    /** Replaces characters that are not valid in a file name by '_'. */
    public static String makeFileNameValid(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /** Removes underscores; with keepFirst true the first one stays. */
    public static String stripUnderScore(String name, boolean keepFirst) {
        if (name == null) return null;
        int first = name.indexOf('_');
        if (!keepFirst || first < 0) return name.replace("_", "");
        return name.substring(0, first + 1) + name.substring(first + 1).replace("_", "");
    }
}
