/*
 * Stand-in for the platform SDK type com.quarilix.util.NdWrappedThrowable, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public interface NdWrappedThrowable {

    /** The throwable this one wraps (itself where it wraps none). */
    Throwable getSourceThrowable();
}
