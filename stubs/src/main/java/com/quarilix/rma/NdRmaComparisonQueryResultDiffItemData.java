/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryResultDiffItemData, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResultDiffItemData {

    private static int uniqueIdFactor;

    private final int uniqueId;
    private final String name;
    private final java.util.List<NdRmaComparisonQueryResultDiffItemData> children =
            new java.util.ArrayList<NdRmaComparisonQueryResultDiffItemData>();
    private Integer currentRSItemDiffType;

    /** A difference item; one with a parent is added to the parent's children. */
    public NdRmaComparisonQueryResultDiffItemData(String name, NdRmaComparisonQueryResultDiffItemData parent) {
        synchronized (NdRmaComparisonQueryResultDiffItemData.class) {
            this.uniqueId = uniqueIdFactor++;
        }
        this.name = name;
        this.parentItem = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /** Numbers the items of the next difference tree from 0 again. */
    public static synchronized void resetUniqueIdFactor() {
        uniqueIdFactor = 0;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public Integer getCurrentRSItemDiffType() {
        return currentRSItemDiffType;
    }

    public void setCurrentRSItemDiffType(Integer diffType) {
        this.currentRSItemDiffType = diffType;
    }

    public int getNumberOfChildDiffItemData() {
        return children.size();
    }

    public NdRmaComparisonQueryResultDiffItemData getOneChildDiffItemData(int index) {
        return children.get(index);
    }

    private final NdRmaComparisonQueryResultDiffItemData parentItem;
    private boolean diffItemDetailFlag;
    private int diffSubType;
    private boolean visualDifference;
    private String currentRSDiffItemId;
    private String currentRSItemDiffText;
    private final NdRmaComparisonQueryResultTargetData target1Data = new NdRmaComparisonQueryResultTargetData();
    private final NdRmaComparisonQueryResultTargetData target2Data = new NdRmaComparisonQueryResultTargetData();
    private int listItemIndexTarget1 = -1;
    private int listItemIndexTarget2 = -1;
    private String[] childRowsLocation;
    private String[] childRowsName;
    private String[] childRowsMode;

    /** The name of the item, which is also the name of its element in the result document. */
    public String getDiffItemDataType() {
        return name;
    }

    /** The unique id of the parent item, or -1 for a root. */
    public int getParentDiffItemUniqueId() {
        return parentItem == null ? -1 : parentItem.getUniqueId();
    }

    /** Whether the item describes a difference (rather than only grouping others). */
    public boolean getDiffItemDetailFlag() {
        return diffItemDetailFlag;
    }

    /** Describes a difference of the given type and sub-type between the two targets, with its text. */
    public void setDifference(Integer diffType, int diffSubType, String diffText) {
        this.diffItemDetailFlag = true;
        this.currentRSItemDiffType = diffType;
        this.diffSubType = diffSubType;
        this.currentRSItemDiffText = diffText;
    }

    public int getDiffSubType() {
        return diffSubType;
    }

    public String getCurrentRSItemDiffText() {
        return currentRSItemDiffText;
    }

    public boolean getIsVisualDifferenceFlag() {
        return visualDifference;
    }

    public String getCurrentRSDiffItemId() {
        return currentRSDiffItemId;
    }

    /** Marks the item as a difference shown in the visual diff under the given id. */
    public void setVisualDifference(String diffItemId) {
        this.visualDifference = diffItemId != null;
        this.currentRSDiffItemId = diffItemId;
    }

    public NdRmaComparisonQueryResultTargetData getTarget1Data() {
        return target1Data;
    }

    public NdRmaComparisonQueryResultTargetData getTarget2Data() {
        return target2Data;
    }

    public int getListItemIndexTarget1() {
        return listItemIndexTarget1;
    }

    public int getListItemIndexTarget2() {
        return listItemIndexTarget2;
    }

    /** The positions of a reordered list item in the two targets. */
    public void setListItemIndexes(int indexTarget1, int indexTarget2) {
        this.listItemIndexTarget1 = indexTarget1;
        this.listItemIndexTarget2 = indexTarget2;
    }

    /** Whether rows of a table are kept with the item (see setChildRows). */
    public boolean getCachedChildRowsFlag() {
        return childRowsLocation != null;
    }

    public void setChildRows(String[] locations, String[] names, String[] modes) {
        this.childRowsLocation = locations;
        this.childRowsName = names;
        this.childRowsMode = modes;
    }

    public String[] getChildRowsLocation() {
        return childRowsLocation;
    }

    public String[] getChildRowsName() {
        return childRowsName;
    }

    public String[] getChildRowsMode() {
        return childRowsMode;
    }
}
