/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomSchemaElement, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomSchemaElement {

    private final NdRomSchemaElementInfo schemaElementInfo;

    public NdRomSchemaElement(NdRomSchemaElementInfo info) {
        this.schemaElementInfo = info;
    }

    public NdRomSchemaElementInfo getSchemaElementInfo() {
        return schemaElementInfo;
    }
}
