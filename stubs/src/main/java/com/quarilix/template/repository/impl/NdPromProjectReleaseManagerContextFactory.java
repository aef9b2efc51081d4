/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromProjectReleaseManagerContextFactory, which is not available to this build.
 * Plain stand-in: builds release contexts.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdPromProjectReleaseManagerContextFactory {

    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project, NdRomExtractorConfig config) {
        return new NdPromProjectReleaseManagerContext(project, config);
    }

    /** A context whose content is narrowed by the filter instance; the configuration carries the filters. */
    public static NdPromProjectReleaseManagerContext newContext(NdPromProject project, NdRomExtractorConfig config, NdPromInstance filterInstance) {
        return new NdPromProjectReleaseManagerContext(project, config);
    }
}
