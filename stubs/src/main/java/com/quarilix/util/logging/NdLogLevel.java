/*
 * Stand-in for the platform SDK type com.quarilix.util.logging.NdLogLevel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.logging;

public class NdLogLevel {

    public static final String INFO = "INFO";

    public static final String FINEST = "FINEST";

    public static final String SEVERE = "SEVERE";
}
