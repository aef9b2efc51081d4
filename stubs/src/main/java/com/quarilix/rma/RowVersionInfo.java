/*
 * Stand-in for the platform SDK type com.quarilix.rma.RowVersionInfo, which is not available to this build.
 * A plain stand-in: a cached row of a table node.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class RowVersionInfo {

    /** The cached table row node of an instance. */
    public com.quarilix.template.introspector.NdInstanceElementNode instanceNode;

    /** The same row node, as found by path. */
    public com.quarilix.template.introspector.NdInstanceElementNode node;
}
