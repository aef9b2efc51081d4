/*
 * Stand-in for the platform SDK type com.quarilix.util.NdStaticInitializer, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdStaticInitializer {

    /** Nothing needs preparing before the first handler runs here. */
    public static void initialize() {
    }
}
