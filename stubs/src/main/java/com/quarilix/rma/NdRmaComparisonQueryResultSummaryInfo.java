/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryResultSummaryInfo, which is not available to this build.
 * A plain stand-in: the numbers of differences of each kind in a comparison result.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResultSummaryInfo {

    private final int additions;
    private final int deletions;
    private final int modifications;
    private final int orderChanges;

    public NdRmaComparisonQueryResultSummaryInfo(int additions, int deletions, int modifications, int orderChanges) {
        this.additions = additions;
        this.deletions = deletions;
        this.modifications = modifications;
        this.orderChanges = orderChanges;
    }

    public int getAdditions() {
        return additions;
    }

    public int getDeletions() {
        return deletions;
    }

    public int getModifications() {
        return modifications;
    }

    public int getOrderChanges() {
        return orderChanges;
    }
}
