/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

public class NdPromSrlEnumerationItemsProvider {

    private final String[] values;

    public NdPromSrlEnumerationItemsProvider(String[] values) {
        this.values = values;
    }

    public Object getAllowedInstantiationValues(com.quarilix.template.engine.NdProviderContext context) {
        return values;
    }

    /** The value as shown: the value itself. */
    public Object convertToDisplayValue(com.quarilix.template.engine.NdProviderContext context, String value) {
        return value;
    }
}
