/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.NdConfigDefinitionToQDeployerModelAdapter, which is not available to this build.
 * Plain stand-in: presents the entry points of a rule service definition as the server configuration.
 */
package com.quarilix.server.deploygen;

import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;

public class NdConfigDefinitionToQDeployerModelAdapter {
    private final NdRuleServiceDefinition rsd;

    public NdConfigDefinitionToQDeployerModelAdapter(NdRuleServiceDefinition rsd, NdDeploymentDefinition dd, NdSystemDefinition sd) {
        this.rsd = rsd;
    }

    /** The server configuration: its rule services. */
    public class ServerConfig extends com.quarilix.server.deploy.rules.NdDeployRulesServerConfig {
        public ServiceConfig getDeployRulesServiceConfig(int index) { return new ServiceConfig(); }
    }

    /** One rule service configuration. */
    public class ServiceConfig {
        public ClientContextFactory getDeployRulesServiceClientContextFactory() { return new ClientContextFactory(); }
    }

    /** The client context factory: the entry points of the rule service. */
    public class ClientContextFactory {
        public NdDeployRulesServiceEntryPointConfig[] getDeployRulesServiceEntryPointConfig() { return rsd.getEntryPoints(); }
    }

    public ServerConfig getServerConfig() { return new ServerConfig(); }

    /** The deployment manager configuration: one rules project loader for the rule service. */
    public com.quarilix.server.config.NdDeploymentManagerConfig getDeploymentManagerConfig() {
        com.quarilix.server.config.NdDeploymentManagerConfig config = new com.quarilix.server.config.NdDeploymentManagerConfig();
        config.addRulesProjectInnovatorLoaderFactory(new com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory(null));
        return config;
    }
}
