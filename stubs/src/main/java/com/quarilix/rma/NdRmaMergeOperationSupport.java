/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaMergeOperationSupport, which is not available to this build.
 * A plain stand-in: it finds the differences of a comparison result by their unique id. A difference a
 * comparison query found between two instance files (see ComparisonQueryInstanceFileInstance) is
 * merged into target 2's file; any other cannot be applied: applying one records a merge error.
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

    private static NdRmaComparisonQueryResultTargetData data(NdRmaComparisonQueryResultDiffItemData item, String target) {
        return "TARGET1".equals(target) ? item.getTarget1Data() : item.getTarget2Data();
    }

    /** The entry a difference belongs to in the given target ("TARGET1" or "TARGET2"); null when none is known. */
    public NdRmaEntry getDifferenceTargetRmaEntry(int uid, String target) throws NdRMAException {
        String location = data(find(uid), target).instanceLocation;
        return location == null ? null
            : comparisonQueryResult.getRmaProject().lookupEntryByLocation(com.quarilix.repository.naming.NdLocationFactory.createLocation(location));
    }

    /** The path of the difference's node in the target's instance. */
    public String getDifferenceTargetItemPath(int uid, String target) throws NdRMAException {
        return data(find(uid), target).entityId;
    }

    public void setOptimisticEditChecking(boolean optimisticEditChecking) {
        this.optimisticEditChecking = optimisticEditChecking;
    }

    /** Merges the difference into target 2's instance file and gives back its entry; records an error for one that cannot be merged. */
    public NdRmaEntry applyDifferenceMerge(int uid) throws NdRMAException {
        NdRmaComparisonQueryResultDiffItemData item = find(uid);
        if (!isDifferenceMergeable(item)) {
            mergeErrors.add(new NdRMAException("The difference " + uid + " cannot be merged: it is not one found between two instance files."));
            return null;
        }
        NdRmaRepository repository = comparisonQueryResult.getRmaProject().getRepository();
        try {
            ComparisonQueryInstanceFileInstance.merge(
                repository.folderOf(com.quarilix.repository.naming.NdLocationFactory.createLocation(item.getTarget1Data().instanceLocation)),
                repository.folderOf(com.quarilix.repository.naming.NdLocationFactory.createLocation(item.getTarget2Data().instanceLocation)),
                item.getTarget2Data().entityId);
        } catch (NdRMAException e) {
            mergeErrors.add(e);
        }
        return getDifferenceTargetRmaEntry(uid, "TARGET2");
    }

    public boolean hasDifferenceMergeErrors() {
        return !mergeErrors.isEmpty();
    }

    public Exception[] getDifferenceMergeErrors() {
        return mergeErrors.toArray(new Exception[0]);
    }

    /** Only a difference found between two instance files can be merged (see applyDifferenceMerge). */
    public boolean isDifferenceMergeable(NdRmaComparisonQueryResultDiffItemData item) {
        return item.getDiffItemDetailFlag() && item.getTarget1Data().instanceLocation != null
            && item.getTarget2Data().instanceLocation != null;
    }

    /** Why a difference cannot be merged: 1, it is not one found between two instance files. */
    public int getMergeRestrictionType(NdRmaComparisonQueryResultDiffItemData item) throws NdRMAException {
        return 1;
    }

    public String getMergeRestrictionCode(NdRmaComparisonQueryResultDiffItemData item) throws NdRMAException {
        return "MergeNotSupported";
    }

    public String getMergeRestrictionMessage(NdRmaComparisonQueryResultDiffItemData item) throws NdRMAException {
        return "The difference " + item.getUniqueId() + " cannot be merged: it is not one found between two instance files.";
    }
}
