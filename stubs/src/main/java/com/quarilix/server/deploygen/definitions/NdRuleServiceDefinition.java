/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition, which is not available to this build.
 * Plain stand-in: a rule service definition kept as named properties and its entry points.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NdRuleServiceDefinition extends NdConfigDefinition {
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<NdDeployRulesServiceEntryPointConfig> entryPoints = new ArrayList<>();

    public static String getDeploymentTypeDisplayName(String deploymentType) { return deploymentType; }

    public String get(String name) { return properties.get(name); }
    public void set(String name, String value) { properties.put(name, value); }
    public String getName() { return get("name"); }
    public String getRuleServiceName() { return get("ruleServiceName"); }
    public void setRuleServiceName(String name) { set("ruleServiceName", name); }

    public NdDeployRulesServiceEntryPointConfig[] getEntryPoints() {
        return entryPoints.toArray(new NdDeployRulesServiceEntryPointConfig[0]);
    }

    public NdDeployRulesServiceEntryPointConfig[] getEntryPoint() { return getEntryPoints(); }

    public NdDeployRulesServiceEntryPointConfig getEntryPoint(int index) { return getEntryPoints()[index]; }

    public void addEntryPoint(String id, String srlName, String returnType, String[] argumentTypes) {
        NdDeployRulesServiceEntryPointConfig ep = new NdDeployRulesServiceEntryPointConfig();
        ep.setEntryPointId(id);
        ep.getSrlInvocationFunctional().setSrlName(srlName);
        ep.getSrlInvocationFunctional().setSrlReturnType(returnType);
        ep.getSrlInvocationFunctional().setSrlArgumentType(argumentTypes);
        entryPoints.add(ep);
    }

    public void removeEntryPoint(String id) {
        entryPoints.removeIf(ep -> id != null && id.equals(ep.getEntryPointId()));
    }

    @Override
    public Object clone() {
        return createCopy();
    }

    public Object createCopy() {
        NdRuleServiceDefinition copy = new NdRuleServiceDefinition();
        copy.properties.putAll(properties);
        copy.entryPoints.addAll(entryPoints);
        return copy;
    }

    public void addEntryPoint(NdDeployRulesServiceEntryPointConfig entryPoint) {
        entryPoints.add(entryPoint);
    }

    /**
     * Why this rule service cannot be deployed with the named BOM artifact, or null if it can: it needs at least one
     * entry point.
     */
    public String checkDeploymentError(String bomArtifactName,
        com.quarilix.template.repository.objects.bom.NdPromBomSupport bomSupport) throws com.quarilix.template.repository.NdRomException {
        return entryPoints.isEmpty() ? "The rule service " + getName() + " has no entry point." : null;
    }
}
