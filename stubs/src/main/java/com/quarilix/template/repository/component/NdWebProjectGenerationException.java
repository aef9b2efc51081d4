/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.component.NdWebProjectGenerationException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.component;

public class NdWebProjectGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public NdWebProjectGenerationException(String message) {
        super(message);
    }
}
