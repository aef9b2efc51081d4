/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelCharRenderingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import java.util.HashMap;

public class NdScoreModelCharRenderingInfo {
    private final String label;
    private final String baseLineScore;
    private final String description;
    private final boolean optional;

    public NdScoreModelCharRenderingInfo(String label, String baseLineScore, String description, boolean optional) {
        this.label = label;
        this.baseLineScore = baseLineScore;
        this.description = description;
        this.optional = optional;
    }

    public String getLabel() {
        return label;
    }

    public String getBaseLineScore() {
        return baseLineScore;
    }

    public String getDescription() {
        return description;
    }

    /** The stand-in does not check bins against each other. */
    public boolean isValid() {
        return true;
    }

    public String getValidationErrors() {
        return "";
    }

    public int[] getInvalidBinIndexes() {
        return new int[0];
    }

    public int[] getOverlappingBinIndexes() {
        return new int[0];
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean containsDifferences() {
        return false;
    }

    public HashMap getDiffMap() {
        return new HashMap();
    }
}
