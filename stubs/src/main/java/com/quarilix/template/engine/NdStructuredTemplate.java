/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdStructuredTemplate, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdStructuredTemplate extends NdTemplate {
    private NdTemplate[] templates;

    /** The templates this one is made of: those kept under it (see addTemplate) when none were set. */
    public NdTemplate[] getTemplates() {
        return templates != null ? templates : getKeptTemplates();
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
