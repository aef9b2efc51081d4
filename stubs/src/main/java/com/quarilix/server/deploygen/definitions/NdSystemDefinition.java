/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdSystemDefinition, which is not available to this build.
 * Plain stand-in: a system definition kept as named properties plus its environment settings.
 */
package com.quarilix.server.deploygen.definitions;

import java.util.LinkedHashMap;
import java.util.Map;

public class NdSystemDefinition extends NdConfigDefinition {
    private final Map<String, String> properties = new LinkedHashMap<>();
    private NdSystemEnvironmentSettings environmentSettings = new NdSystemEnvironmentSettings();

    public String get(String name) { return properties.get(name); }
    public void set(String name, String value) { properties.put(name, value); }
    public String getDeploymentEnvironment() { return get("deploymentEnvironment"); }
    public void setDeploymentEnvironment(String env) { set("deploymentEnvironment", env); }
    public String getVendor() { return get("vendor"); }
    public void setTargetDirectory(String dir) { set("targetDirectory", dir); }
    public String getTargetDirectory() { return get("targetDirectory"); }
    public NdSystemEnvironmentSettings getEnvironmentSettings() { return environmentSettings; }

    @Override
    public Object clone() {
        return createCopy();
    }

    public Object createCopy() {
        NdSystemDefinition copy = new NdSystemDefinition();
        copy.properties.putAll(properties);
        copy.environmentSettings = environmentSettings;
        return copy;
    }

    public String getName() {
        return get("name");
    }

    public void setTargetSourceDirectory(String dir) {
        set("targetSourceDirectory", dir);
    }
}
