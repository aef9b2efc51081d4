/*
 * Stand-in for the platform SDK type com.quarilix.rmax.NdRmaxSessionLink, which is not available to this build.
 * A plain stand-in: the link of a rules execution host session to the rule maintenance session it was given.
 * It holds only the members that this project calls.
 */
package com.quarilix.rmax;

import com.quarilix.rma.NdRmaSession;

public class NdRmaxSessionLink {

    private final NdRmaSession rmaSession;

    public NdRmaxSessionLink(NdRmaSession rmaSession) {
        this.rmaSession = rmaSession;
    }

    public NdRmaSession getRmaSessionForResource(Object resource) {
        return rmaSession;
    }
}
