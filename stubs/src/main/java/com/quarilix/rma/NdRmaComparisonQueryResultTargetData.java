/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaComparisonQueryResultTargetData, which is not available to this build.
 * A plain stand-in: what a difference item tells of one target (see NdRmaComparisonQueryResultDiffItemData).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResultTargetData {

    public String currentRSItemTargetLocation;
    public String currentRSItemTargetName;
    public String currentRSItemTargetStorageName;
    public String targetDispPath;
    public String entityId;
    public boolean hasHyperLink;
    public String hyperLinkText;
    public boolean setupTypeSubTypeAttribute;
    public String type;
    public String subType;
    public String contentType;
    public boolean isSeparateStoredSubInstance;
    public String subInstancePath;
    public String subInstanceSectionName;
    public String instanceLocation;
}
