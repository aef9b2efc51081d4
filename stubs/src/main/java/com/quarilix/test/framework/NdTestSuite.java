/*
 * Stand-in for the platform SDK type com.quarilix.test.framework.NdTestSuite, which is not available to this build.
 * A plain stand-in: a named list of tests, run in order until the context is stopped.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.framework;

import java.util.Enumeration;
import java.util.Vector;

public class NdTestSuite implements NdTest {

    private String name;
    private final Vector<NdTest> tests = new Vector<NdTest>();

    public NdTestSuite() {
    }

    public NdTestSuite(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addTest(NdTest test) {
        tests.add(test);
    }

    public Enumeration tests() {
        return tests.elements();
    }

    public int countTestCases() {
        int count = 0;
        for (NdTest t : tests) {
            count += t.countTestCases();
        }
        return count;
    }

    public void run(NdDefaultExecutionContext context) {
        for (NdTest t : tests) {
            if (context.isStopped()) {
                return;
            }
            t.run(context);
        }
    }
}
