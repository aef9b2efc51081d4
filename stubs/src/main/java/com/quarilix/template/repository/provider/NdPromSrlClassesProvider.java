/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlClassesProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdTemplateException;

import com.quarilix.template.engine.NdProviderContext;

public class NdPromSrlClassesProvider {

    public String[] getAllowedInstantiationValues(NdProviderContext arg0) throws NdTemplateException {
        return null;
    }

    public void reset(NdProviderContext context) {
    }
}
