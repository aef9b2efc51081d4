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

    private String family;

    /** The family (kind) of template, as it was set. */
    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }
}
