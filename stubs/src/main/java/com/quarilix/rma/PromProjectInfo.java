/*
 * Stand-in for the platform SDK type com.quarilix.rma.PromProjectInfo, which is not available to this build.
 * A plain stand-in: what a repository knows of the project at a location, read when it is made.\n * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Date;

import com.quarilix.repository.naming.NdLocation;

public class PromProjectInfo implements NdRmaProjectInfo {

    private final NdLocation location;
    private final boolean valid;
    private String displayName;
    private String description;
    private String guid;
    private Date lastModifiedDate;
    private NdLocation[] subProjectLocations = new NdLocation[0];

    PromProjectInfo(NdRmaRepository repository, NdLocation location) {
        this.location = location;
        NdRmaProject project = null;
        try {
            project = repository.isExistingProjectLocation(location) ? repository.openProject(location) : null;
        } catch (NdRMAException e) {
            project = null;
        }
        this.valid = project != null;
        this.promProject = project instanceof NdRmaProjectImpl ? ((NdRmaProjectImpl) project).getPromProject() : null;
        if (project != null) {
            try {
                displayName = project.getDisplayName();
            } catch (NdRMAException e) {
                throw new com.quarilix.util.NdWrappedRuntimeException(e);
            }
            guid = NdRmaPromProjectAdapter.guidOf(project);
            description = project.getDescription();
            lastModifiedDate = project.getLastModifiedDate();
            try {
                NdRmaSubProject[] subs = project.getSubProjects();
                subProjectLocations = new NdLocation[subs.length];
                for (int i = 0; i < subs.length; i++) {
                    subProjectLocations[i] = subs[i].getLocation();
                }
            } catch (NdRMAException e) {
                subProjectLocations = new NdLocation[0];
            }
        }
    }

    public NdLocation getLocation() {
        return location;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /** The project's "guid" attribute (see NdRmaPromProjectAdapter.guidOf). */
    public String getGUID() {
        return guid != null ? guid : location.toString().replaceAll("[^A-Za-z0-9]", "_");
    }

    public String getCreatedBy() {
        return null;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public NdLocation[] getSubProjectLocations() {
        return subProjectLocations;
    }

    public void setSubProjectLocations(NdLocation[] subProjectLocations) {
        this.subProjectLocations = subProjectLocations;
    }

    public boolean isProjectLocationValid() {
        return valid;
    }

    public boolean isLocallyCreatedByThisUser() {
        return false;
    }

    public boolean isUpToDate() {
        return true;
    }

    public boolean isUpdateNeeded() {
        return false;
    }

    public void projectDispose() {
    }

    private com.quarilix.template.repository.NdPromProject promProject;

    /** The rule repository project behind the project, when it was opened. */
    public com.quarilix.template.repository.NdPromProject getPromProject() {
        return promProject;
    }

    /** The rule repository project loaded for this info, when it was opened. */
    public com.quarilix.template.repository.NdPromProject getLoadedPromProject() {
        return promProject;
    }
}
