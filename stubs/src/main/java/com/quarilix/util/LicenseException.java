/*
 * Stand-in for the platform SDK type com.quarilix.util.LicenseException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }

    /** The licence service stand-in always refuses. */
    public static void checkLicense() throws LicenseException {
        throw new LicenseException("No licence is installed");
    }
}
