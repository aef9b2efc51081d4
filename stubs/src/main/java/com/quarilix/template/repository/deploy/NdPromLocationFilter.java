/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromLocationFilter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

public class NdPromLocationFilter {
    private String location;

    public void setLocation(String location) {
        this.location = location;
    }
    private Object operator;

    public void setOperator(Object operator) {
        this.operator = operator;
    }

    public NdPromLocationFilter(String location, Object operator) {
        this.location = location;
        this.operator = operator;
    }
}
