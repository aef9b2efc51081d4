/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromFunctionalsProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdTemplateException;

import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;

public class NdPromFunctionalsProvider {

    public void getArgManager() {
    }

    public void setArgs(NdProviderContext arg0, NdProviderStaticArg[] arg1) throws com.quarilix.template.engine.NdTemplateException {
    }

    /** The object model of this stand-in holds no functions (see NdPromItemPickerProvider): none are allowed. */
    public NdPromSrlFunctional[] getAllowedFunctionals(NdProviderContext arg0) throws NdTemplateException {
        return new NdPromSrlFunctional[0];
    }

    /** The element a value links to; this stand-in's functionals link to no elements, so null. */
    public com.quarilix.template.engine.NdInstantiationElement getLinkedInstantiationElement(NdProviderContext context, String value)
            throws NdTemplateException {
        return null;
    }
}
