/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdTemplateException;

import com.quarilix.template.engine.NdProviderContext;

public class NdPromSrlEnumerationsProvider {

    public String[] getAllowedInstantiationValues(NdProviderContext arg0) throws NdTemplateException {
        return null;
    }

    public void reset(NdProviderContext context) {
    }
}
