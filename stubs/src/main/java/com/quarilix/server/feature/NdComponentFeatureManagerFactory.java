/*
 * Stand-in for the platform SDK type com.quarilix.server.feature.NdComponentFeatureManagerFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.feature;

public class NdComponentFeatureManagerFactory {
}
