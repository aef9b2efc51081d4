/*
 * Stand-in for the platform SDK type com.quarilix.util.NdHostedEnvironment, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdHostedEnvironment {

    private static volatile boolean hostedOnFAC;

    public static void setHostedOnFAC(boolean hosted) {
        hostedOnFAC = hosted;
    }

    public static boolean isHostedOnFAC() {
        return hostedOnFAC;
    }
}
