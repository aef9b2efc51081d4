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

    public void setAutoUpdateEnabled(boolean enabled) {
        this.autoUpdateEnabled = enabled;
    }

    /** Without version control there is no newer version: checking in gives back the project as it is. */
    public NdRmaEntry checkIn(String comment) throws NdRMAException {
        if (project == null) {
            throw new NdRMAException("Nothing to check in");
        }
        project.save();
        return project;
    }

    /** Without version control an entry needs no check-out. */
    public void checkOut() throws NdRMAException {
    }

    public void cancelCheckOut() throws NdRMAException {
        if (project != null) {
            project.refresh();
        }
    }

    public NdRmaEntry update() throws NdRMAException {
        if (project != null) {
            project.refresh();
        }
        return project;
    }
}
