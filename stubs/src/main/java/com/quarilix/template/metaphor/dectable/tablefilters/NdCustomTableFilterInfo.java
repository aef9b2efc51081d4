/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.tablefilters.NdCustomTableFilterInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

public class NdCustomTableFilterInfo {
    private final String instanceReference;

    public NdCustomTableFilterInfo(String instanceReference) {
        this.instanceReference = instanceReference;
    }

    public String getInstanceReference() {
        return instanceReference;
    }
}
