/*
 * Stand-in for the platform SDK type
 * com.quarilix.server.deploygen.definitions.defaults.NdChainedConfigDefinitionDefaults, which is not available to
 * this build. It holds only the members that this project calls: the primary defaults' value of a property, else
 * the fallback defaults' value.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public abstract class NdChainedConfigDefinitionDefaults implements NdConfigDefinitionDefaults {

    protected abstract NdConfigDefinitionDefaults getPrimaryDefaults(String property, NdConfigDefaultsContext defaultsContext);

    protected abstract NdConfigDefinitionDefaults getFallbackDefaults(String property, NdConfigDefaultsContext defaultsContext);

    public String getDefaultValue(String property, NdConfigDefaultsContext defaultsContext) {
        NdConfigDefinitionDefaults primary = getPrimaryDefaults(property, defaultsContext);
        String value = primary != null ? primary.getDefaultValue(property, defaultsContext) : null;
        if (value == null) {
            NdConfigDefinitionDefaults fallback = getFallbackDefaults(property, defaultsContext);
            value = fallback != null ? fallback.getDefaultValue(property, defaultsContext) : null;
        }
        return value;
    }
}
