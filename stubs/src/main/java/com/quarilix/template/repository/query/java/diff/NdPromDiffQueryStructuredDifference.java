/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryStructuredDifference extends NdPromDiffQueryDifference {
    private NdPromDiffQueryDifference[] differences;

    public NdPromDiffQueryDifference[] getDifferences() {
        return differences;
    }
}
