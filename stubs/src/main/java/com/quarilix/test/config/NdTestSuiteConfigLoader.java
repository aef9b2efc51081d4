/*
 * Stand-in for the platform SDK type com.quarilix.test.config.NdTestSuiteConfigLoader, which is not available to this build.
 * A plain stand-in: test suite configurations describe tests run by the rule engine, which is not\n * available here, so loading one is refused.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.config;

public class NdTestSuiteConfigLoader {

    private static final NdTestSuiteConfigLoader loader = new NdTestSuiteConfigLoader();

    public static NdTestSuiteConfigLoader getTestSuiteConfigLoader() {
        return loader;
    }

    public Object load(StringBuffer xmlConfig) throws Exception {
        throw new Exception("Test suite configurations cannot be loaded: no rule engine is available to run their tests.");
    }
}
