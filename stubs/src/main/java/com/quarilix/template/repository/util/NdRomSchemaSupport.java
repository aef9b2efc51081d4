/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.util.NdRomSchemaSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.NdRomSchemaManager;
public class NdRomSchemaSupport {

    private final NdRomSchemaManager schemaManager;

    public NdRomSchemaSupport(NdRomSchemaManager schemaManager) {
        this.schemaManager = schemaManager;
    }

    /** The schema type of the item (see NdRomSchemaManager.lookupSchemaElement). */
    public int getType(com.quarilix.template.repository.NdPromItem item) throws com.quarilix.template.repository.NdRomException {
        return schemaManager.lookupSchemaElement(item).getSchemaElementInfo().getType();
    }

    /** The schema sub-type of the item. */
    public int getSubType(com.quarilix.template.repository.NdPromItem item) throws com.quarilix.template.repository.NdRomException {
        return schemaManager.lookupSchemaElement(item).getSchemaElementInfo().getSubType();
    }

    /** The content type of the item (3 for template instance content), as the project utility reads it. */
    public int getContentType(com.quarilix.template.repository.NdPromItem item) throws com.quarilix.template.repository.NdRomException {
        return NdPromProjectUtil.getContentType(item);
    }
}
