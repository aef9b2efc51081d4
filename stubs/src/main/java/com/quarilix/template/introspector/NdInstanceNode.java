/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdInstanceNode, which is not available to this build.
 * A plain stand-in: a node of an instance that holds a value.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

public interface NdInstanceNode {

    String getValue();
}
