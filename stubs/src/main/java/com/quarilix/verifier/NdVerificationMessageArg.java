/*
 * Stand-in for the platform SDK type com.quarilix.verifier.NdVerificationMessageArg, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier;

public class NdVerificationMessageArg {

    private final String displayName;
    private final com.quarilix.verifier.er.NdExternalAstNode node;

    public NdVerificationMessageArg(String displayName, com.quarilix.verifier.er.NdExternalAstNode node) {
        this.displayName = displayName;
        this.node = node;
    }

    public String getDisplayName() {
        return displayName;
    }

    public com.quarilix.verifier.er.NdExternalAstNode getNode() {
        return node;
    }
}
