/*
 * Stand-in for the platform SDK type com.quarilix.util.NdBaseObject, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

import com.quarilix.web.NdHttpResponseOutputStream;

public class NdBaseObject {

    /** Marks a value as used; it has no other effect. */
    public static void use(Object value) {
    }

    /** Null-safe equality. */
    public static boolean areEqual(Object arg0, Object arg1) {
        return java.util.Objects.equals(arg0, arg1);
    }

    /** Asserts that a value is not null. */
    public static void advAssertNonNull(Object arg0) {
        if (arg0 == null) throw new IllegalArgumentException("null value");
    }

    /** Null-safe equality of two strings. */
    public static boolean areIdentical(String arg0, String arg1) {
        return java.util.Objects.equals(arg0, arg1);
    }
}
