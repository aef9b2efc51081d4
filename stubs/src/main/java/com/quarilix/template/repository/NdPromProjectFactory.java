/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProjectFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdPromProjectFactory {

    /** A project over a repository project directory: one that is an object model project already is given back; no other can be opened without its repository. */
    public NdPromProject createProject(NdRomProject project) throws NdRomException {
        if (project instanceof NdPromProject) {
            return (NdPromProject) project;
        }
        throw new NdRomException("Cannot open project " + project.getLocation());
    }
}
