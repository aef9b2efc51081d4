/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.NdDeploymentEntityExtractor, which is not available to this build.
 * Plain stand-in: hands back the rule service, deployment and system definitions of a rules project: those
 * recorded for it (by NdConfigDefinitionWriter) and those stored as *.rsd, *.dd and *.sd files in its folder
 * (see readDefinitionFiles); nothing is generated.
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
        for (Object d : readDefinitionFiles())
            if (kind.isInstance(d) && !containsLocation(result, locationOf(d))) result.add(kind.cast(d));
        return result;
    }

    private static boolean containsLocation(List<?> definitions, String location) {
        for (Object d : definitions)
            if (location != null && location.equals(locationOf(d))) return true;
        return false;
    }

    /**
     * The definitions stored as items of the project folder (under the workspace folder the project's
     * workspace is named after): files named *.rsd, *.dd and *.sd in java.util.Properties form. A rule
     * service file holds name, ruleServiceName and entryPoint.N = id|srlName|returnType|argType,argType;
     * a deployment file deploymentEnvironment and sourcePackageName; a system file deploymentEnvironment,
     * vendor and env.NAME settings.
     */
    private List<Object> readDefinitionFiles() {
        List<Object> result = new ArrayList<>();
        String workspaceName;
        try {
            workspaceName = project == null || project.getWorkspace() == null ? null : project.getWorkspace().getName();
        } catch (com.quarilix.repository.base.NdRepositoryException e) {
            return result;
        }
        if (workspaceName == null || project.getLocation() == null)
            return result;
        java.io.File folder = new java.io.File(workspaceName);
        for (String c : project.getLocation().getComponents()) folder = new java.io.File(folder, c);
        if (!folder.isDirectory()) return result;
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(folder.toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files.sorted()::iterator) {
                String name = p.getFileName().toString();
                if (!java.nio.file.Files.isRegularFile(p) || !(name.endsWith(".rsd") || name.endsWith(".dd") || name.endsWith(".sd")))
                    continue;
                java.util.Properties props = new java.util.Properties();
                try (java.io.InputStream in = java.nio.file.Files.newInputStream(p)) {
                    props.load(in);
                }
                String location = project.getLocation() + "/" + folder.toPath().relativize(p).toString().replace(java.io.File.separatorChar, '/');
                result.add(definitionOf(name, location, props));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return result;
    }

    /**
     * The definition a *.rsd, *.dd or *.sd file of that name and location holds (its text: Java properties), or an
     * RMA definition file (*.rmad, see RmaDefinitionLoader); null for another file.
     */
    public static Object readDefinition(String fileName, String location, String text) {
        if (fileName != null && fileName.endsWith(".rmad"))
            return new RmaDefinitionLoader().load(text);
        if (fileName == null || !(fileName.endsWith(".rsd") || fileName.endsWith(".dd") || fileName.endsWith(".sd")))
            return null;
        java.util.Properties props = new java.util.Properties();
        try {
            props.load(new java.io.StringReader(text));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return definitionOf(fileName, location, props);
    }

    private static Object definitionOf(String fileName, String location, java.util.Properties props) {
        if (fileName.endsWith(".rsd")) {
            NdRuleServiceDefinition rsd = new NdRuleServiceDefinition();
            rsd.set("promItemLocation", location);
            rsd.set("name", props.getProperty("name", fileName.substring(0, fileName.length() - 4)));
            rsd.setRuleServiceName(props.getProperty("ruleServiceName", rsd.getName()));
            for (int i = 0; props.getProperty("entryPoint." + i) != null; i++) {
                String[] ep = props.getProperty("entryPoint." + i).split("\\|", -1);
                rsd.addEntryPoint(ep[0], ep.length > 1 ? ep[1] : ep[0], ep.length > 2 ? ep[2] : null,
                    ep.length > 3 && !ep[3].isEmpty() ? ep[3].split(",") : new String[0]);
            }
            return rsd;
        }
        if (fileName.endsWith(".dd")) {
            NdDeploymentDefinition dd = new NdDeploymentDefinition();
            dd.set("promItemLocation", location);
            for (String key : props.stringPropertyNames()) dd.set(key, props.getProperty(key));
            return dd;
        }
        NdSystemDefinition sd = new NdSystemDefinition();
        sd.set("promItemLocation", location);
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("env.")) sd.getEnvironmentSettings().set(key.substring(4), props.getProperty(key));
            else sd.set(key, props.getProperty(key));
        }
        return sd;
    }

    /**
     * Reads an RMA definition file: XML whose root element names the definition's class in com.quarilix.rmad (e.g.
     * &lt;RMADefinition&gt; for NdRMADefinition), its text-only children (or attributes) being its values (name,
     * description) and each other child element the options of the category it is named after, e.g.
     * &lt;NavigationOptions&gt;&lt;excludedPaths&gt;/P/Old,/P/Drafts&lt;/excludedPaths&gt;&lt;/NavigationOptions&gt;.
     */
    private static class RmaDefinitionLoader extends com.quarilix.dynobj.xml.NdAbstractXmlConfigurationLoader {
        RmaDefinitionLoader() {
            setClassSearchPrefixes(new String[] { "com.quarilix.rmad.Nd" }, null, null);
        }

        Object load(String text) {
            try {
                return loadInternal(new StringBuffer(text));
            } catch (com.quarilix.dynobj.NdDynObjConfigException e) {
                throw new com.quarilix.util.NdWrappedRuntimeException(e);
            }
        }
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
                                      com.quarilix.template.repository.objects.rules.NdPromSrlGenericType type)
        throws com.quarilix.template.repository.NdRomException {
        return String.valueOf(type);
    }
}
