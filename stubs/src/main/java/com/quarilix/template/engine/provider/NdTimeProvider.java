/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdTimeProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;

public class NdTimeProvider extends NdTemplateValueProvider {

    /** Accepts a time (hh:mm:ss); the value is kept as written, without surrounding spaces. */
    @Override
    public String convertFromDisplayValue(NdProviderContext context, String display) throws NdTemplateException {
        String v = display == null ? "" : display.trim();
        try {
            java.time.LocalTime.parse(v);
        } catch (RuntimeException e) {
            throw new NdTemplateException("Not a time (hh:mm:ss): " + display);
        }
        return v;
    }
}
