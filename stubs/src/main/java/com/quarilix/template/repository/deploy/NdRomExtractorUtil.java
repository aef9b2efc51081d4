/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdRomExtractorUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.NdPromProject;
public class NdRomExtractorUtil {

    /** An extractor configuration for a filter instance; the instance's filters are not read by this stand-in. */
    public static NdRomExtractorConfig getExtractorConfigFromInstance(NdPromProject project, NdPromInstance instance) {
        return new NdRomExtractorConfig();
    }
}
