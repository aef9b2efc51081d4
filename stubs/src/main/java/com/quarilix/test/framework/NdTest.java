/*
 * Stand-in for the platform SDK type com.quarilix.test.framework.NdTest, which is not available to this build.
 * A plain stand-in: a test or a suite of tests that reports to the listeners of an execution context.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.framework;

public interface NdTest {

    String getName();

    int countTestCases();

    void run(NdDefaultExecutionContext context);
}
