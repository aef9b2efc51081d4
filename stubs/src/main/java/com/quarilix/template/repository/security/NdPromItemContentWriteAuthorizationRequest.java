/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromItemContentWriteAuthorizationRequest, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: an authorization request on
 * the target entry it was made for.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromItemContentWriteAuthorizationRequest extends NdPromAuthorizationRequest {

    private final NdPromEntry entry;

    public NdPromItemContentWriteAuthorizationRequest(NdPromEntry entry) {
        this.entry = entry;
    }

    public NdPromEntry getTargetPromEntry() {
        return entry;
    }
}
