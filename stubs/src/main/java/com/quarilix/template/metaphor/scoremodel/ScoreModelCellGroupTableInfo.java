/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.scoremodel.ScoreModelCellGroupTableInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;

public class ScoreModelCellGroupTableInfo {
    private String cellType;

    public String getCellType() {
        return cellType;
    }

    public NdRangeTableCellEditingInfo getEditingInfo(int arg0) {
        return null;
    }

    public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int arg0) {
        return null;
    }

    public void selectFormatTemplate(int arg0, String arg1) {
    }
}
