/*
 * Stand-in for the platform SDK type com.quarilix.verifier.er.NdExternalAstNode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier.er;

public class NdExternalAstNode {

    private final long id;
    private final Object content;

    public NdExternalAstNode(long id, Object content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    /** The content the node was made for. */
    public Object getContent() {
        return content;
    }
}
