/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdCompilationMessage, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdCompilationMessage {

    private final int type;

    private final String text;

    public NdCompilationMessage(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }
}
