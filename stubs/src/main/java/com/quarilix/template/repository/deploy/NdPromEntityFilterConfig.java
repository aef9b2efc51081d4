/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromEntityFilterConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

public class NdPromEntityFilterConfig {

    private NdPromEntityFilter filter;

    public NdPromEntityFilter getFilter() {
        return filter;
    }

    public void setFilter(NdPromEntityFilter filter) {
        this.filter = filter;
    }
}
