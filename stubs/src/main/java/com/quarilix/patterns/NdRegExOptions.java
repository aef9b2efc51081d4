/*
 * Stand-in for the platform SDK type com.quarilix.patterns.NdRegExOptions, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.patterns;

public class NdRegExOptions {
    private final boolean caseSensitive;
    private final boolean extended;

    public NdRegExOptions() {
        this(true, false);
    }

    public NdRegExOptions(boolean caseSensitive, boolean extended) {
        this.caseSensitive = caseSensitive;
        this.extended = extended;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isExtended() {
        return extended;
    }
}
