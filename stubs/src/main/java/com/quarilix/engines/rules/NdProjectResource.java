/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdProjectResource, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

import java.util.Map;
import java.util.LinkedHashMap;
public class NdProjectResource {

    private final String name;

    private final Map<String, String> sources = new LinkedHashMap<>();

    public NdProjectResource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds the rule source text of one project entity, under its location. */
    public void addSource(String location, String text) {
        sources.put(location, text);
    }

    public Map<String, String> getSources() {
        return sources;
    }
}
