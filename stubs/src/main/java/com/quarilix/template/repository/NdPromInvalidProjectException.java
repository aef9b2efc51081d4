/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromInvalidProjectException, which is not available to this build.
 * It holds only the members that this project calls: a repository error naming the project found invalid.
 */
package com.quarilix.template.repository;

public class NdPromInvalidProjectException extends NdRomException {
    private final NdPromProject project;

    public NdPromInvalidProjectException(String message, NdPromProject project) {
        super(message);
        this.project = project;
    }

    public NdPromProject getProject() {
        return project;
    }
}
