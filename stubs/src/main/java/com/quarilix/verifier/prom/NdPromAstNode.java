/*
 * Stand-in for the platform SDK type com.quarilix.verifier.prom.NdPromAstNode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier.prom;

public class NdPromAstNode {

    private final String displayName;
    private final Object sourceAstNode;

    public NdPromAstNode(String displayName, Object sourceAstNode) {
        this.displayName = displayName;
        this.sourceAstNode = sourceAstNode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getSourceAstNode() {
        return sourceAstNode;
    }
}
