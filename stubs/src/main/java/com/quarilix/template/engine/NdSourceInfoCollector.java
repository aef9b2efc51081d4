/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdSourceInfoCollector, which is not available to this build.
 * A plain stand-in: the instances of this stand-in keep no sources, so none are collected.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdSourceInfoCollector {

    public static NdSourceInfo[] collect(com.quarilix.template.repository.objects.NdPromInstance instance) throws NdInstantiationException {
        return new NdSourceInfo[0];
    }
}
