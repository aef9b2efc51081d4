/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestConfig, which is not available to this build.
 * A plain stand-in: the run options (flags) of a project's rule tests.\n * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

public class NdPromTestConfig {

    private final long flags;

    public NdPromTestConfig(long flags) {
        this.flags = flags;
    }
}
