/*
 * Holds per-resource save results alongside the resource's property table: whether saving is
 * allowed and why not, whether the save failed and why, and optional statistics. A new record
 * starts as allowed and not failed, with no reasons and no statistics.
 */
package com.quarilix.rmaserver.resources;

import java.util.Hashtable;

/**
 * Default/general reporting of information about a resource that might have just been saved to a project.
 */
public class NdRmaSavedResourceInfo {
    private Hashtable resourceProps = null;
    private boolean saveAllowed = true;
    private String cannotSaveReason = null;
    private boolean saveFailed = false;
    private String saveFailReason = null;
    private NdSavedResourceStatistics statistics = null;

    /**
     * The table is stored as given rather than copied, so later changes by the caller are visible
     * through this record.
     */
    public NdRmaSavedResourceInfo(Hashtable resourceProperties) {
        this.resourceProps = resourceProperties;
    }

    public Hashtable getResourceProps() {
        return this.resourceProps;
    }

    /**
     * Reads the "fileName" entry, and throws NullPointerException if the record was built with a
     * null table.
     */
    public String getResourceName() {
        return (String)this.resourceProps.get("fileName");
    }

    public boolean canSave() {
        return this.saveAllowed;
    }

    public void setCanSave(boolean saveAllowed) {
        this.saveAllowed = saveAllowed;
    }

    public String getCannotSaveReason() {
        return this.cannotSaveReason;
    }

    public void setCannotSaveReason(String reason) {
        this.cannotSaveReason = reason;
    }

    public boolean isSaveFailed() {
        return this.saveFailed;
    }

    public void setSaveFailed(boolean saveFailed) {
        this.saveFailed = saveFailed;
    }

    public String getSaveFailReason() {
        return this.saveFailReason;
    }

    public void setSaveFailReason(String reason) {
        this.saveFailReason = reason;
    }

    public void setStatistics(NdSavedResourceStatistics value) {
        this.statistics = value;
    }

    public NdSavedResourceStatistics getStatistics() {
        return this.statistics;
    }
}
