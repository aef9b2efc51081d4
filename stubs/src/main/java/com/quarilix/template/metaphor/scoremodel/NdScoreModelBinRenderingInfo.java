/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelBinRenderingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import java.util.HashMap;

public class NdScoreModelBinRenderingInfo {
    private final String label;
    private final String scoreWeight;
    private final String reasonCodeName;
    private final boolean unexpected;

    public NdScoreModelBinRenderingInfo(String label, String scoreWeight, String reasonCodeName, boolean unexpected) {
        this.label = label;
        this.scoreWeight = scoreWeight;
        this.reasonCodeName = reasonCodeName;
        this.unexpected = unexpected;
    }

    public boolean isAllOther() {
        return false;
    }

    public String getLabel() {
        return label;
    }

    public String getScoreWeight() {
        return scoreWeight;
    }

    public boolean isUnexpected() {
        return unexpected;
    }

    public String getReasonCodeName() {
        return reasonCodeName;
    }

    public String getReasonMessage() {
        return "";
    }

    public boolean containsDifferences() {
        return false;
    }

    public HashMap getDiffMap() {
        return new HashMap();
    }
}
