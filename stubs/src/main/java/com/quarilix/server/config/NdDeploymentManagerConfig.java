/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdDeploymentManagerConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.config;

import java.util.List;
import java.util.ArrayList;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
public class NdDeploymentManagerConfig {

    private final List<NdRulesProjectInnovatorLoaderFactory> loaderFactories = new ArrayList<>();

    public void addRulesProjectInnovatorLoaderFactory(NdRulesProjectInnovatorLoaderFactory factory) {
        loaderFactories.add(factory);
    }

    public NdRulesProjectInnovatorLoaderFactory[] getRulesProjectInnovatorLoaderFactory() {
        return loaderFactories.toArray(new NdRulesProjectInnovatorLoaderFactory[0]);
    }
}
