/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdDesignProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

public interface NdDesignProvider {

    NdDesignProviderArg[] getArgumentDescriptors(com.quarilix.template.engine.NdProviderContext context);
}
