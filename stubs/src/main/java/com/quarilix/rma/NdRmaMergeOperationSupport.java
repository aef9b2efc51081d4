/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaMergeOperationSupport, which is not available to this build.
 * A plain stand-in: it finds the differences of a comparison result by their unique id. The repository
 * here holds no instance models, so a difference cannot be applied: applying one records a merge error.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.ArrayList;
import java.util.List;

public class NdRmaMergeOperationSupport {

    private final NdRmaComparisonQueryResult comparisonQueryResult;
    private final List<Exception> mergeErrors = new ArrayList<Exception>();
    private boolean optimisticEditChecking;

    NdRmaMergeOperationSupport(NdRmaComparisonQueryResult comparisonQueryResult) {
        this.comparisonQueryResult = comparisonQueryResult;
    }

    private NdRmaComparisonQueryResultDiffItemData find(int uid) throws NdRMAException {
        NdRmaComparisonQueryResultDiffItemData found = comparisonQueryResult == null ? null
                : find(comparisonQueryResult.getRootComparisonQueryResultDiffItemData(), uid);
        if (found == null) {
            throw new NdRMAException("There is no difference " + uid + " in the comparison result.");
        }
        return found;
    }

    private static NdRmaComparisonQueryResultDiffItemData find(NdRmaComparisonQueryResultDiffItemData item, int uid) {
        if (item == null || item.getUniqueId() == uid) {
            return item;
        }
        for (int i = 0; i < item.getNumberOfChildDiffItemData(); i++) {
            NdRmaComparisonQueryResultDiffItemData found = find(item.getOneChildDiffItemData(i), uid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public int getDifferenceType(int uid) throws NdRMAException {
        Integer type = find(uid).getCurrentRSItemDiffType();
        return type == null ? 0 : type.intValue();
    }

    /** The entry a difference belongs to in the given target ("TARGET1" or "TARGET2"): none is kept here. */
    public NdRmaEntry getDifferenceTargetRmaEntry(int uid, String target) throws NdRMAException {
        find(uid);
        return null;
    }

    public String getDifferenceTargetItemPath(int uid, String target) throws NdRMAException {
        find(uid);
        return null;
    }

    public void setOptimisticEditChecking(boolean optimisticEditChecking) {
        this.optimisticEditChecking = optimisticEditChecking;
    }

    /** Records that the difference cannot be merged: there is no instance model to merge into. */
    public NdRmaEntry applyDifferenceMerge(int uid) throws NdRMAException {
        find(uid);
        mergeErrors.add(new NdRMAException("The difference " + uid + " cannot be merged: the repository holds no instance models."));
        return null;
    }

    public boolean hasDifferenceMergeErrors() {
        return !mergeErrors.isEmpty();
    }

    public Exception[] getDifferenceMergeErrors() {
        return mergeErrors.toArray(new Exception[0]);
    }

    /** No difference can be merged (see applyDifferenceMerge). */
    public boolean isDifferenceMergeable(NdRmaComparisonQueryResultDiffItemData item) {
        return false;
    }

    /** Why a difference cannot be merged: 1, the repository holds nothing to merge it into. */
    public int getMergeRestrictionType(NdRmaComparisonQueryResultDiffItemData item) throws NdRMAException {
        return 1;
    }

    public String getMergeRestrictionCode(NdRmaComparisonQueryResultDiffItemData item) throws NdRMAException {
        return "MergeNotSupported";
    }

    public String getMergeRestrictionMessage(NdRmaComparisonQueryResultDiffItemData item) throws NdRMAException {
        return "The difference " + item.getUniqueId() + " cannot be merged: the repository holds no instance models to merge into.";
    }
}
