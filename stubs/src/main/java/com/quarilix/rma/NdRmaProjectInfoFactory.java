/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectInfoFactory, which is not available to this build.
 * A plain stand-in: it reads the project information at a location of a repository.\n * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

public class NdRmaProjectInfoFactory {

    public static NdRmaProjectInfo getRmaProjectInfo(NdRmaRepository repository, NdLocation location, boolean defaults) throws NdRMAException {
        return new PromProjectInfo(repository, location);
    }

    /** The project info with the given options (the options do not change what this stand-in reads). */
    public static NdRmaProjectInfo getRmaProjectInfo(NdRmaRepository repository, NdLocation location, boolean defaults, boolean options) throws NdRMAException {
        return getRmaProjectInfo(repository, location, defaults);
    }

    /** The info of an open project, read at its location in its repository. */
    public static NdRmaProjectInfo getRmaProjectInfo(NdRmaProject project, boolean options) throws NdRMAException {
        return getRmaProjectInfo(project.getRepository(), project.getLocation(), true, options);
    }
}
