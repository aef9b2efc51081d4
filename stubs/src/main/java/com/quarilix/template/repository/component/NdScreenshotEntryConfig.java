/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.component.NdScreenshotEntryConfig, which is
 * not available to this build. It holds only the members that this project calls. Plain stand-in: the path of a
 * screenshot a caller sets; a relative path is taken against the base directory.
 */
package com.quarilix.template.repository.component;

import java.io.File;

public class NdScreenshotEntryConfig {

    private String baseDirectory;
    private String path;

    public void setBaseDirectory(String baseDirectory) {
        this.baseDirectory = baseDirectory;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file name itself when absolute (or null), else the name within the base directory. */
    public String createAbsoluteFileName(String fileName) {
        if (fileName == null || new File(fileName).isAbsolute() || baseDirectory == null) {
            return fileName;
        }
        return new File(baseDirectory, fileName).getPath();
    }
}
