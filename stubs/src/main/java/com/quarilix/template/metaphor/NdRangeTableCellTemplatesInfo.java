/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdRangeTableCellTemplatesInfo {
    private final String[] allowedCellTemplateDisplayNames;
    private final String currentCellTemplateDisplayName;

    public NdRangeTableCellTemplatesInfo(String[] allowedCellTemplateDisplayNames, String currentCellTemplateDisplayName) {
        this.allowedCellTemplateDisplayNames = allowedCellTemplateDisplayNames;
        this.currentCellTemplateDisplayName = currentCellTemplateDisplayName;
    }

    public String[] getAllowedCellTemplateDisplayNames() {
        return allowedCellTemplateDisplayNames;
    }

    public String getCurrentCellTemplateDisplayName() {
        return currentCellTemplateDisplayName;
    }

    public NdMetaphorModelException getException() {
        return null;
    }
}
