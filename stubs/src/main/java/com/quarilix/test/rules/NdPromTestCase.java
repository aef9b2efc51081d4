/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestCase, which is not available to this build.
 * A plain stand-in: a rule test of a project.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

import com.quarilix.test.framework.NdTestCase;

public abstract class NdPromTestCase extends NdTestCase {

    private final NdPromTestContext testContext;

    protected NdPromTestCase(String name, NdPromTestContext testContext) {
        super(name);
        this.testContext = testContext;
    }

    public Object getTestContext() {
        return testContext;
    }
}
