/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Date;

import com.quarilix.repository.naming.NdLocation;

public interface NdRmaProjectInfo {

    NdLocation getLocation();

    String getDisplayName();

    String getDescription();

    String getGUID();

    String getCreatedBy();

    Date getLastModifiedDate();

    NdLocation[] getSubProjectLocations();

    boolean isProjectLocationValid();

    boolean isLocallyCreatedByThisUser();

    boolean isUpToDate();

    boolean isUpdateNeeded();

    void projectDispose();
}
