/*
 * Holds a view node path and its section name in public mutable fields; clone returns a new
 * instance that shares the same two immutable strings.
 */
package com.quarilix.rmaserver.common;

public class NdViewNodeInfo implements Cloneable {

    public String viewNodePath;

    public String viewNodeSectionName;

    public NdViewNodeInfo(String viewNodePath, String viewNodeSectionName) {
        super();
        this.viewNodePath = viewNodePath;
        this.viewNodeSectionName = viewNodeSectionName;
    }

    @Override
    public Object clone() {
        NdViewNodeInfo copy = new NdViewNodeInfo(viewNodePath, viewNodeSectionName);
        return copy;
    }

}
