/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryResultsTargetInfo {
    private final NdPromDiffQueryDifference difference;
    private final String methodName;
    private final String target;

    public NdPromDiffQueryResultsTargetInfo(NdPromDiffQueryDifference difference, String methodName, String target) {
        this.difference = difference;
        this.methodName = methodName;
        this.target = target;
    }

    public NdPromDiffQueryDifference getDifference() {
        return difference;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getTarget() {
        return target;
    }
}
