/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomDefaultQueryManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomDefaultQueryManager extends NdRomQueryManager {

    private final CacheManager cacheManager = new CacheManager();

    public CacheManager getCacheManager() {
        return cacheManager;
    }

    /** The query manager keeps no results between runs, so there is nothing to clear. */
    public static class CacheManager {
        public void clearRuntimeCaches() {
        }
    }
}
