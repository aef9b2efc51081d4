/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.NdPromProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects;

public class NdPromProvider extends NdPromTemplate implements com.quarilix.template.engine.NdValuedTemplate {
    private String[] allowedInstantiationValues;
    private int type;

    /** The schema type of the provider's values, as it was given. */
    public int getType() {
        return type;
    }

    public String[] getAllowedInstantiationValues() {
        return allowedInstantiationValues;
    }

    public void setAllowedInstantiationValues(String[] allowedInstantiationValues) {
        this.allowedInstantiationValues = allowedInstantiationValues;
    }

    private com.quarilix.template.engine.NdTemplateValueProvider provider;
    private com.quarilix.template.engine.NdProviderStaticArg[] arguments = new com.quarilix.template.engine.NdProviderStaticArg[0];

    public void setProvider(com.quarilix.template.engine.NdTemplateValueProvider provider) {
        this.provider = provider;
    }

    /** The value provider the template was given. */
    public com.quarilix.template.engine.NdTemplateValueProvider getProvider() {
        return provider;
    }

    public com.quarilix.template.engine.NdTemplateValueProvider getProvider(boolean shared) {
        return provider;
    }

    /** The provider is kept with the template, so there is nothing to give back. */
    public void releaseProvider() {
    }

    public com.quarilix.template.engine.NdProviderStaticArg[] getArguments() {
        return arguments;
    }

    public void setArguments(com.quarilix.template.engine.NdProviderStaticArg[] arguments) {
        this.arguments = arguments;
    }
}
