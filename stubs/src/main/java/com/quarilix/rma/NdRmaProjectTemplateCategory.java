/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaProjectTemplateCategory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaProjectTemplateCategory {

    private final String displayName;

    private final NdRmaProjectTemplate[] projectTemplates;

    public NdRmaProjectTemplateCategory(String displayName, NdRmaProjectTemplate[] projectTemplates) {
        this.displayName = displayName;
        this.projectTemplates = projectTemplates;
    }

    public String getDisplayName() {
        return displayName;
    }

    public NdRmaProjectTemplate[] getProjectTemplates() {
        return projectTemplates;
    }
}
