/*
 * Stand-in for the platform SDK type com.quarilix.test.config.NdTestSuiteConfig, which is not available to this build.
 * A plain stand-in: a test suite configuration, which is its own suite factory.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.config;

import com.quarilix.test.framework.NdTest;
import com.quarilix.test.framework.NdTestSuite;

public class NdTestSuiteConfig {

    private String name;

    public NdTestSuiteConfig getTestSuiteFactory() {
        return this;
    }

    public NdTest createTestSuite(NdTestSuiteConfig config) {
        return new NdTestSuite(config.name);
    }
}
