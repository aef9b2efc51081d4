/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults,
 * which is not available to this build. It holds only the members that this project calls: the source of a
 * definition's default values.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public interface NdConfigDefinitionDefaults {

    /** The default value of the property in the given context; null if there is none. */
    String getDefaultValue(String property, NdConfigDefaultsContext defaultsContext);
}
