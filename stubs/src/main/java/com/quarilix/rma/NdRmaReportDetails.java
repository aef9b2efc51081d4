/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaReportDetails, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.List;
import java.util.ArrayList;
import com.quarilix.util.NdHashMap;
public class NdRmaReportDetails {

    private final NdHashMap reportContent = new NdHashMap();

    private final List<NdRMAException> exceptions = new ArrayList<>();

    /** Report file name -> its text (String) or bytes. */
    public NdHashMap getReportContent() {
        return reportContent;
    }

    public void addException(NdRMAException e) {
        exceptions.add(e);
    }

    public boolean hasExceptions() {
        return !exceptions.isEmpty();
    }

    public NdRMAException[] getExceptions() {
        return exceptions.toArray(new NdRMAException[0]);
    }
}
