/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings, which is not available to this build.
 * Plain stand-in: named settings of a system definition, kept in memory.
 */
package com.quarilix.server.deploygen.definitions;

import java.util.LinkedHashMap;
import java.util.Map;

public class NdSystemEnvironmentSettings {
    private final Map<String, String> values = new LinkedHashMap<>();

    public String get(String name) { return values.get(name); }
    public void set(String name, String value) { values.put(name, value); }
}
