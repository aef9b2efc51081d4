/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdPromQueryUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdPromQueryUtil {

    /** The content a verified node stands for: the node's own content. */
    public static Object getVerificationNode(com.quarilix.verifier.er.NdExternalAstNode node, boolean resolve) {
        return node == null ? null : node.getContent();
    }
}
