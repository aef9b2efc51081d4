/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromDirectoryItemRemoveAuthorizationRequest, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: an authorization request on
 * the target entry it was made for.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromDirectoryItemRemoveAuthorizationRequest extends NdPromAuthorizationRequest {

    private final NdPromEntry entry;

    public NdPromDirectoryItemRemoveAuthorizationRequest(NdPromEntry entry) {
        this.entry = entry;
    }

    public NdPromEntry getTargetPromEntry() {
        return entry;
    }
}
