/*
 * Stand-in for the platform SDK type com.quarilix.verifier.er.NdExternalAstNode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier.er;

public class NdExternalAstNode {
}
