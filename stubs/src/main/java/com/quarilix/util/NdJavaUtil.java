/*
 * Stand-in for the platform SDK type com.quarilix.util.NdJavaUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdJavaUtil {

    /** Puts the value under the key; a null value is left out. */
    public static void addProperty(java.util.Properties properties, String key, Object value) {
        if (value != null) {
            properties.put(key, value);
        }
    }

    public static boolean isValueSignificant(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isCollectionSignificant(java.util.Collection values) {
        return values != null && !values.isEmpty();
    }
}
