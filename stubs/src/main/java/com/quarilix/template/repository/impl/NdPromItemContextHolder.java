/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromItemContextHolder, which is not available to this build.
 * Plain stand-in: an item whose content can be loaded in a given (version) loading context.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;

public interface NdPromItemContextHolder {

    void setLoadingContext(NdWorkspaceItemLoadingContext context);
}
