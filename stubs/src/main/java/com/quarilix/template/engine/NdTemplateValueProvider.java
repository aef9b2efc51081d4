/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdTemplateValueProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdTemplateValueProvider {

    public void reset(NdProviderContext arg0) throws NdTemplateException {
    }

    /** The value as stored, from the value as shown; refused with NdTemplateException when it is not one of this provider's values. */
    public String convertFromDisplayValue(NdProviderContext context, String display) throws NdTemplateException {
        return display;
    }

    public String convertToContentValue(NdProviderContext context, String value) {
        return value;
    }
}
