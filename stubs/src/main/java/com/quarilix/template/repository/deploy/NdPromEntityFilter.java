/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromEntityFilter, which is not available to this build.
 * Plain stand-in: chooses the entities an extractor returns.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;

public interface NdPromEntityFilter {

    boolean isEntityIncluded(NdPromEntity entity) throws NdRomException;
}
