/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdValuedTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public interface NdValuedTemplate {

    NdTemplateValueProvider getProvider(boolean shared);

    void releaseProvider();
}
