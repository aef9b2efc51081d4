/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorInstanceModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;

public class NdMetaphorInstanceModel {
    private NdPromDiffQueryResultsTargetInfo diffQueryResultsTargetInfo;

    public NdPromDiffQueryResultsTargetInfo getDiffQueryResultsTargetInfo() {
        return diffQueryResultsTargetInfo;
    }

    public void setDiffQueryResultsTargetInfo(NdPromDiffQueryResultsTargetInfo diffQueryResultsTargetInfo) {
        this.diffQueryResultsTargetInfo = diffQueryResultsTargetInfo;
    }
}
