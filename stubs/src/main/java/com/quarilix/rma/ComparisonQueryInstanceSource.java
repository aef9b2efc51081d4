/*
 * Stand-in for the platform SDK type com.quarilix.rma.ComparisonQueryInstanceSource, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public interface ComparisonQueryInstanceSource {

    default String getDiffQueryResults() {
        return null;
    }

    default String getDiffQueryId() {
        return null;
    }
}
