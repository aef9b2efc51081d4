/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProjectInvalidDirectoryException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdPromProjectInvalidDirectoryException extends NdRomException {

    public NdPromProjectInvalidDirectoryException(String message) {
        super(message);
    }
}
