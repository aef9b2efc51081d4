/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorModelException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorModelException extends RuntimeException {

    public NdMetaphorModelException(String arg0) {
        super(arg0);
    }
}
