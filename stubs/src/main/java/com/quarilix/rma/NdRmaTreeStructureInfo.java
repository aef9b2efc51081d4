/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaTreeStructureInfo, which is not available to this build.
 * A plain stand-in: one entry of a tree of repository entries (a directory or a file) with its children.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.ArrayList;
import java.util.List;

import com.quarilix.repository.naming.NdLocation;

public class NdRmaTreeStructureInfo {

    private final NdRmaEntry entry;
    private final boolean directory;
    private final List<NdRmaTreeStructureInfo> children = new ArrayList<NdRmaTreeStructureInfo>();

    public NdRmaTreeStructureInfo(NdRmaEntry entry, boolean directory) {
        this.entry = entry;
        this.directory = directory;
    }

    public List<NdRmaTreeStructureInfo> getChildren() {
        return children;
    }

    public void addChild(NdRmaTreeStructureInfo child) {
        children.add(child);
    }

    public boolean getDirectoryFlag() {
        return directory;
    }

    public NdLocation getLocation() {
        return entry.getLocation();
    }

    public String getDisplayName() {
        try {
            return entry.getDisplayName();
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
    }

    public int getType() {
        return entry.getType();
    }

    public int getSubType() {
        return entry.getSubType();
    }

    public int getContentType() {
        return entry.getContentType();
    }
}
