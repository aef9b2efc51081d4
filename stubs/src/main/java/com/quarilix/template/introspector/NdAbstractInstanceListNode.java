/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdAbstractInstanceListNode, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

public class NdAbstractInstanceListNode {
}
