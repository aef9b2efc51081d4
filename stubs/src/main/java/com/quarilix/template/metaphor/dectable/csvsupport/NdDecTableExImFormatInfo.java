/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.dectable.csvsupport.NdDecTableExImFormatInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;

public class NdDecTableExImFormatInfo {
    private String exImFormatType;
    private boolean appendOnly;

    /** Back to the defaults: DEFAULT_FORMAT, replacing the table on import. */
    public void setExImFormatAttributes() {
        exImFormatType = "DEFAULT_FORMAT";
        appendOnly = false;
    }

    public void setExImFormatType(String exImFormatType) {
        this.exImFormatType = exImFormatType;
    }

    public String getExImFormatType() {
        return exImFormatType;
    }

    public void setAppendOnly(boolean appendOnly) {
        this.appendOnly = appendOnly;
    }

    public boolean isAppendOnly() {
        return appendOnly;
    }

    public NdDecTableExImFormatter getFormatter(NdDecTableRmaServerModel model) {
        return new NdDecTableExImFormatter(this, model, null);
    }

    public NdDecTableExImFormatter getFormatter(NdDecTableModel model) {
        return new NdDecTableExImFormatter(this, null, model);
    }
}
