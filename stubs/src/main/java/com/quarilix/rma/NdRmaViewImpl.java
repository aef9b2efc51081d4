/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaViewImpl, which is not available to this build.
 * A plain stand-in: a view keeps the entry and node path a caller shows in it.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.concurrent.atomic.AtomicLong;

public class NdRmaViewImpl implements NdRmaView {

    private static final AtomicLong nextId = new AtomicLong(1);

    private final String viewId;
    private final NdRmaSession session;
    private final String groupId;
    private NdRmaViewProperties viewProperties = new NdRmaViewProperties();
    private NdRmaEntry viewEntry;
    private String viewNodePath;
    private String viewInstanceSectionName;
    private NdRmaView parentView;

    public NdRmaViewImpl(NdRmaSession session, String groupId) {
        this.viewId = "view" + nextId.getAndIncrement();
        this.session = session;
        this.groupId = groupId;
    }

    public String getViewId() {
        return viewId;
    }

    public NdRmaSession getSession() {
        return session;
    }

    public NdRmaViewProperties getViewProperties() {
        return viewProperties;
    }

    public NdRmaEntry getViewEntry() {
        return viewEntry;
    }

    public void setViewEntry(NdRmaEntry entry) {
        this.viewEntry = entry;
    }

    public String getViewNodePath() {
        return viewNodePath;
    }

    public void setViewNodePath(String path) {
        this.viewNodePath = path;
    }

    public String getViewInstanceSectionName() {
        return viewInstanceSectionName;
    }

    public NdRmaView getParentView() {
        return parentView;
    }

    public boolean isChildView() {
        return parentView != null;
    }

    public NdRmaView cloneView() {
        NdRmaViewImpl clone = new NdRmaViewImpl(session, groupId);
        clone.viewEntry = viewEntry;
        clone.viewNodePath = viewNodePath;
        clone.viewInstanceSectionName = viewInstanceSectionName;
        clone.parentView = this;
        clone.viewProperties.getCustomProperties().putAll(viewProperties.getCustomProperties());
        return clone;
    }

    public void refresh() throws NdRMAException {
    }

    public NdRmaView cloneChildView() {
        return cloneView();
    }

    public void setViewInstanceSectionName(String sectionName) {
        this.viewInstanceSectionName = sectionName;
    }

    public void resetView() {
        viewNodePath = null;
        viewInstanceSectionName = null;
        viewProperties.getCustomProperties().clear();
    }
}
