/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdServiceConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.config;

public class NdServiceConfig {

    private final String name;

    private final String deploymentFile;

    private final NdServiceAgentFactoryFactory serviceAgentFactoryFactory;

    public NdServiceConfig(String name, String deploymentFile, NdServiceAgentFactoryFactory factory) {
        this.name = name;
        this.deploymentFile = deploymentFile;
        this.serviceAgentFactoryFactory = factory;
    }

    public String getName() {
        return name;
    }

    /** The deployment package file the service runs. */
    public String getDeploymentFile() {
        return deploymentFile;
    }

    public NdServiceAgentFactoryFactory getServiceAgentFactoryFactory() {
        return serviceAgentFactoryFactory;
    }

    private final NdServiceClientContextFactory serviceClientContextFactory = new NdServiceClientContextFactory();

    /** The client side of the service: the entry points it serves. */
    public NdServiceClientContextFactory getServiceClientContextFactory() {
        return serviceClientContextFactory;
    }
}
