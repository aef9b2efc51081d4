/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.TypeDescriptorSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class TypeDescriptorSupport {

    /** The name a type is known by outside the object model: the name it was described with. */
    public static String toExternalTypeName(Object typeDescriptor) {
        return typeDescriptor == null ? null : typeDescriptor.toString();
    }
}
