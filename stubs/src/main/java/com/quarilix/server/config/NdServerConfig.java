/*
 * Stand-in for the platform SDK type com.quarilix.server.config.NdServerConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.config;

import java.util.List;
import java.util.ArrayList;
public class NdServerConfig {

    private String serverClassName;

    private final List<NdServiceConfig> serviceConfigs = new ArrayList<>();

    public String getServerClassName() {
        return serverClassName;
    }

    public void setServerClassName(String serverClassName) {
        this.serverClassName = serverClassName;
    }

    public void addServiceConfig(NdServiceConfig config) {
        serviceConfigs.add(config);
    }

    public NdServiceConfig[] getServiceConfig() {
        return serviceConfigs.toArray(new NdServiceConfig[0]);
    }

    public NdServiceConfig getServiceConfig(int index) {
        return serviceConfigs.get(index);
    }
}
