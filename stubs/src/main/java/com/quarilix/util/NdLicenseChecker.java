/*
 * Stand-in for the platform SDK type com.quarilix.util.NdLicenseChecker, which is not available to this build.
 * A licence service stand-in: licence checking is always in force and every feature check is refused; each
 * refusal is written to the licence logger when one is set.
 */
package com.quarilix.util;

import com.quarilix.util.logging.NdBlazeLicenseLogger;

public class NdLicenseChecker {

    private static NdBlazeLicenseLogger licenseLogger;

    public static boolean isLicenseCheckEnabled() {
        return true;
    }

    public static void setLicenseLogger(NdBlazeLicenseLogger logger) {
        licenseLogger = logger;
    }

    /** Refuses the feature: answers false and logs the refusal. */
    public static boolean checkFeature(int featureId, Object context) {
        if (licenseLogger != null) {
            licenseLogger.logLicenseResult("Feature" + featureId,
                "Licence refused: no licence key grants feature " + featureId);
        }
        return false;
    }
}
