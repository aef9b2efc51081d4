/*
 * Stand-in for the platform SDK type com.quarilix.server.feature.NdComponentFeatureManagerFactory, which is not available to this build.
 * Plain stand-in: hands out the one feature manager.
 */
package com.quarilix.server.feature;

import com.quarilix.server.deploy.dmp.NdDMComponentFeatureManager;

public class NdComponentFeatureManagerFactory {
    public static NdDMComponentFeatureManager getComponentFeatureManager() {
        return NdDMComponentFeatureManager.getInstance();
    }
}
