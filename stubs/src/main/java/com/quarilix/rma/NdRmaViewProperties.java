/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaViewProperties, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.Hashtable;

public class NdRmaViewProperties {

    private final Hashtable customProperties = new Hashtable();
    private boolean readOnly;

    public Hashtable getCustomProperties() {
        return customProperties;
    }

    /** Whether entries shown in the view are checked out and in implicitly: only in a versioned repository. */
    public boolean isImplicitlyVersioned() {
        return implicitlyVersioned;
    }

    public void setImplicitlyVersioned(boolean implicitlyVersioned) {
        this.implicitlyVersioned = implicitlyVersioned;
    }

    private boolean implicitlyVersioned;

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
