/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaView, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface NdRmaView {

    String getViewId();

    NdRmaSession getSession();

    NdRmaViewProperties getViewProperties();

    NdRmaEntry getViewEntry();

    void setViewEntry(NdRmaEntry entry);

    String getViewNodePath();

    void setViewNodePath(String path);

    String getViewInstanceSectionName();

    NdRmaView getParentView();

    boolean isChildView();

    NdRmaView cloneView();

    /** A copy of this view that is a child of it. */
    NdRmaView cloneChildView();

    void setViewInstanceSectionName(String sectionName);

    /** Forgets the node, section and custom properties the view holds. */
    void resetView();

    void refresh() throws NdRMAException;
}
