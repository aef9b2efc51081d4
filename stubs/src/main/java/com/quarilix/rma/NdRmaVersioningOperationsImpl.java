/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaVersioningOperationsImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaVersioningOperationsImpl implements NdRmaProjectVersioningOperations {

    private NdRmaProject project;

    public NdRmaVersioningOperationsImpl() {
    }

    public NdRmaVersioningOperationsImpl(NdRmaProject project) {
        this.project = project;
    }

    /** Brings the project up to date: re-reads it and gives it back. */
    public Object updateProject(boolean allowOverwrite) throws NdRMAException {
        if (project != null) project.refresh();
        return project;
    }

    private boolean autoUpdateEnabled;

    /** Turning auto-update on brings the files of a project of a versioned repository up to date now. */
    public void setAutoUpdateEnabled(boolean enabled) throws NdRMAException {
        this.autoUpdateEnabled = enabled;
        if (enabled && project instanceof NdRmaProjectImpl && project.getRepository().isVersionControlled()) {
            project.getRepository().versioningOperations(project, ((NdRmaProjectImpl) project).getFolder()).update();
            project.refresh();
        }
    }

    /** The operations of the version store on the project's "project.properties", in a versioned repository; else null. */
    private NdRmaEntryVersioningOperations versioned() {
        return project instanceof NdRmaProjectImpl && project.getRepository().isVersionControlled()
            ? project.getRepository().versioningOperations(project, new java.io.File(((NdRmaProjectImpl) project).getFolder(), NdRmaRepository.PROJECT_FILE))
            : null;
    }

    /** Saves the project, and keeps it as a new version in a versioned repository; without version control it is given back as it is. */
    public NdRmaEntry checkIn(String comment) throws NdRMAException {
        if (project == null) {
            throw new NdRMAException("Nothing to check in");
        }
        if (versioned() == null || project.isModified()) {
            project.save();
        }
        if (versioned() != null) {
            versioned().checkIn(comment);
        }
        return project;
    }

    /** Without version control an entry needs no check-out. */
    public void checkOut() throws NdRMAException {
        if (versioned() != null) {
            versioned().checkOut();
        }
    }

    public void cancelCheckOut() throws NdRMAException {
        if (versioned() != null) {
            versioned().cancelCheckOut();
        }
        if (project != null) {
            project.refresh();
        }
    }

    /** In a versioned repository, brings the project's files (its whole folder, as setAutoUpdateEnabled) to their latest versions. */
    public NdRmaEntry update() throws NdRMAException {
        if (versioned() != null) {
            project.getRepository().versioningOperations(project, ((NdRmaProjectImpl) project).getFolder()).update();
        }
        if (project != null) {
            project.refresh();
        }
        return project;
    }
}
