/*
 * Stand-in for the platform SDK type com.quarilix.util.NdHostingMode, which is not available to this build.
 * A plain stand-in: keeps the hosting mode it is given.
 */
package com.quarilix.util;

public class NdHostingMode {

    private static volatile boolean hostedOnFAC;

    public static void setHostedOnFAC(boolean value) {
        hostedOnFAC = value;
    }
}
