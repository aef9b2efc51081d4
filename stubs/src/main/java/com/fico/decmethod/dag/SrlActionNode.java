/*
 * Stand-in for the platform SDK type com.fico.decmethod.dag.SrlActionNode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.decmethod.dag;

public class SrlActionNode {
}
