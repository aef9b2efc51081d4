/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromBomSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromBomSupport {

    /** The BOM class of the given name; this stand-in's BOM holds no classes, so there is none. */
    public NdPromClass getBomClass(Object typeName) {
        return null;
    }

    /** The description of the named type: here, its name. */
    public Object getTypeDescriptor(String typeName) {
        return typeName;
    }

    /** The name of a type: a Java class by its name, anything else as it is written. */
    public String getTypeName(Object type) {
        if (type instanceof Class) {
            return ((Class<?>) type).getName();
        }
        return type == null ? null : type.toString();
    }
}
