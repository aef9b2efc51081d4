/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProjectReleaseManagerContext, which is not available to this build.
 * Plain stand-in: the project being released, with the extractor configuration that selects its content.
 */
package com.quarilix.template.repository;

import com.quarilix.template.repository.deploy.NdRomExtractorConfig;

public class NdPromProjectReleaseManagerContext {

    private final NdPromProject project;

    private final NdRomExtractorConfig extractorConfig;

    public NdPromProjectReleaseManagerContext(NdPromProject project, NdRomExtractorConfig extractorConfig) {
        this.project = project;
        this.extractorConfig = extractorConfig;
    }

    public NdPromProject getProject() {
        return project;
    }

    public NdRomExtractorConfig getExtractorConfig() {
        return extractorConfig;
    }
}
