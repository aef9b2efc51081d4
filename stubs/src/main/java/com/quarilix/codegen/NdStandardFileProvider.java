/*
 * Stand-in for the platform SDK type com.quarilix.codegen.NdStandardFileProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.codegen;

public class NdStandardFileProvider {

    private String location;

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
