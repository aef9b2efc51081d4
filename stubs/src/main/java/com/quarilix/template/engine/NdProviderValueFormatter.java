/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdProviderValueFormatter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdProviderValueFormatter {

    /** The value as the provider writes it out. */
    public static String formatValue(NdTemplateValueProvider provider, NdProviderContext context, String value) throws NdTemplateException {
        return provider == null ? value : provider.convertToContentValue(context, value);
    }
}
