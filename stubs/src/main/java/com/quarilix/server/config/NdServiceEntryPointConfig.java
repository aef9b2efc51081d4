/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdServiceEntryPointConfig, which is not available to this build.
 * A plain stand-in: the configuration of a service entry point, known by its id.
 */
package com.quarilix.server.config;

public abstract class NdServiceEntryPointConfig {

    public abstract String getEntryPointId();
}
