/*
 * Stand-in for the platform SDK type com.quarilix.util.NdLocalizedConstants, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdLocalizedConstants {

    /** The separator put between a label and its text. */
    public static String getColon() {
        return ": ";
    }
}
