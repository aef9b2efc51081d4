/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryResult, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResult {

    private NdRmaComparisonQueryResultDiffItemData rootComparisonQueryResultDiffItemData;

    public NdRmaComparisonQueryResultDiffItemData getRootComparisonQueryResultDiffItemData() {
        return rootComparisonQueryResultDiffItemData;
    }

    public void setRootComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData root) {
        this.rootComparisonQueryResultDiffItemData = root;
    }

    private NdRmaProject rmaProject;
    private NdRmaComparisonQueryInstance rmaComparisonQueryInstance;
    private String queryName;
    private String entryPath;
    private String subInstancePath;
    private String subInstanceSectionName;
    private String viewId;
    private String comparisonTargetType;
    private int comparisonLevel;
    private boolean includeSubFolders;
    private boolean excludeSourceReference;
    private boolean instancesOnly;
    private boolean historyVersionsComparison;
    private boolean targetVersionForSubInstance;
    private String visualDiffItemName;
    private String visualDiffItemUid;
    private final java.util.Map<String, String[]> targets = new java.util.HashMap<String, String[]>();
    private Object[] recoveryState;

    /** A result of comparing within the project; the comparison query instance may be null. */
    public NdRmaComparisonQueryResult(NdRmaProject project, NdRmaComparisonQueryInstance instance) {
        this.rmaProject = project;
        this.rmaComparisonQueryInstance = instance;
    }

    public NdRmaProject getRmaProject() {
        return rmaProject;
    }

    public NdRmaComparisonQueryInstance getRmaComparisonQueryInstance() {
        return rmaComparisonQueryInstance;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    public String getEntryPath() {
        return entryPath;
    }

    public void setEntryPath(String entryPath) {
        this.entryPath = entryPath;
    }

    public String getSubInstancePath() {
        return subInstancePath;
    }

    public void setSubInstancePath(String subInstancePath) {
        this.subInstancePath = subInstancePath;
    }

    public String getSubInstanceSectionName() {
        return subInstanceSectionName;
    }

    public void setSubInstanceSectionName(String subInstanceSectionName) {
        this.subInstanceSectionName = subInstanceSectionName;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getComparisonTargetType() {
        return comparisonTargetType;
    }

    public int getComparisonLevel() {
        return comparisonLevel;
    }

    /** What is compared (target type and level) and which entries take part. */
    public void setComparisonOptions(String targetType, int level, boolean includeSubFolders, boolean excludeSourceReference,
                                     boolean instancesOnly) {
        this.comparisonTargetType = targetType;
        this.comparisonLevel = level;
        this.includeSubFolders = includeSubFolders;
        this.excludeSourceReference = excludeSourceReference;
        this.instancesOnly = instancesOnly;
    }

    public boolean doesIncludeSubFolders() {
        return includeSubFolders;
    }

    public boolean doesExcludeSourceReference() {
        return excludeSourceReference;
    }

    public boolean isInstancesOnly() {
        return instancesOnly;
    }

    public boolean isHistoryVersionsComparison() {
        return historyVersionsComparison;
    }

    public void setHistoryVersionsComparison(boolean historyVersionsComparison) {
        this.historyVersionsComparison = historyVersionsComparison;
    }

    public boolean isTargetVersionForSubInstance() {
        return targetVersionForSubInstance;
    }

    public void setTargetVersionForSubInstance(boolean targetVersionForSubInstance) {
        this.targetVersionForSubInstance = targetVersionForSubInstance;
    }

    /**
     * Describes a target ("TARGET1" or "TARGET2"): repository name, project display name, folder and
     * entity display names, version, the instance path shown, and whether its sub-instance is stored
     * separately ("true"/"false").
     */
    public void setTarget(String target, String repositoryName, String projectDisplayName, String folderDisplayName,
                          String entityDisplayName, String version, String instancePath, boolean subInstanceStoredSeparately) {
        targets.put(target, new String[] { repositoryName, projectDisplayName, folderDisplayName, entityDisplayName, version,
            instancePath, String.valueOf(subInstanceStoredSeparately) });
    }

    private String target(String target, int index) {
        String[] t = targets.get(target);
        return t == null ? null : t[index];
    }

    public String getRepositoryName(String target) throws NdRMAException {
        return target(target, 0);
    }

    public String getProjectDisplayName(String target) throws NdRMAException {
        return target(target, 1);
    }

    public String getSelectedFolderDisplayName(String target) throws NdRMAException {
        return target(target, 2);
    }

    public String getSelectedEntityDisplayName(String target) throws NdRMAException {
        return target(target, 3);
    }

    public String getTargetVersion(String target) throws NdRMAException {
        return target(target, 4);
    }

    /** The instance path shown for the target; when it has one, that becomes the entry path (see getEntryPath). */
    public String getDiffQueryDisplayElementInstancePath(String target) {
        if (target(target, 5) != null)
            entryPath = target(target, 5);
        return target(target, 5);
    }

    public boolean isSubInstanceStoredSeparately(String target) throws NdRMAException {
        return "true".equals(target(target, 6));
    }

    /** Remembers the element (by name and uid) whose differences the visual diff shows. */
    public void prepareVisualDiffForComparisonQueryInstance(String itemName, String itemUid) throws NdRMAException {
        this.visualDiffItemName = itemName;
        this.visualDiffItemUid = itemUid;
    }

    /** The visual diff of a history version comparison shows the whole instance. */
    public void prepareVisualDiffForHistoryVersionComparison() throws NdRMAException {
        prepareVisualDiffForComparisonQueryInstance(null, null);
    }

    /** Compares the two versions of the element in the visual diff. */
    public void prepareVisualDiffForVersionsComparison(String itemName, String itemUid, String version1, String version2)
            throws NdRMAException {
        prepareVisualDiffForComparisonQueryInstance(itemName, itemUid);
        String[] t1 = targets.get("TARGET1");
        String[] t2 = targets.get("TARGET2");
        if (t1 != null) t1[4] = version1;
        if (t2 != null) t2[4] = version2;
    }

    public String getVisualDiffItemName() {
        return visualDiffItemName;
    }

    public String getVisualDiffItemUid() {
        return visualDiffItemUid;
    }

    /** Remembers the targets and the visual diff element, so restoreRecoveryState can go back to them. */
    public void captureRecoveryState() {
        java.util.Map<String, String[]> copy = new java.util.HashMap<String, String[]>();
        for (java.util.Map.Entry<String, String[]> e : targets.entrySet())
            copy.put(e.getKey(), e.getValue().clone());
        recoveryState = new Object[] { copy, visualDiffItemName, visualDiffItemUid };
    }

    @SuppressWarnings("unchecked")
    public void restoreRecoveryState() {
        if (recoveryState == null)
            return;
        targets.clear();
        targets.putAll((java.util.Map<String, String[]>) recoveryState[0]);
        visualDiffItemName = (String) recoveryState[1];
        visualDiffItemUid = (String) recoveryState[2];
    }
}
