/*
 * Stand-in for the platform SDK type com.quarilix.objects.jpmml.JpmmlExecutorLicense, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.jpmml;

public class JpmmlExecutorLicense {

    /** The licence service stand-in always refuses: no executor licence is installed. */
    public static boolean isInstalled() {
        return false;
    }
}
