/*
 * Stand-in for the platform SDK type com.quarilix.test.framework.NdTestCase, which is not available to this build.
 * A plain stand-in: a named test whose body is runTest.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.framework;

public abstract class NdTestCase implements NdTest {

    private String name;

    protected NdTestCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int countTestCases() {
        return 1;
    }

    /** What the test works on; none for a plain test case. */
    public Object getTestContext() {
        return null;
    }

    public void run(NdDefaultExecutionContext context) {
        if (!context.isStopped()) {
            context.runTestCase(this);
        }
    }

    protected abstract void runTest() throws Throwable;
}
