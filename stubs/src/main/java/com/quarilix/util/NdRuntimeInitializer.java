/*
 * Stand-in for the platform SDK type com.quarilix.util.NdRuntimeInitializer, which is not available to this build.
 * A working replacement: records that the runtime was initialized (nothing else needs setting up here).
 */
package com.quarilix.util;

public class NdRuntimeInitializer {

    private static volatile boolean initialized;

    /** Prepares the runtime once: there is nothing more to set up than to record it. */
    public static void initialize() {
        initialized = true;
    }
}
