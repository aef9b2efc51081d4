/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromProjectProjectAttributesReadAuthorizationRequest, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: an authorization request on
 * the project entry it was made for.
 */
package com.quarilix.template.repository.security;

import com.quarilix.template.repository.NdPromEntry;

public class NdPromProjectProjectAttributesReadAuthorizationRequest extends NdPromAuthorizationRequest {

    private final NdPromEntry entry;

    public NdPromProjectProjectAttributesReadAuthorizationRequest(NdPromEntry entry) {
        this.entry = entry;
    }

    public NdPromEntry getProject() {
        return entry;
    }
}
