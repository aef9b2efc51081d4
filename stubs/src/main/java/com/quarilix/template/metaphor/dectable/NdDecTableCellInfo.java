/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.NdDecTableCellInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;

public class NdDecTableCellInfo {
    private final NdRangeTableCellRenderingInfo renderingInfo;
    private final NdRangeTableCellEditingInfo editingInfo;
    private final NdRangeTableCellTemplatesInfo templatesInfo;

    public NdDecTableCellInfo(NdRangeTableCellRenderingInfo renderingInfo, NdRangeTableCellEditingInfo editingInfo,
        NdRangeTableCellTemplatesInfo templatesInfo) {
        this.renderingInfo = renderingInfo;
        this.editingInfo = editingInfo;
        this.templatesInfo = templatesInfo;
    }

    public NdRangeTableCellRenderingInfo getRenderingInfo() {
        return renderingInfo;
    }

    public NdRangeTableCellEditingInfo getEditingInfo() {
        return editingInfo;
    }

    public NdRangeTableCellTemplatesInfo getTemplatesInfo() {
        return templatesInfo;
    }

    /** Cells of a plain table link to no other metaphor. */
    public boolean isLink() {
        return false;
    }
}
