/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

public interface NdRmaProject extends NdRmaFile {

    NdRmaRepository getRepository();

    String getDescription();

    void setDescription(String description);

    void setDisplayName(String displayName);

    boolean isModified();

    void save() throws NdRMAException;

    void refresh() throws NdRMAException;

    void dispose() throws NdRMAException;

    boolean isMultiProject();

    NdRmaSubProject[] getSubProjects() throws NdRMAException;

    NdRmaSubProject addSubProject(NdLocation location) throws NdRMAException;

    void removeSubProject(NdLocation location) throws NdRMAException;

    NdRmaEntry lookupEntryByLocation(NdLocation location) throws NdRMAException;

    NdRmaDirectory[] getDirectories(boolean includeSystemDirectories) throws NdRMAException;

    NdRmaDirectory addDirectory(String name) throws NdRMAException;

    NdRmaInstance[] getInstancesBySubType(boolean includeSubProjects, int subType) throws NdRMAException;

    NdRmaInstance[] getFilterInstances(boolean includeSubProjects) throws NdRMAException;

    NdRmaBusinessTermSetInstance[] getBusinessTermSetInstances(boolean includeSubProjects) throws NdRMAException;

    NdRmaBom[] getBoms() throws NdRMAException;

    NdRmaBom[] getBoms(String bomType) throws NdRMAException;

    void updateProjectClasspath(String[] classpath) throws NdRMAException;

    EntryFilterManager getEntryFilterManager();

    NdRmaProjectVersioningOperations getVersioningOperations();

    /** Compiles the project's rules; this stand-in's projects hold none, so there is nothing to do. */
    default void compile() throws NdRMAException {
    }

    /** The errors of the last compile (none: see compile). */
    default NdRMAException[] getCompileErrors() {
        return new NdRMAException[0];
    }
}
