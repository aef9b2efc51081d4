/*
 * Stand-in for the platform SDK type com.quarilix.objects.jpmml.PmmlExecutorSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.jpmml;

public class PmmlExecutorSupport {

    /**
     * Whether PMML executor models are supported. That support needs the PMML executor licence, and the licence
     * service stand-in always refuses, so the answer is always false.
     */
    public static boolean isSupported() {
        return false;
    }
}
