/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.ScoreModelCellGroupTableInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;

public class ScoreModelCellGroupTableInfo {

    /** Bins of the stand-in hold text ranges. */
    public String getCellType() {
        return "range";
    }

    public NdRangeTableCellEditingInfo getEditingInfo(int row) {
        return new NdRangeTableCellEditingInfo(new String[] { "string" });
    }

    public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int row) {
        return new NdRangeTableCellTemplatesInfo(new String[0], null);
    }

    public void selectFormatTemplate(int row, String template) {
    }
}
