/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlClassesProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdTemplateException;

import com.quarilix.template.engine.NdProviderContext;

public class NdPromSrlClassesProvider {

    /** The object model of this stand-in holds no classes (see NdPromBomSupport): none are allowed. */
    public String[] getAllowedInstantiationValues(NdProviderContext arg0) throws NdTemplateException {
        return new String[0];
    }

    public void reset(NdProviderContext context) {
    }
}
