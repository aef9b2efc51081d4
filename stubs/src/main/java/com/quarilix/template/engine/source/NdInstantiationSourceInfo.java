/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.source.NdInstantiationSourceInfo, which is not available to this build.
 * A plain stand-in: the source of a piece of an instance that is another instance.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.source;

public class NdInstantiationSourceInfo extends com.quarilix.template.engine.NdSourceInfo {

    public NdInstantiationSourceInfo(com.quarilix.repository.naming.NdLocation repositoryLocation, String path) {
        super(repositoryLocation, path);
    }
}
