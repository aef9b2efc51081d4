/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromSrlExpressionProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

public class NdPromSrlExpressionProvider extends com.quarilix.template.engine.NdTemplateValueProvider {

    private com.quarilix.template.engine.NdProviderStaticArg[] args = new com.quarilix.template.engine.NdProviderStaticArg[0];
    private final NdPromItemPickerProvider itemPickerProvider = new NdPromItemPickerProvider();

    public void setArgs(com.quarilix.template.engine.NdProviderContext context, com.quarilix.template.engine.NdProviderStaticArg[] args) {
        this.args = args;
        itemPickerProvider.setArgs(context, args);
    }

    public com.quarilix.template.engine.NdProviderStaticArg[] getArgs() {
        return args;
    }

    /** The provider that lists the items an expression may name. */
    public NdPromItemPickerProvider getItemPickerProvider() {
        return itemPickerProvider;
    }

    /** The provider of literal values of a type: one that keeps values as they are typed. */
    public com.quarilix.template.engine.NdTemplateValueProvider getValueProviderForType(String typeName) {
        return new com.quarilix.template.engine.NdTemplateValueProvider();
    }

    /** The expression model as JSON text: the model as given, checked to be JSON. */
    public static String convertToJsonString(String jsonExpression) {
        return new org.json.JSONTokener(jsonExpression).nextValue().toString();
    }

    /** Whether a value was written in the advanced (text) editor rather than built as a JSON model. */
    public static boolean isAdvancedEditorContent(String value) {
        String v = value == null ? "" : value.trim();
        return !(v.startsWith("{") || v.startsWith("["));
    }
}
