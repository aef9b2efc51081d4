/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.ProviderExpressionConverter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class ProviderExpressionConverter {

    /** The rule source of a JSON expression model (see ExpressionSrlConverter). */
    public static String convertToSrl(com.quarilix.template.repository.provider.NdPromSrlExpressionProvider provider,
            NdProviderContext context, String jsonModel) throws NdTemplateException {
        return new com.quarilix.template.metaphor.expressionbuilder.ExpressionSrlConverter(context,
                provider.getItemPickerProvider(), provider).convert(jsonModel);
    }
}
