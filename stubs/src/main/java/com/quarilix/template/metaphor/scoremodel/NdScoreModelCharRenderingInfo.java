/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.NdScoreModelCharRenderingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import java.util.HashMap;

public class NdScoreModelCharRenderingInfo {
    private String label;

    public String getLabel() {
        return label;
    }
    private Object baseLineScore;

    public Object getBaseLineScore() {
        return baseLineScore;
    }
    private String description;

    public String getDescription() {
        return description;
    }
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
    private String validationErrors;

    public String getValidationErrors() {
        return validationErrors;
    }
    private Object invalidBinIndexes;

    public Object getInvalidBinIndexes() {
        return invalidBinIndexes;
    }
    private Object overlappingBinIndexes;

    public Object getOverlappingBinIndexes() {
        return overlappingBinIndexes;
    }
    private boolean optional;

    public boolean isOptional() {
        return optional;
    }

    public boolean containsDifferences() {
        return false;
    }
    private HashMap diffMap;

    public HashMap getDiffMap() {
        return diffMap;
    }
}
