/*
 * Stand-in for the platform SDK type com.quarilix.security.NdPrivilegedExceptionAction, which is not available to
 * this build. It holds only the members that this project calls.
 */
package com.quarilix.security;

public interface NdPrivilegedExceptionAction {

    Object run() throws Exception;
}
