/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaSession, which is not available to this build.
 * A plain stand-in: it keeps the repository, project, views and properties a caller gives it.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.quarilix.util.NdClassLoadingContext;

public class NdRmaSession {

    private NdRmaSessionProperties sessionProperties = new NdRmaSessionProperties();
    private NdRmaRepository repository;
    private NdRmaProject project;
    private final Map<String, NdRmaView> views = new LinkedHashMap<String, NdRmaView>();
    private NdClassLoadingContext globalClassLoadingContext;
    private final List<NdRmaEntry> mergedEntries = new ArrayList<NdRmaEntry>();
    private Object[] recoveryState;
    private final NdRmaClipboard clipboard = new NdRmaClipboard();

    public NdRmaClipboard getClipboard() {
        return clipboard;
    }

    public NdRmaSessionProperties getSessionProperties() {
        return sessionProperties;
    }

    public NdRmaRepository getRepository() {
        return repository;
    }

    public void setRepository(NdRmaRepository repository) {
        this.repository = repository;
    }

    public boolean hasRepository() {
        return repository != null;
    }

    public NdRmaProject getProject() {
        return project;
    }

    public void setProject(NdRmaProject project) {
        this.project = project;
    }

    public NdRmaView getView(String viewId) {
        return viewId == null ? null : views.get(viewId);
    }

    public void openView(NdRmaView view) {
        views.put(view.getViewId(), view);
    }

    public void closeView(String viewId) {
        views.remove(viewId);
    }

    public void closeAllViews() {
        views.clear();
    }

    public NdRmaView[] getAllViews() {
        return views.values().toArray(new NdRmaView[0]);
    }

    /** The id of the session's first (main) view, or null when none is open. */
    public String getRmaViewId() {
        return views.isEmpty() ? null : views.keySet().iterator().next();
    }

    public NdClassLoadingContext getGlobalClassLoadingContext() {
        return globalClassLoadingContext;
    }

    public void setGlobalClassLoadingContext(NdClassLoadingContext globalClassLoadingContext) {
        this.globalClassLoadingContext = globalClassLoadingContext;
    }

    public void addMergedRmaEntry(NdRmaEntry entry) {
        mergedEntries.add(entry);
    }

    /** Remembers the repository, project and open views so that restoreRecoveryState can go back to them. */
    public void captureRecoveryState() {
        recoveryState = new Object[] { repository, project, new LinkedHashMap<String, NdRmaView>(views) };
    }

    @SuppressWarnings("unchecked")
    public void restoreRecoveryState() {
        if (recoveryState == null) {
            return;
        }
        repository = (NdRmaRepository) recoveryState[0];
        project = (NdRmaProject) recoveryState[1];
        views.clear();
        views.putAll((Map<String, NdRmaView>) recoveryState[2]);
    }

    /** Drops the project and views; the repository connection and properties stay. */
    public void resetSession() {
        project = null;
        views.clear();
        mergedEntries.clear();
    }

    public NdRmaSession cloneSession() {
        NdRmaSession clone = new NdRmaSession();
        clone.sessionProperties = sessionProperties.copy();
        clone.repository = repository;
        clone.project = project;
        clone.globalClassLoadingContext = globalClassLoadingContext;
        return clone;
    }

    public void cleanupOnSessionEnd() {
        if (project != null) {
            try {
                project.dispose();
            } catch (NdRMAException e) {
                // the session ends anyway
            }
        }
        resetSession();
        recoveryState = null;
    }
}
