/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.NdDeploymentEntityExtractor, which is not available to this build.
 * Plain stand-in: hands back the rule service, deployment and system definitions recorded for a rules project
 * (by NdConfigDefinitionWriter); nothing is generated.
 */
package com.quarilix.server.deploygen;

import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.NdWrappedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class NdDeploymentEntityExtractor {
    /** The definitions recorded per rules project (by its location). */
    private static final Map<Object, List<Object>> DEFINITIONS = new java.util.HashMap<>();

    /** A project is known by its location, so each opening of the same project finds its definitions. */
    private static Object keyOf(Object project) {
        if (project instanceof com.quarilix.template.repository.NdPromProject
                && ((com.quarilix.template.repository.NdPromProject) project).getLocation() != null)
            return ((com.quarilix.template.repository.NdPromProject) project).getLocation().toString();
        return project;
    }

    private final NdPromRulesProject project;

    /** Thrown when an adapter cannot be built from the definitions; it still carries the uncorrected adapter. */
    public static class NdQDeployerModelAdapterException extends com.quarilix.server.base.NdServerException {
        private final NdConfigDefinitionToQDeployerModelAdapter uncorrectedAdapter;

        public NdQDeployerModelAdapterException(Throwable cause, NdConfigDefinitionToQDeployerModelAdapter uncorrectedAdapter) {
            super(cause);
            this.uncorrectedAdapter = uncorrectedAdapter;
        }

        public NdConfigDefinitionToQDeployerModelAdapter getUncorrectedAdapter() { return uncorrectedAdapter; }
    }

    public NdDeploymentEntityExtractor(NdPromRulesProject project) {
        this.project = project;
    }

    public NdDeploymentEntityExtractor(NdPromRulesProject project, boolean includeSubProjects) {
        this.project = project;
    }

    /** Records a definition for a project, replacing one of the same kind and location. */
    public static synchronized void record(Object project, Object definition) {
        List<Object> list = DEFINITIONS.computeIfAbsent(keyOf(project), k -> new ArrayList<>());
        String location = locationOf(definition);
        list.removeIf(d -> d == definition || (location != null && d.getClass() == definition.getClass() && location.equals(locationOf(d))));
        list.add(definition);
    }

    private static String locationOf(Object definition) {
        if (definition instanceof NdRuleServiceDefinition) return ((NdRuleServiceDefinition) definition).get("promItemLocation");
        if (definition instanceof NdDeploymentDefinition) return ((NdDeploymentDefinition) definition).get("promItemLocation");
        if (definition instanceof NdSystemDefinition) return ((NdSystemDefinition) definition).get("promItemLocation");
        return null;
    }

    private synchronized <T> List<T> all(Class<T> kind) {
        List<T> result = new ArrayList<>();
        List<Object> list = DEFINITIONS.get(keyOf(project));
        if (list != null)
            for (Object d : list)
                if (kind.isInstance(d)) result.add(kind.cast(d));
        return result;
    }

    public NdRuleServiceDefinition[] getAllRuleServiceDefintions() throws com.quarilix.server.base.NdServerException { return all(NdRuleServiceDefinition.class).toArray(new NdRuleServiceDefinition[0]); }
    public NdDeploymentDefinition[] getAllDeploymentDefintions() throws com.quarilix.server.base.NdServerException { return all(NdDeploymentDefinition.class).toArray(new NdDeploymentDefinition[0]); }
    public NdSystemDefinition[] getAllSystemDefintions() throws com.quarilix.server.base.NdServerException { return all(NdSystemDefinition.class).toArray(new NdSystemDefinition[0]); }

    public NdConfigDefinitionToQDeployerModelAdapter createQDeployerModelAdapter(NdRuleServiceDefinition rsd,
            NdDeploymentDefinition dd, NdSystemDefinition sd) throws NdQDeployerModelAdapterException {
        return new NdConfigDefinitionToQDeployerModelAdapter(rsd, dd, sd);
    }

    /** The external (Java) type name of an SRL type: its display text. */
    public String getExternalTypeName(com.quarilix.template.repository.objects.bom.NdPromBomSupport bomSupport,
                                      com.quarilix.template.repository.objects.rules.NdPromSrlGenericType type) {
        return String.valueOf(type);
    }
}
