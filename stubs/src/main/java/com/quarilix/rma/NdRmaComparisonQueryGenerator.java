/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryGenerator, which is not available to this build.
 * A plain stand-in: gives back the differences the result's comparison query found (see
 * ComparisonQueryInstanceFileInstance), or else those the comparison result holds, and counts them.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryGenerator {

    private final NdRmaProject project;
    private final NdRmaComparisonQueryResult comparisonQueryResult;

    public NdRmaComparisonQueryGenerator(NdRmaProject project, NdRmaComparisonQueryResult comparisonQueryResult) {
        this.project = project;
        this.comparisonQueryResult = comparisonQueryResult;
    }

    public NdRmaComparisonQueryResult getComparisonQueryResult() {
        return comparisonQueryResult;
    }

    public NdRmaComparisonQueryInstance getRmaComparisonQueryInstance() {
        return comparisonQueryResult.getRmaComparisonQueryInstance();
    }

    public String getSubInstanceSectionName() {
        return comparisonQueryResult.getSubInstanceSectionName();
    }

    /** The project's repository is already connected. */
    public void setupRepositoryConnection() {
    }

    /** The differences the result's comparison query found, else a copy of the difference items the result holds, under the given root. */
    public void generateComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData root) {
        if (comparisonQueryResult.getRmaComparisonQueryInstance() instanceof ComparisonQueryInstanceFileInstance) {
            ((ComparisonQueryInstanceFileInstance) comparisonQueryResult.getRmaComparisonQueryInstance()).fillDiffItemData(root);
            return;
        }
        NdRmaComparisonQueryResultDiffItemData held = comparisonQueryResult.getRootComparisonQueryResultDiffItemData();
        if (held != null && held != root)
            for (int i = 0; i < held.getNumberOfChildDiffItemData(); i++)
                copy(held.getOneChildDiffItemData(i), root);
    }

    private static void copy(NdRmaComparisonQueryResultDiffItemData from, NdRmaComparisonQueryResultDiffItemData parent) {
        NdRmaComparisonQueryResultDiffItemData to = new NdRmaComparisonQueryResultDiffItemData(from.getDiffItemDataType(), parent);
        if (from.getDiffItemDetailFlag())
            to.setDifference(from.getCurrentRSItemDiffType(), from.getDiffSubType(), from.getCurrentRSItemDiffText());
        to.setVisualDifference(from.getCurrentRSDiffItemId());
        to.setListItemIndexes(from.getListItemIndexTarget1(), from.getListItemIndexTarget2());
        for (int i = 0; i < from.getNumberOfChildDiffItemData(); i++)
            copy(from.getOneChildDiffItemData(i), to);
    }

    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo() {
        return getComparisonQueryResultSummaryInfo(comparisonQueryResult);
    }

    /** Counts the differences of the result by type (0 added, 1 deleted, 3 modified, 4 order changed). */
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo(NdRmaComparisonQueryResult result) {
        int[] counts = new int[5];
        NdRmaComparisonQueryResultDiffItemData root = result.getRootComparisonQueryResultDiffItemData();
        if (result.getRmaComparisonQueryInstance() instanceof ComparisonQueryInstanceFileInstance) {
            root = new NdRmaComparisonQueryResultDiffItemData("QueryResultItems", null);
            ((ComparisonQueryInstanceFileInstance) result.getRmaComparisonQueryInstance()).fillDiffItemData(root);
        }
        count(root, counts);
        return new NdRmaComparisonQueryResultSummaryInfo(counts[0], counts[1], counts[3], counts[4]);
    }

    private static void count(NdRmaComparisonQueryResultDiffItemData item, int[] counts) {
        if (item == null)
            return;
        Integer type = item.getCurrentRSItemDiffType();
        if (type != null && type.intValue() >= 0 && type.intValue() < counts.length)
            counts[type.intValue()]++;
        for (int i = 0; i < item.getNumberOfChildDiffItemData(); i++)
            count(item.getOneChildDiffItemData(i), counts);
    }
}
