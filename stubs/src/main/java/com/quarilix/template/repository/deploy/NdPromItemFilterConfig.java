/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdPromItemFilterConfig, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

public class NdPromItemFilterConfig {

    private NdPromItemFilter filter;

    public NdPromItemFilter getFilter() {
        return filter;
    }

    public void setFilter(NdPromItemFilter filter) {
        this.filter = filter;
    }
}
