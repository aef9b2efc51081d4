/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.manager.cache.NdProjectCacheManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.manager.cache;

public class NdProjectCacheManager {
}
