/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.provider.NdStringProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdTemplateValueProvider;

public class NdStringProvider extends NdTemplateValueProvider {
}
