/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromItemFilter, which is not available to this build.
 * Plain stand-in: decides which project items are extracted.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

public interface NdPromItemFilter {

    boolean isPromItemIncluded(NdPromItem item) throws NdRomException;
}
