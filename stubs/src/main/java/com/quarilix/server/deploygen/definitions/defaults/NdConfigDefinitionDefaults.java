/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploygen.definitions.defaults;

public class NdConfigDefinitionDefaults {
}
