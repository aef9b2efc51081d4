/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.NdAbstractInstanceNode, which is not available to this build.
 * A plain stand-in: a named node at a path of an instance (in a section), with its child
 * nodes and the flags and values its maker sets.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import java.util.ArrayList;
import java.util.List;

import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.template.engine.NdSourceInfo;

public class NdAbstractInstanceNode extends NdInstanceElementNode {
    private String uidPath;
    private String name;
    private String path;
    private String instanceSectionName;
    private int type;
    private int subType;
    private int contentType;
    private boolean selectable = true;
    private boolean shownInTableOfContents;
    private boolean folderValue;
    private boolean sourceDefined;
    private String[] valueOptions;
    private NdSourceInfo sourceInfo;
    private NdRmaEditableFile instanceStoredSeparatelyFile;
    private final List<NdAbstractInstanceNode> childNodes = new ArrayList<NdAbstractInstanceNode>();
    private NdAbstractInstanceNode parentNode;

    public NdAbstractInstanceNode() {
    }

    public NdAbstractInstanceNode(String name, String path, String instanceSectionName) {
        this.name = name;
        this.path = path;
        this.uidPath = path;
        this.instanceSectionName = instanceSectionName;
    }

    public String getUidPath() {
        return uidPath;
    }

    public void setUidPath(String uidPath) {
        this.uidPath = uidPath;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getInstanceSectionName() {
        return instanceSectionName;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setTypes(int type, int subType, int contentType) {
        this.type = type;
        this.subType = subType;
        this.contentType = contentType;
    }

    /** A node holding a value (see NdInstanceNodeImpl). */
    public boolean isValued() {
        return false;
    }

    /** A node holding list items (see NdAbstractInstanceListNode). */
    public boolean isList() {
        return false;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isShownInTableOfContents() {
        return shownInTableOfContents;
    }

    public void setShownInTableOfContents(boolean shownInTableOfContents) {
        this.shownInTableOfContents = shownInTableOfContents;
    }

    public boolean isFolderValue() {
        return folderValue;
    }

    public void setFolderValue(boolean folderValue) {
        this.folderValue = folderValue;
    }

    public boolean hasSourceDefined() {
        return sourceDefined;
    }

    public void setSourceDefined(boolean sourceDefined) {
        this.sourceDefined = sourceDefined;
    }

    public String[] getValueOptions() {
        return valueOptions;
    }

    public void setValueOptions(String[] valueOptions) {
        this.valueOptions = valueOptions;
    }

    public NdSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(NdSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public boolean isInstanceStoredSeparately() {
        return instanceStoredSeparatelyFile != null;
    }

    public NdRmaEditableFile getInstanceStoredSeparatelyFile() {
        return instanceStoredSeparatelyFile;
    }

    public void setInstanceStoredSeparatelyFile(NdRmaEditableFile file) {
        this.instanceStoredSeparatelyFile = file;
    }

    /** Whether a metaphor node is among the child nodes. */
    public boolean isMetaphorNodeContained() {
        for (NdAbstractInstanceNode child : childNodes)
            if (child instanceof NdMetaphorNode)
                return true;
        return false;
    }

    public NdAbstractInstanceNode[] getChildNodes() {
        return childNodes.toArray(new NdAbstractInstanceNode[0]);
    }

    public void addChildNode(NdAbstractInstanceNode child) {
        childNodes.add(child);
        child.setParentNode(this);
    }

    /** The node holding this one (its list, for a list item), or null for a top node. */
    public NdAbstractInstanceNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(NdAbstractInstanceNode parentNode) {
        this.parentNode = parentNode;
    }

    public void removeChildNode(NdAbstractInstanceNode child) {
        childNodes.remove(child);
    }
}
