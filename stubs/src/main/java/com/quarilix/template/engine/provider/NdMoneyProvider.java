/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdMoneyProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;

public class NdMoneyProvider extends NdTemplateValueProvider {

    /** Accepts an amount of money; the value is kept as written, without surrounding spaces. */
    @Override
    public String convertFromDisplayValue(NdProviderContext context, String display) throws NdTemplateException {
        String v = display == null ? "" : display.trim();
        try {
            new java.math.BigDecimal(v);
        } catch (RuntimeException e) {
            throw new NdTemplateException("Not an amount of money: " + display);
        }
        return v;
    }
}
