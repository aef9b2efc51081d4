/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.component.NdRmaGenerationConfig, which is not
 * available to this build. It holds only the members that this project calls. Plain stand-in: the web project
 * generation settings a caller sets; relative file names are taken against the base directory.
 */
package com.quarilix.template.repository.component;

import java.io.File;

public class NdRmaGenerationConfig {

    private String baseDirectory;
    private String webProjectName;
    private String[] buildPathEntry = new String[0];
    private String warLocation;
    private boolean overwriteExistingWar;

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public String getWebProjectName() {
        return webProjectName;
    }

    public void setWebProjectName(String webProjectName) {
        this.webProjectName = webProjectName;
    }

    public String[] getBuildPathEntry() {
        return buildPathEntry;
    }

    public void setBuildPathEntry(String[] buildPathEntry) {
        this.buildPathEntry = buildPathEntry;
    }

    public String getWarLocation() {
        return warLocation;
    }

    public void setWarLocation(String warLocation) {
        this.warLocation = warLocation;
    }

    public boolean isOverwriteExistingWar() {
        return overwriteExistingWar;
    }

    public void setOverwriteExistingWar(boolean overwriteExistingWar) {
        this.overwriteExistingWar = overwriteExistingWar;
    }

    /** The file name itself when absolute (or null), else the name within the base directory. */
    public String createAbsoluteFileName(String fileName) {
        if (fileName == null || new File(fileName).isAbsolute() || baseDirectory == null) {
            return fileName;
        }
        return new File(baseDirectory, fileName).getPath();
    }
}
