/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelBinRenderingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import java.util.HashMap;

public class NdScoreModelBinRenderingInfo {
    private boolean allOther;

    public boolean isAllOther() {
        return allOther;
    }
    private String label;

    public String getLabel() {
        return label;
    }
    private Object scoreWeight;

    public Object getScoreWeight() {
        return scoreWeight;
    }
    private boolean unexpected;

    public boolean isUnexpected() {
        return unexpected;
    }
    private String reasonCodeName;

    public String getReasonCodeName() {
        return reasonCodeName;
    }
    private Object reasonMessage;

    public Object getReasonMessage() {
        return reasonMessage;
    }

    public boolean containsDifferences() {
        return false;
    }
    private HashMap diffMap;

    public HashMap getDiffMap() {
        return diffMap;
    }
}
