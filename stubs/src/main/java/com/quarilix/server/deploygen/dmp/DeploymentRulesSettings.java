/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.dmp.DeploymentRulesSettings, which is not available to this build.
 * Plain stand-in: the deployment settings of a rules project (selected path, sub project, default definitions),
 * kept in memory per project; save/saveSettings store a settings object's values for its project.
 */
package com.quarilix.server.deploygen.dmp;

import com.quarilix.template.repository.NdPromProject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DeploymentRulesSettings {
    private static final Map<Object, Map<String, String>> STORED = new HashMap<>();

    private final Map<String, String> values = new HashMap<>();

    /** A project is known by its location, so each opening of the same project finds its settings. */
    private static Object keyOf(Object project) {
        if (project instanceof NdPromProject && ((NdPromProject) project).getLocation() != null)
            return ((NdPromProject) project).getLocation().toString();
        return project;
    }

    public DeploymentRulesSettings(NdPromProject project) {
        synchronized (STORED) {
            Map<String, String> stored = STORED.get(keyOf(project));
            if (stored != null) values.putAll(stored);
        }
    }

    private static void store(Object project, String name, String value) {
        synchronized (STORED) {
            STORED.computeIfAbsent(keyOf(project), k -> new HashMap<>()).put(name, value);
        }
    }

    public static void setSelectedPath(NdPromProject project, String path) { store(project, "selectedPath", path); }
    public static void setSubProjectLocation(NdPromProject project, String location) { store(project, "subProjectLocation", location); }

    public String getSelectedPath() { return values.get("selectedPath"); }
    public String getSelectedRulesPath() { return values.get("selectedPath"); }
    public String getSubProjectLocation() { return values.get("subProjectLocation"); }

    public String getDefaultRsd() { return values.get("defaultRsd"); }
    public void setDefaultRsd(String location) { values.put("defaultRsd", location); }
    public void setDefaultDd(String location) { values.put("defaultDd", location); }
    public void setDefaultSd(String location) { values.put("defaultSd", location); }
    public String getDefaultRsdLocation() { return values.get("defaultRsd"); }
    public void setDefaultRsdLocation(String location) { setDefaultRsd(location); }
    public void setDefaultDdLocation(String location) { setDefaultDd(location); }
    public void setDefaultSdLocation(String location) { setDefaultSd(location); }

    public void saveSettings(NdPromProject project) {
        synchronized (STORED) {
            STORED.computeIfAbsent(keyOf(project), k -> new HashMap<>()).putAll(values);
        }
    }

    public void save(NdPromProject project) { saveSettings(project); }

    /** The default rule service, deployment and system definition paths as entry attributes. */
    public static com.quarilix.repository.base.NdRepositoryEntryAttribute[] createDeploymentPathAttributes(String rsdPath, String ddPath, String sdPath)
            throws com.quarilix.repository.base.NdRepositoryException {
        return new com.quarilix.repository.base.NdRepositoryEntryAttribute[] {
            new com.quarilix.repository.base.NdRepositoryEntryAttribute("defaultRsd", rsdPath),
            new com.quarilix.repository.base.NdRepositoryEntryAttribute("defaultDd", ddPath),
            new com.quarilix.repository.base.NdRepositoryEntryAttribute("defaultSd", sdPath),
        };
    }
}
