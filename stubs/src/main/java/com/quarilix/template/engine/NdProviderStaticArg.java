/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdProviderStaticArg, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdProviderStaticArg {

    private final String name;

    public NdProviderStaticArg() {
        this(null);
    }

    public NdProviderStaticArg(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The value of a single-valued argument; this one holds none. */
    public String getValue() {
        return null;
    }

    public boolean isSingleValue() {
        return false;
    }
}
