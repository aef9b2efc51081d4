/*
 * Stand-in for the platform SDK type
 * com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl, which is not available to this
 * build. It holds only the members that this project calls: defaults with no values of their own, to extend.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public class NdConfigDefinitionDefaultsImpl implements NdConfigDefinitionDefaults {

    public String getDefaultValue(String property, NdConfigDefaultsContext defaultsContext) {
        return null;
    }
}
