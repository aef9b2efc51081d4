/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

/**
 * No setter or constructor assigns any field here, so every getter returns null, 0 or false.
 */
public class NdMetaphorEntityPickerCellGroupNodeDescriptor {
    private String cellGroupName;

    public String getCellGroupName() {
        return cellGroupName;
    }
    private int maxDepth;

    public int getMaxDepth() {
        return maxDepth;
    }
    private boolean rootIncluded;

    public boolean isRootIncluded() {
        return rootIncluded;
    }
    private String bindingPath;

    public String getBindingPath() {
        return bindingPath;
    }
    private String localizedLabel;

    public String getLocalizedLabel() {
        return localizedLabel;
    }
    private String label;

    public String getLabel() {
        return label;
    }
    private String cellGroupType;

    public String getCellGroupType() {
        return cellGroupType;
    }
    private boolean propertyDynamic;

    public boolean isPropertyDynamic() {
        return propertyDynamic;
    }
    private boolean bindingDynamic;

    public boolean isBindingDynamic() {
        return bindingDynamic;
    }
    private boolean entityDynamic;

    public boolean isEntityDynamic() {
        return entityDynamic;
    }
    private String className;

    public String getClassName() {
        return className;
    }
}
