/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdDesignProviderArg, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

public class NdDesignProviderArg {

    private final String name;

    public NdDesignProviderArg(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
