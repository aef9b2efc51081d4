/*
 * Stand-in for the platform SDK type com.quarilix.security.NdAccessController, which is not available to this build.
 * It holds only the members that this project calls. Working replacement: runs the action and wraps what it throws
 * in an NdSecurityException (no security manager is in use, so nothing more is needed).
 */
package com.quarilix.security;

public class NdAccessController {

    public static Object doPrivileged(NdPrivilegedExceptionAction action) throws NdSecurityException {
        try {
            return action.run();
        } catch (Exception e) {
            throw new NdSecurityException(e);
        }
    }
}
