/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlGenericTypeContentUtil {

    public static NdPromSrlGenericType convertFromString(String typeName) {
        return new NdPromSrlGenericType(typeName);
    }

    /** The type as it is written: the name it was made from. */
    public static String convertToString(NdPromSrlGenericType type) {
        return type == null ? null : type.toString();
    }
}
