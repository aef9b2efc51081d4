/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig, which is not available to this build.
 * Plain stand-in: publication settings (none are used by this project beyond passing them on).
 */
package com.quarilix.template.repository.config;

public class NdPromProjectPublicationManagerConfig {
}
