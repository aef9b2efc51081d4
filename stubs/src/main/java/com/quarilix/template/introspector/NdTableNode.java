/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdTableNode, which is not available to this build.
 * A plain stand-in: a list node of an instance whose items are table rows.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

public class NdTableNode extends NdAbstractInstanceListNode {

    public NdTableNode() {
    }

    public NdTableNode(String name, String path, String instanceSectionName) {
        super(name, path, instanceSectionName);
    }
}
