/*
 * Stand-in for the platform SDK type com.quarilix.util.NdLicenseSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdLicenseSupport {

    private static Object licenseLogger;

    public static void setLicenseLogger(Object logger) {
        licenseLogger = logger;
    }

    /** No licence service is available here: every feature is refused. */
    public static boolean registerFeature(int featureId, Object listener) {
        return false;
    }
}
