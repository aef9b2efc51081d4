/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.code.NdCodeEditorVisualDiffRenderingInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.code;

public class NdCodeEditorVisualDiffRenderingInfo {
    private java.util.List<TextHighlight> diffTextHighlights = new java.util.ArrayList<>();

    public java.util.List<TextHighlight> getDiffTextHighlights() {
        return diffTextHighlights;
    }

    /** A highlighted stretch of text: start and end index and the kind of difference. */
    public static class TextHighlight {
        private final int startIndex;
        private final int endIndex;
        private final int diffType;

        public TextHighlight(int startIndex, int endIndex, int diffType) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.diffType = diffType;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public int getDiffType() {
            return diffType;
        }
    }
}
