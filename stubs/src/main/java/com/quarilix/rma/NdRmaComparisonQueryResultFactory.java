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
        // the differences of the two versions' XML, as a comparison query finds those of two files
        NdRmaComparisonQueryResultDiffItemData root = new NdRmaComparisonQueryResultDiffItemData("QueryResultItems", null);
        new ComparisonQueryInstanceFileInstance(project, instanceLocation, versionFile(project, instanceLocation, leftVersion),
            versionFile(project, instanceLocation, rightVersion)).fillDiffItemData(root);
        result.setRootComparisonQueryResultDiffItemData(root);
        return result;
    }

    /** The kept copy of the version of the instance file, or the file itself for its working copy ("LocalVersion", "WorkingCopy"). */
    private static java.io.File versionFile(NdRmaProject project, String instanceLocation, String version) throws NdRMAException {
        java.io.File working = project.getRepository().folderOf(com.quarilix.repository.naming.NdLocationFactory.createLocation(instanceLocation));
        java.io.File file = "LocalVersion".equals(version) || "WorkingCopy".equals(version) ? working
            : project.getRepository().isVersionControlled() ? project.getRepository().versionFile(working, version) : null;
        if (file == null || !file.isFile()) {
            throw new NdRMAException("No version " + version + " of " + instanceLocation + " is kept.");
        }
        return file;
    }
}
