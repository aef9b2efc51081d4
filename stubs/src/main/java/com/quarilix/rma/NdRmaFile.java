/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaFile, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Date;

public interface NdRmaFile extends NdRmaEntry {

    Date getLastModifiedDate();

    NdRmaEntry getOriginalTipEntry();

    boolean isFileVersion();

    String getSubInstancePath();

    String getSubInstanceIdePath();

    NdRmaInstanceFile getRootInstanceFile();

    void setModified(boolean modified);

    /** Without version control no file is marked deleted. */
    default boolean isLogicallyDeleted() {
        return false;
    }

    default NdRmaInstance getInstance() {
        return null;
    }
}
