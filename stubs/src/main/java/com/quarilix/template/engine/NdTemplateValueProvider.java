/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateValueProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdTemplateValueProvider {

    public void reset(NdProviderContext arg0) throws NdTemplateException {
    }

    public String convertFromDisplayValue(NdProviderContext arg0, String arg1) throws NdTemplateException {
        return null;
    }

    public String convertToContentValue(NdProviderContext arg0, String arg1) {
        return null;
    }
}
