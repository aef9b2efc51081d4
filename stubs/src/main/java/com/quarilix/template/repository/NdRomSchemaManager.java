/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomSchemaManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomSchemaManager {

    /** The schema element of an entry: its content type (see NdPromProjectUtil.getContentType), no sub-type. */
    public NdRomSchemaElement lookupSchemaElement(NdRomEntry entry) throws NdRomException {
        int type = entry instanceof NdPromItem ? com.quarilix.template.repository.util.NdPromProjectUtil.getContentType((NdPromItem) entry) : 0;
        return new NdRomSchemaElement(new NdRomSchemaElementInfo(type, 0));
    }

    public AttributeValueConverter getSchemaAttributeValueConverter() {
        return new AttributeValueConverter();
    }

    /** Names of schema types and sub-types. */
    public static class AttributeValueConverter {
        public String getTypeString(int type) {
            return type == 3 ? "instance" : String.valueOf(type);
        }
    
        public String getSubTypeString(int subType) {
            return String.valueOf(subType);
        }
    }
}
