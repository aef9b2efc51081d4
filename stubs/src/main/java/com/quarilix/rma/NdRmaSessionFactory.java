/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaSessionFactory, which is not available to this build.
 * A plain stand-in: it creates an empty session.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaSessionFactory {

    public static NdRmaSession createSession() {
        return new NdRmaSession();
    }
}
