/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdTableRowNode, which is not available to this build.
 * A plain stand-in: a row of a table node; it keeps its table.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

public class NdTableRowNode extends NdAbstractInstanceNodeImpl {

    private NdTableNode tableNode;

    public NdTableRowNode() {
    }

    public NdTableRowNode(String name, String path, String instanceSectionName, NdTableNode tableNode) {
        super(name, path, instanceSectionName);
        this.tableNode = tableNode;
    }

    public NdTableNode getTableNode() {
        return tableNode;
    }
}
