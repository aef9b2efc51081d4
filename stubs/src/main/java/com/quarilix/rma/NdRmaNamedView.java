/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaNamedView, which is not available to this build.
 * A plain stand-in: a view that carries a name.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaNamedView extends NdRmaViewImpl {

    private final String viewName;

    public NdRmaNamedView(NdRmaSession session, String viewName) {
        super(session, null);
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }
}
