/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.security.NdPromAuthorizationRequest, which is not available to this build.
 * Plain stand-in holding only the members that this project calls: a request to act on a
 * repository entry, which an authorization manager allows or refuses.
 */
package com.quarilix.template.repository.security;

public abstract class NdPromAuthorizationRequest {
}
