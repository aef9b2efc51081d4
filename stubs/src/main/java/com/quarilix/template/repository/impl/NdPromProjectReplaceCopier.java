/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromProjectReplaceCopier, which is not available to this build.
 * Plain stand-in: a project copier (see NdPromProjectCopier).
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;

public class NdPromProjectReplaceCopier extends NdPromProjectCopier {

    public NdPromProjectReplaceCopier(NdPromProjectReleaseManagerContext context, NdPromProjectPublicationManagerConfig config,
                                   NdPromPublishedTargetContext target) {
        super(context, config, target);
    }
}
