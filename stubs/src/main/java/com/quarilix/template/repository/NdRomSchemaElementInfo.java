/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomSchemaElementInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomSchemaElementInfo {

    private final int type;

    private final int subType;

    public NdRomSchemaElementInfo(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }
}
