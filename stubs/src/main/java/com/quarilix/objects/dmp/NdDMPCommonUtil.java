/*
 * Stand-in for the platform SDK type com.quarilix.objects.dmp.NdDMPCommonUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.dmp;

public class NdDMPCommonUtil {

    /** The platform (DMP) is present only when the system property com.quarilix.dmp.enabled is true. */
    public static boolean isRunningInDMP() {
        return Boolean.getBoolean("com.quarilix.dmp.enabled");
    }

    /** Whether this server runs as a component of the platform: the same switch as isRunningInDMP. */
    public static boolean isInDMPComponent(boolean checkComponent) {
        return isRunningInDMP();
    }
}
