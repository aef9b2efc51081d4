/*
 * Stand-in for the platform SDK type com.quarilix.server.feature.NdComponentFeature, which is not available to this build.
 * It holds only the members that this project calls: the features a component can have switched on.
 */
package com.quarilix.server.feature;

public enum NdComponentFeature {
    ADM,
    DMP_LCM_SOLUTION_LIFECYCLE,
    LCM_ENABLE_FOR_DM
}
