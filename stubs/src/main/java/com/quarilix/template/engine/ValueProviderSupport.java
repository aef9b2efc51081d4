/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.ValueProviderSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class ValueProviderSupport {

    /** The stored form of a value typed by the user; refused with NdTemplateException by the provider. */
    public static String parseValue(NdTemplateValueProvider provider, NdProviderContext context, String value) throws NdTemplateException {
        return provider.convertFromDisplayValue(context, value);
    }

    /** The value as the user sees it. */
    public static String formatValue(NdTemplateValueProvider provider, NdProviderContext context, String value) throws NdTemplateException {
        return provider.convertToContentValue(context, value);
    }

    /** The value as written in rule source. */
    public static String toSrlValue(NdTemplateValueProvider provider, NdProviderContext context, String value) throws NdTemplateException {
        return provider.convertToContentValue(context, value);
    }

    /** Whether the provider accepts the value. */
    public static boolean isValidValue(NdTemplateValueProvider provider, NdProviderContext context, String value) {
        try {
            provider.convertFromDisplayValue(context, value);
            return true;
        } catch (NdTemplateException e) {
            return false;
        }
    }
}
