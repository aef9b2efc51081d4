/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdDesignProviderSingleArg, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

public class NdDesignProviderSingleArg extends NdDesignProviderArg {

    private final Object defaultValue;

    public NdDesignProviderSingleArg(String name, Object defaultValue) {
        super(name);
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
