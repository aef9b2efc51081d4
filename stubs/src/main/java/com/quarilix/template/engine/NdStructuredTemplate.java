/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdStructuredTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdStructuredTemplate extends NdTemplate {
    private NdTemplate[] templates;

    public NdTemplate[] getTemplates() {
        return templates;
    }
}
