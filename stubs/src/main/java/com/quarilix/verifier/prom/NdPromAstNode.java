/*
 * Stand-in for the platform SDK type com.quarilix.verifier.prom.NdPromAstNode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.verifier.prom;

public class NdPromAstNode {
}
