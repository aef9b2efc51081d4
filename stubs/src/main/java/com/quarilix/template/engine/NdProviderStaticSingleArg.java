/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdProviderStaticSingleArg, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdProviderStaticSingleArg extends NdProviderStaticArg {

    private final String name;
    private final String value;

    public NdProviderStaticSingleArg(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSingleValue() {
        return true;
    }
}
