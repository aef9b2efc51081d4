/*
 * Stand-in for the platform SDK type com.quarilix.util.NdNameValuePair, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdNameValuePair {

    private final String name;
    private final Object value;

    public NdNameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
