/*
 * Stand-in for the platform SDK type com.quarilix.test.NdAssert, which is not available to this build.
 * A working replacement: an assertion that fails with an IllegalStateException.
 */
package com.quarilix.test;

public class NdAssert {

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new IllegalStateException("Assertion failed: the value is null");
        }
    }
}
