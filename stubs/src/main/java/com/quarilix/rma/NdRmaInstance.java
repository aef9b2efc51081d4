/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaInstance, which is not available to this build.
 * A plain stand-in: an instance is a tree of nodes (see com.quarilix.template.introspector); the editing
 * operations below change that tree. This stand-in has no validation or linking rules, so it reports
 * no errors.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdAbstractInstanceNodeImpl;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;

public interface NdRmaInstance {

    /** The node at the path (in the section, when one is given and the node has one), or null. */
    default NdInstanceElementNode lookupInstanceElementNode(String arg0, String arg1, boolean arg2) {
        return findNode(getInstanceElementNodesForTOC(), arg0, arg1);
    }

    default NdInstanceElementNode findNode(NdInstanceElementNode[] nodes, String sectionName, String path) {
        for (NdInstanceElementNode n : nodes) {
            NdAbstractInstanceNode node = (NdAbstractInstanceNode) n;
            boolean sectionFits = sectionName == null || sectionName.length() == 0 || node.getInstanceSectionName() == null
                || sectionName.equals(node.getInstanceSectionName());
            if (sectionFits && path != null && path.equals(node.getPath()))
                return node;
            NdInstanceElementNode found = findNode(getInstanceElementNodesForTOC(node), sectionName, path);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The node whose names from the top, joined by "/", make the display path; null when there is none. */
    default NdInstanceElementNode lookupInstanceElementNodeByDisplayPath(String displayPath) {
        return findNodeByDisplayPath(getInstanceElementNodesForTOC(), "", displayPath);
    }
    default NdInstanceElementNode findNodeByDisplayPath(NdInstanceElementNode[] nodes, String prefix, String displayPath) {
        for (NdInstanceElementNode n : nodes) {
            String path = prefix + ((NdAbstractInstanceNode) n).getName();
            if (path.equals(displayPath))
                return n;
            NdInstanceElementNode found = findNodeByDisplayPath(getInstanceElementNodesForTOC(n), path + "/", displayPath);
            if (found != null)
                return found;
        }
        return null;
    }
    /** Sets the value of a valued node. */
    default void setNodeValue(NdInstanceElementNode arg0, String arg1) {
        if (arg0 instanceof NdInstanceNodeImpl)
            ((NdInstanceNodeImpl) arg0).setValue(arg1);
    }

    /** Appends an empty item to the list node. */
    default NdInstanceElementNode addListInstance(NdInstanceElementNode arg0) {
        return addListInstance(arg0, null);
    }

    /** Appends an item (named by value, when given) to the list node. */
    default NdInstanceElementNode addListInstance(NdInstanceElementNode list, String value) {
        NdAbstractInstanceListNode l = (NdAbstractInstanceListNode) list;
        return insertItem(l, l.getCount(), false, value);
    }

    default NdInstanceElementNode addListInstanceBefore(NdInstanceElementNode list, String value, NdInstanceElementNode before) {
        NdAbstractInstanceListNode l = (NdAbstractInstanceListNode) list;
        return insertItem(l, Math.max(0, l.indexOf(before)), false, value);
    }

    default NdInstanceElementNode addListInstanceAfter(NdInstanceElementNode list, String value, NdInstanceElementNode after) {
        NdAbstractInstanceListNode l = (NdAbstractInstanceListNode) list;
        return insertItem(l, l.indexOf(after) + 1, false, value);
    }

    /** Appends a valued item holding value to the list node. */
    default NdInstanceElementNode addListValue(NdInstanceElementNode list, String value) {
        NdAbstractInstanceListNode l = (NdAbstractInstanceListNode) list;
        return insertItem(l, l.getCount(), true, value);
    }

    default NdInstanceElementNode addListValueBefore(NdInstanceElementNode list, String value, NdInstanceElementNode before) {
        NdAbstractInstanceListNode l = (NdAbstractInstanceListNode) list;
        return insertItem(l, Math.max(0, l.indexOf(before)), true, value);
    }

    default NdInstanceElementNode addListValueAfter(NdInstanceElementNode list, String value, NdInstanceElementNode after) {
        NdAbstractInstanceListNode l = (NdAbstractInstanceListNode) list;
        return insertItem(l, l.indexOf(after) + 1, true, value);
    }

    default NdInstanceElementNode insertItem(NdAbstractInstanceListNode list, int index, boolean valued, String value) {
        String path = list.getPath() + "." + list.getCount();
        NdAbstractInstanceNode item = valued ? new NdInstanceNodeImpl(list.getName(), path, list.getInstanceSectionName(), value)
            : new NdAbstractInstanceNodeImpl(value == null ? list.getName() : value, path, list.getInstanceSectionName());
        item.setInstance(this);
        // the item's own instantiation element, working in the list element's provider context
        if (list.getInstantantiationElement() instanceof com.quarilix.template.engine.NdInstantiationElement) {
            com.quarilix.template.engine.NdInstantiationElement element = valued ? new com.quarilix.template.engine.NdValuedInstance(list.getName())
                : new com.quarilix.template.engine.NdStructuredInstance(item.getName());
            if (valued)
                ((com.quarilix.template.engine.NdValuedInstance) element).setValue(value);
            element.setProviderContext(((com.quarilix.template.engine.NdInstantiationElement) list.getInstantantiationElement()).getProviderContext());
            InstanceFileContentSource.linkElement(item, element, null);
        }
        list.addListItemNode(index, item);
        return item;
    }

    /** Removes an item from its list. */
    default void deleteListNode(NdInstanceElementNode node) throws NdRMAException {
        NdAbstractInstanceNode parent = ((NdAbstractInstanceNode) node).getParentNode();
        if (!(parent instanceof NdAbstractInstanceListNode) || !((NdAbstractInstanceListNode) parent).removeListItemNode(node))
            throw new NdRMAException("The node is not an item of a list.");
    }

    default void deleteListNodes(NdInstanceElementNode[] nodes) throws NdRMAException {
        for (NdInstanceElementNode node : nodes)
            deleteListNode(node);
    }

    default void moveListNodeUp(NdInstanceElementNode node) throws NdRMAException {
        moveBy(node, -1);
    }

    default void moveListNodeDown(NdInstanceElementNode node) throws NdRMAException {
        moveBy(node, 1);
    }

    default void moveBy(NdInstanceElementNode node, int step) throws NdRMAException {
        NdAbstractInstanceListNode list = (NdAbstractInstanceListNode) ((NdAbstractInstanceNode) node).getParentNode();
        int index = list.indexOf(node);
        int target = index + step;
        if (target < 0 || target >= list.getCount())
            return;
        list.removeListItemNode(node);
        list.addListItemNode(target, (NdAbstractInstanceNode) node);
    }

    default void moveListNodesBefore(NdInstanceElementNode[] nodes, NdInstanceElementNode target) throws NdRMAException {
        NdAbstractInstanceListNode list = (NdAbstractInstanceListNode) ((NdAbstractInstanceNode) target).getParentNode();
        for (NdInstanceElementNode node : nodes) {
            list.removeListItemNode(node);
            list.addListItemNode(list.indexOf(target), (NdAbstractInstanceNode) node);
        }
    }

    default void moveListNodesAfter(NdInstanceElementNode[] nodes, NdInstanceElementNode target) throws NdRMAException {
        NdAbstractInstanceListNode list = (NdAbstractInstanceListNode) ((NdAbstractInstanceNode) target).getParentNode();
        NdInstanceElementNode last = target;
        for (NdInstanceElementNode node : nodes) {
            list.removeListItemNode(node);
            list.addListItemNode(list.indexOf(last) + 1, (NdAbstractInstanceNode) node);
            last = node;
        }
    }

    /** This stand-in has no sub-instance templates to put in a node. */
    default NdInstanceElementNode setNodeInstance(NdInstanceElementNode node, String value) throws NdRMAException {
        throw new NdRMAException("Instance " + value + " cannot be set on a node in this stand-in.");
    }

    default boolean isRulesetInstance() {
        return this instanceof NdRmaRulesetInstance;
    }

    default boolean isBusinessTermSetInstance() {
        return this instanceof NdRmaBusinessTermSetInstance;
    }

    default boolean isQueryInstance() {
        return this instanceof NdRmaQueryInstance;
    }

    default void validate() throws NdRMAException {
    }

    default void validate(int level) throws NdRMAException {
    }

    default void validate(NdInstanceElementNode node) throws NdRMAException {
    }

    default void clearEditingErrors() {
    }

    default void clearValidationErrors() {
    }

    default boolean hasEditingErrors() {
        return false;
    }

    default NdRMAException getEditingError(NdInstanceElementNode node) {
        return null;
    }

    default NdRMAException getEditingError(String path) {
        return null;
    }

    default String[] getPathsOfNodesWithEditingErrors() {
        return new String[0];
    }

    default boolean hasValidationErrors() {
        return false;
    }

    default NdRMAException getValidationError(String path) {
        return null;
    }

    default String[] getPathsOfNodesWithValidationErrors() {
        return new String[0];
    }

    default NdRMAException[] getOtherValidationsErrors() {
        return new NdRMAException[0];
    }

    default boolean hasLinkingErrors() {
        return false;
    }

    default NdRMAException[] getLinkingErrors() {
        return new NdRMAException[0];
    }

    default boolean hasLinkingFixes() {
        return false;
    }

    default NdInstantiationFix[] getLinkingFixes() {
        return new NdInstantiationFix[0];
    }

    default void fixLinkingErrors() throws NdRMAException {
    }

    /** Nodes changed as a side effect of the last edit; edits of this stand-in change no other node. */
    default NdInstanceElementNode[] getAffectedInstanceElementNodes() {
        return new NdInstanceElementNode[0];
    }

    /** The nodes of the instance whose sub-instance is stored in a file of its own. */
    default NdInstanceElementNode[] getSubInstanceStoredSeparatelyNodes() {
        java.util.List<NdInstanceElementNode> found = new java.util.ArrayList<NdInstanceElementNode>();
        collectStoredSeparately(getInstanceElementNodesForTOC(), found);
        return found.toArray(new NdInstanceElementNode[0]);
    }

    default void collectStoredSeparately(NdInstanceElementNode[] nodes, java.util.List<NdInstanceElementNode> found) {
        for (NdInstanceElementNode node : nodes) {
            if (((NdAbstractInstanceNode) node).isInstanceStoredSeparately())
                found.add(node);
            collectStoredSeparately(getInstanceElementNodesForTOC(node), found);
        }
    }

    NdRmaTemplate getTemplate();

    NdInstanceElementNode[] getInstanceElementNodesForTOC();

    NdInstanceElementNode[] getInstanceElementNodesForTOC(NdInstanceElementNode node);

    default NdRmaInstanceFile getFile() {
        return null;
    }

    /** The sub-instance nodes not yet in files of their own; this plain stand-in keeps none. */
    default NdInstanceElementNode[] getSubInstanceNotYetStoredSeparatelyNodes() {
        return new NdInstanceElementNode[0];
    }
}
