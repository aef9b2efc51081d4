/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.internal.NdLightweightProject, which is not available to this build.
 * Plain stand-in: the times a project was last modified (in its files and in version control).
 */
package com.quarilix.repository.base.internal;

public class NdLightweightProject {
    private final long lastModified;
    private final long versioningLastModified;

    public NdLightweightProject(long lastModified, long versioningLastModified) {
        this.lastModified = lastModified;
        this.versioningLastModified = versioningLastModified;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getVersioningLastModified() {
        return versioningLastModified;
    }
}
