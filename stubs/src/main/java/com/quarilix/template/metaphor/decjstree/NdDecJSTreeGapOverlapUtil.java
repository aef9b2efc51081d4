/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.decjstree.NdDecJSTreeGapOverlapUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.decjstree;

public class NdDecJSTreeGapOverlapUtil {

    public static final String ANY_OTHER_VALUE = "Any other value";

    /** A range of a tree branch: bounds with their inclusiveness, or one discrete value. */
    public static class GapRange {
        private boolean discrete;
        private String lowerBound;
        private String upperBound;
        private boolean lowerBoundInclusive;
        private boolean upperBoundInclusive;
        private String[] values;

        public boolean isDiscrete() {
            return discrete;
        }

        public void setIsDiscrete(boolean discrete) {
            this.discrete = discrete;
        }

        public String getLowerBound() {
            return lowerBound;
        }

        public void setLowerBound(String lowerBound) {
            this.lowerBound = lowerBound;
        }

        public String getUpperBound() {
            return upperBound;
        }

        public void setUpperBound(String upperBound) {
            this.upperBound = upperBound;
        }

        public boolean isLowerBoundInclusive() {
            return lowerBoundInclusive;
        }

        public void setLowerBoundInclusive(boolean lowerBoundInclusive) {
            this.lowerBoundInclusive = lowerBoundInclusive;
        }

        public boolean isUpperBoundInclusive() {
            return upperBoundInclusive;
        }

        public void setUpperBoundInclusive(boolean upperBoundInclusive) {
            this.upperBoundInclusive = upperBoundInclusive;
        }

        public String[] getValues() {
            return values;
        }

        public void setValues(String[] values) {
            this.values = values;
        }
    }
}
