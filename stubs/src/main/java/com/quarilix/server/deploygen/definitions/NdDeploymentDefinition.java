/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdDeploymentDefinition, which is not available to this build.
 * Plain stand-in: a deployment definition kept as named properties and options.
 */
package com.quarilix.server.deploygen.definitions;

import java.util.LinkedHashMap;
import java.util.Map;

public class NdDeploymentDefinition extends NdConfigDefinition {
    private final Map<String, String> properties = new LinkedHashMap<>();
    private NdDeploymentManagerOptions deploymentManagerOptions = new NdDeploymentManagerOptions();
    private final CodeGenerationOptions codeGenerationOptions = new CodeGenerationOptions();

    /** The deployment environment, named. */
    public static class DeploymentEnvironment {
        private final String name;
        DeploymentEnvironment(String name) { this.name = name; }
        public String getName() { return name; }
    }

    /** The code generation options; the package of generated sources. */
    public class CodeGenerationOptions {
        public String getSourcePackageName() { return get("sourcePackageName"); }
    }

    public String get(String name) { return properties.get(name); }
    public void set(String name, String value) { properties.put(name, value); }
    public String getDeploymentEnvironment() { return get("deploymentEnvironment"); }
    public void setDeploymentEnvironment(String env) { set("deploymentEnvironment", env); }
    public DeploymentEnvironment getDeploymentEnvironmentEnum() { return new DeploymentEnvironment(getDeploymentEnvironment()); }
    public NdDeploymentManagerOptions getDeploymentManagerOptions() { return deploymentManagerOptions; }
    public CodeGenerationOptions getCodeGenerationOptions() { return codeGenerationOptions; }
    public void setPreserveVariableReferencesEnabled(boolean enabled) { set("preserveVariableReferences", String.valueOf(enabled)); }
    public void setUsingAbsolutePath(boolean absolute) { set("usingAbsolutePath", String.valueOf(absolute)); }
    public void setRuleServerName(String name) { set("ruleServerName", name); }

    @Override
    public Object clone() {
        return createCopy();
    }

    public Object createCopy() {
        NdDeploymentDefinition copy = new NdDeploymentDefinition();
        copy.properties.putAll(properties);
        copy.deploymentManagerOptions = deploymentManagerOptions;
        return copy;
    }

    public String getName() {
        return get("name");
    }
}
