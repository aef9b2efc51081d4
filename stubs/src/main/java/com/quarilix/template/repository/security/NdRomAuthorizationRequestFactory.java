/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.security;

public class NdRomAuthorizationRequestFactory {

    /** A request to read the content of the project's items (it targets no single entry). */
    public static NdPromAuthorizationRequest newPromItemContentReadRequest(com.quarilix.template.repository.NdPromProject project) {
        return new NdPromItemContentReadAuthorizationRequest(null);
    }

    /** A request to change the content of the project's items (it targets no single entry). */
    public static NdPromAuthorizationRequest newPromItemContentWriteRequest(com.quarilix.template.repository.NdPromProject project) {
        return new NdPromItemContentWriteAuthorizationRequest(null);
    }
}
