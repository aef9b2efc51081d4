/*
 * Stand-in for the platform SDK type com.quarilix.rma.DiffQueryDifferenceHolder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;

public class DiffQueryDifferenceHolder {
    private NdPromDiffQueryDifference difference;

    public NdPromDiffQueryDifference getDifference() {
        return difference;
    }
}
