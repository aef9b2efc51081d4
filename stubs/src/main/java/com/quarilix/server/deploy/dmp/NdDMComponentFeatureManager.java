/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMComponentFeatureManager, which is not available to this build.
 * Plain stand-in: a feature is active when the system property com.quarilix.feature.<NAME> is true.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.feature.NdComponentFeature;

public class NdDMComponentFeatureManager {
    private static final NdDMComponentFeatureManager INSTANCE = new NdDMComponentFeatureManager();

    public static NdDMComponentFeatureManager getInstance() { return INSTANCE; }

    public void initialize() {
    }

    public Boolean isFeatureActive(NdComponentFeature feature) {
        return Boolean.valueOf(Boolean.getBoolean("com.quarilix.feature." + feature.name()));
    }
}
