/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.impl.NdPromProjectCopierInternalSessionData, which is not available to this build.
 * Plain stand-in: the exceptions and copied entry locations of a copy session.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromProjectCopierSessionData;

import java.util.Vector;

public class NdPromProjectCopierInternalSessionData implements NdPromProjectCopierSessionData {

    private final Vector exceptions = new Vector();

    private final Vector copiedLocations = new Vector();

    public Vector getExceptions() {
        return exceptions;
    }

    public Vector getCopiedLocations() {
        return copiedLocations;
    }
}
