/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdInstanceListNode, which is not available to this build.
 * A plain stand-in: a list node of an instance (see NdAbstractInstanceListNode).
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

public class NdInstanceListNode extends NdAbstractInstanceListNode {

    public NdInstanceListNode() {
    }

    public NdInstanceListNode(String name, String path, String instanceSectionName) {
        super(name, path, instanceSectionName);
    }
}
