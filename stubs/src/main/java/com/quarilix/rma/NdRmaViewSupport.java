/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaViewSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaViewSupport {

    /** Whether another view of the session shows the same entry. */
    public static boolean isViewEntryCurrentlyEditableInOtherView(NdRmaView view) {
        NdRmaEntry entry = view.getViewEntry();
        if (entry == null || view.getSession() == null)
            return false;
        for (NdRmaView other : view.getSession().getAllViews())
            if (other != view && other.getViewEntry() != null
                    && other.getViewEntry().getLocation().toString().equals(entry.getLocation().toString()))
                return true;
        return false;
    }
}
