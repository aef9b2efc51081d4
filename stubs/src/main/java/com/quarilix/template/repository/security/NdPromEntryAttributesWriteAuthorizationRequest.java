/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromEntryAttributesWriteAuthorizationRequest, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: an authorization request on
 * the target entry it was made for.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromEntryAttributesWriteAuthorizationRequest extends NdPromAuthorizationRequest {

    private final NdPromEntry entry;

    public NdPromEntryAttributesWriteAuthorizationRequest(NdPromEntry entry) {
        this.entry = entry;
    }

    public NdPromEntry getTargetPromEntry() {
        return entry;
    }
}
