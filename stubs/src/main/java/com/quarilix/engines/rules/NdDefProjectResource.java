/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdDefProjectResource, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdDefProjectResource {

    /** The entries joined by the path separator. */
    public static String getStringFromClasspathEntries(String[] entries) {
        return entries == null ? "" : String.join(java.io.File.pathSeparator, entries);
    }
}
