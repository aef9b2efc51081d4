/*
 * Stand-in for the platform SDK type com.quarilix.test.framework.NdDefaultTestSuite, which is not available to this build.
 * A plain stand-in: a suite, with the tests that report an error or a warning when they run.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.framework;

import com.quarilix.test.NdAssertionFailedError;

public class NdDefaultTestSuite extends NdTestSuite {

    /** A test named name whose run reports the error. */
    public static NdTest error(String name, final Throwable error) {
        return new NdTestCase(name) {
            protected void runTest() throws Throwable {
                throw error;
            }
        };
    }

    /** A test named name whose run fails with the name as its message. */
    public static NdTest warning(final String name) {
        return new NdTestCase(name) {
            protected void runTest() throws Throwable {
                throw new NdAssertionFailedError(name);
            }
        };
    }
}
