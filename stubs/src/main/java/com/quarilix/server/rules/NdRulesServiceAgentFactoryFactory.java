/*
 * Stand-in for the platform SDK type com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.rules;

import com.quarilix.server.config.NdServiceAgentFactoryFactory;
public class NdRulesServiceAgentFactoryFactory extends NdServiceAgentFactoryFactory {

    private final NdRulesProjectInnovatorLoaderFactory rulesProjectInnovatorLoaderFactory;

    public NdRulesServiceAgentFactoryFactory(NdRulesProjectInnovatorLoaderFactory loaderFactory) {
        this.rulesProjectInnovatorLoaderFactory = loaderFactory;
    }

    public NdRulesProjectInnovatorLoaderFactory getRulesProjectInnovatorLoaderFactory() {
        return rulesProjectInnovatorLoaderFactory;
    }
}
