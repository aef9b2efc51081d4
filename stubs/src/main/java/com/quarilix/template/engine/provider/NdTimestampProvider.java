/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdTimestampProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;

public class NdTimestampProvider extends NdTemplateValueProvider {

    /** Accepts a timestamp (yyyy-mm-ddThh:mm:ss); the value is kept as written, without surrounding spaces. */
    @Override
    public String convertFromDisplayValue(NdProviderContext context, String display) throws NdTemplateException {
        String v = display == null ? "" : display.trim();
        try {
            java.time.LocalDateTime.parse(v);
        } catch (RuntimeException e) {
            throw new NdTemplateException("Not a timestamp (yyyy-mm-ddThh:mm:ss): " + display);
        }
        return v;
    }
}
