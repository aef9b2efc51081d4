/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestContext, which is not available to this build.
 * A plain stand-in: the context of one rule test: its test case context and the function it tests.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;

public class NdPromTestContext {

    private final NdPromTestCaseContext testCaseContext;
    private final NdPromSrlFunctional promSrlFunctional;

    public NdPromTestContext(NdPromTestCaseContext testCaseContext, NdPromSrlFunctional promSrlFunctional) {
        this.testCaseContext = testCaseContext;
        this.promSrlFunctional = promSrlFunctional;
    }

    public NdPromTestCaseContext getTestCaseContext() {
        return testCaseContext;
    }

    public NdPromSrlFunctional getPromSrlFunctional() {
        return promSrlFunctional;
    }
}
