/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryGeneratorFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryGeneratorFactory {

    public static NdRmaComparisonQueryGenerator createRmaComparisonQueryGenerator(NdRmaProject project, NdRmaComparisonQueryResult result) {
        return new NdRmaComparisonQueryGenerator(project, result);
    }
}
