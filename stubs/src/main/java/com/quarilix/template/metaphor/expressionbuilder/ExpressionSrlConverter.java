/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.expressionbuilder.ExpressionSrlConverter, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.expressionbuilder;

public class ExpressionSrlConverter {

    private final com.quarilix.template.engine.NdProviderContext context;
    private final String valueType;

    public ExpressionSrlConverter(com.quarilix.template.engine.NdProviderContext context, String valueType) {
        this.context = context;
        this.valueType = valueType;
    }

    public ExpressionSrlConverter(com.quarilix.template.engine.NdProviderContext context,
            com.quarilix.template.repository.provider.NdPromItemPickerProvider itemPickerProvider,
            com.quarilix.template.repository.provider.NdPromSrlExpressionProvider expressionProvider) {
        this(context, (String) null);
    }

    /**
     * The rule source of a JSON expression model: the model's values, in the order they are written,
     * separated by spaces. A model that is not JSON is refused.
     */
    public String convert(String jsonModel) throws com.quarilix.template.engine.NdTemplateException {
        Object model;
        try {
            model = new org.json.JSONTokener(jsonModel).nextValue();
        } catch (org.json.JSONException e) {
            throw new com.quarilix.template.engine.NdTemplateException(e.getMessage());
        }
        StringBuilder srl = new StringBuilder();
        append(srl, model);
        return srl.toString();
    }

    private static void append(StringBuilder srl, Object value) {
        if (value instanceof org.json.JSONObject) {
            org.json.JSONObject o = (org.json.JSONObject) value;
            for (String key : o.keySet()) {
                append(srl, o.get(key));
            }
        } else if (value instanceof org.json.JSONArray) {
            for (Object v : (org.json.JSONArray) value) {
                append(srl, v);
            }
        } else if (value != null && value != org.json.JSONObject.NULL) {
            if (srl.length() > 0) {
                srl.append(' ');
            }
            srl.append(value);
        }
    }
}
