/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryResultFactory, which is not available to this build.
 * A plain stand-in: makes comparison results that keep what they are given.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResultFactory {

    /** The result of the comparison query instance of the project; null when there is no instance. */
    public static NdRmaComparisonQueryResult createRmaComparisonQueryResult(NdRmaProject project, NdRmaComparisonQueryInstance instance) {
        if (instance == null)
            return null;
        NdRmaComparisonQueryResult result = new NdRmaComparisonQueryResult(project, instance);
        try {
            result.setQueryName(instance.getFile() == null ? null : instance.getFile().getDisplayName());
            if (instance instanceof ComparisonQueryInstanceFileInstance)
                ((ComparisonQueryInstanceFileInstance) instance).describeTargets(result);
        } catch (NdRMAException e) {
            throw new com.quarilix.util.NdWrappedRuntimeException(e);
        }
        return result;
    }

    /**
     * The result of comparing two versions of an element (by name and uid, both null for the whole
     * instance) of the instance at the location.
     */
    public static NdRmaComparisonQueryResult createRmaComparisonQueryResult(NdRmaProject project, String instanceLocation,
            String itemName, String itemUid, String leftVersion, String rightVersion) throws NdRMAException {
        NdRmaComparisonQueryResult result = new NdRmaComparisonQueryResult(project, null);
        result.setEntryPath(instanceLocation);
        result.setHistoryVersionsComparison(true);
        result.setTarget("TARGET1", null, project.getDisplayName(), null, itemName, leftVersion, instanceLocation, false);
        result.setTarget("TARGET2", null, project.getDisplayName(), null, itemName, rightVersion, instanceLocation, false);
        result.prepareVisualDiffForComparisonQueryInstance(itemName, itemUid);
        return result;
    }
}
