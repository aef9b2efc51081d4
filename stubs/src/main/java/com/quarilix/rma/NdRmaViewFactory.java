/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaViewFactory, which is not available to this build.
 * A plain stand-in: it creates a view on a session.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaViewFactory {

    public static NdRmaView createView(NdRmaSession session) {
        return new NdRmaViewImpl(session, null);
    }
}
