/*
 * Stand-in for the platform SDK type com.quarilix.util.NdSmartFormsSupportUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdSmartFormsSupportUtil {

    /** Smart forms support is available when the system property {@code com.quarilix.smartforms.enabled} is true. */
    public static boolean isSmartFormSupportAvailable() {
        return Boolean.getBoolean("com.quarilix.smartforms.enabled");
    }
}
