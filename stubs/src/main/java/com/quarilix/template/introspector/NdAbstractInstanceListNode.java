/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdAbstractInstanceListNode, which is not available to this build.
 * A plain stand-in: a node of an instance holding an ordered list of item nodes.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import java.util.ArrayList;
import java.util.List;

public class NdAbstractInstanceListNode extends NdAbstractInstanceNodeImpl {

    private final List<NdAbstractInstanceNode> items = new ArrayList<NdAbstractInstanceNode>();

    public NdAbstractInstanceListNode() {
    }

    public NdAbstractInstanceListNode(String name, String path, String instanceSectionName) {
        super(name, path, instanceSectionName);
    }

    @Override
    public boolean isList() {
        return true;
    }

    public int getCount() {
        return items.size();
    }

    public NdAbstractInstanceNode getListItemNode(int index) {
        return items.get(index);
    }

    public int indexOf(NdInstanceElementNode item) {
        return items.indexOf(item);
    }

    public void addListItemNode(int index, NdAbstractInstanceNode item) {
        items.add(index, item);
        item.setParentNode(this);
    }

    public boolean removeListItemNode(NdInstanceElementNode item) {
        return items.remove(item);
    }
}
