/*
 * Stand-in for the platform SDK type com.quarilix.util.NdUtilsHelper, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdUtilsHelper {

    public static void configure(int option) {
    }
}
