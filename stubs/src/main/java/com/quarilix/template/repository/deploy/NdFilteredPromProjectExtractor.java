/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor, which is not available to this build.
 * Plain stand-in: an extractor that first narrows a project by item and entity filters.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;

public interface NdFilteredPromProjectExtractor {

    void setItemFilterConfig(NdPromItemFilterConfig config);

    void setEntityFilterConfig(NdPromEntityFilterConfig config);

    NdPromProject extractFilteredProject(NdPromProject project) throws NdRomException;
}
