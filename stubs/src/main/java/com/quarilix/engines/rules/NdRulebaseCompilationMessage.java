/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRulebaseCompilationMessage, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRulebaseCompilationMessage extends NdCompilationMessage {

    private final String primaryDescription;

    private final String secondaryDescription;

    private final SourcePosition sourcePosition;

    private boolean ruleBaseInfoHidden;

    public NdRulebaseCompilationMessage(int type, String text, String primaryDescription, String secondaryDescription, int begIndex, int endIndex, int line) {
        super(type, text);
        this.primaryDescription = primaryDescription;
        this.secondaryDescription = secondaryDescription;
        this.sourcePosition = new SourcePosition(begIndex, endIndex, line);
    }

    public String getPrimaryDescription() {
        return primaryDescription;
    }

    public String getSecondaryDescription() {
        return secondaryDescription;
    }

    public SourcePosition getSourcePosition() {
        return sourcePosition;
    }

    public void setRuleBaseInfoHidden(boolean hidden) {
        this.ruleBaseInfoHidden = hidden;
    }

    /** Position of a message in the compiled rule source. */
    public static class SourcePosition {
        private final int begIndex;
        private final int endIndex;
        private final int line;
    
        public SourcePosition(int begIndex, int endIndex, int line) {
            this.begIndex = begIndex;
            this.endIndex = endIndex;
            this.line = line;
        }
    
        public int getBegIndex() {
            return begIndex;
        }
    
        public int getEndIndex() {
            return endIndex;
        }
    
        public int getLine() {
            return line;
        }
    }
}
