/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomQuery, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomQuery {

    private String name;

    public String getName() {
        return name;
    }
}
