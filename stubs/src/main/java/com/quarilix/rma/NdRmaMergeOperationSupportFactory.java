/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaMergeOperationSupportFactory, which is not available to this build.
 * A plain stand-in: it makes the merge support of a comparison result.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaMergeOperationSupportFactory {

    public static NdRmaMergeOperationSupport createMergeOperationSupport(NdRmaComparisonQueryResult result) {
        return new NdRmaMergeOperationSupport(result);
    }
}
