/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomSchemaManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository;

public class NdRomSchemaManager {

    /**
     * The schema element of an entry: its content type (see NdPromProjectUtil.getContentType), no sub-type; a rule
     * service, deployment or system definition file (*.rsd, *.dd, *.sd) is a deployment entity: type 55, sub-type 43,
     * 44 or 45; an RMA definition file (*.rmad) is type 55, sub-type 48.
     */
    public NdRomSchemaElement lookupSchemaElement(NdRomEntry entry) throws NdRomException {
        String name = entry instanceof NdPromItem ? entry.getStorageName() : null;
        if (name != null && name.endsWith(".rmad")) {
            return new NdRomSchemaElement(new NdRomSchemaElementInfo(55, 48));
        }
        if (name != null && (name.endsWith(".rsd") || name.endsWith(".dd") || name.endsWith(".sd"))) {
            return new NdRomSchemaElement(new NdRomSchemaElementInfo(55, name.endsWith(".rsd") ? 43 : name.endsWith(".dd") ? 44 : 45));
        }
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
