/*
 * Stand-in for the platform SDK type com.quarilix.metaphor.code.NdCodeSyntaxError, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.metaphor.code;

public class NdCodeSyntaxError extends Exception {
    private final int line;
    private final int startOffset;
    private final int endOffset;

    public NdCodeSyntaxError(String message, int line, int startOffset, int endOffset) {
        super(message);
        this.line = line;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public int getLine() {
        return line;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
