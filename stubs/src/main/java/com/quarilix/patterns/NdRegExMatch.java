/*
 * Stand-in for the platform SDK type com.quarilix.patterns.NdRegExMatch, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.patterns;

public class NdRegExMatch {
    private final String match;
    private final String[] submatch;

    public NdRegExMatch(String match, String[] submatch) {
        this.match = match;
        this.submatch = submatch;
    }

    /** The matched text, or null when nothing matched. */
    public String getMatch() {
        return match;
    }

    /** The text of each group of the match. */
    public String[] getSubmatch() {
        return submatch;
    }
}
