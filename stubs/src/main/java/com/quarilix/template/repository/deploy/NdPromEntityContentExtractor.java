/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromEntityContentExtractor, which is not available to this build.
 * Plain stand-in: extracts the entity contents of a project.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromEntityContentExtractor extends NdRomExtractor {

    NdPromEntityContent[] extract(NdPromProject project) throws NdRomException;
}
