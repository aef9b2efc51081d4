/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaClipboard, which is not available to this build.
 * A plain stand-in: the instance nodes last copied or cut in a session (see NdRmaSessionSupport.copy,
 * cut and paste).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.ArrayList;
import java.util.List;

import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;

public class NdRmaClipboard {

    private final List<NdInstanceElementNode> content = new ArrayList<NdInstanceElementNode>();

    public boolean hasContent() {
        return !content.isEmpty();
    }

    public void clearContent() {
        content.clear();
    }

    public void removeContent(NdInstanceElementNode node) {
        content.remove(node);
    }

    public void setContent(NdInstanceElementNode[] nodes) {
        content.clear();
        for (NdInstanceElementNode node : nodes)
            content.add(node);
    }

    public NdInstanceElementNode[] getContent() {
        return content.toArray(new NdInstanceElementNode[0]);
    }

    /** Content can be pasted into a list node, or next to an item of a list. */
    public boolean canPasteContentToTarget(NdInstanceElementNode target) {
        return hasContent() && (target instanceof NdAbstractInstanceListNode
            || (target instanceof NdAbstractInstanceNode && ((NdAbstractInstanceNode) target).getParentNode() instanceof NdAbstractInstanceListNode));
    }
}
