/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

/**
 * No setter or constructor assigns any field, so getters return null or false; several getters,
 * such as getCellGroupName, getPropertyPath and getEntityType, ignore their Object-typed fields
 * and return a fixed null, and isComboControl always returns false.
 */
public class NdMetaphorEntityPickerPropertyNodeDescriptor {
    private Object kind;

    public Object getKind() {
        return kind;
    }
    private String propertyClass;

    public String getPropertyClass() {
        return propertyClass;
    }
    private String qualifiedName;

    public String getQualifiedName() {
        return qualifiedName;
    }
    private boolean assignment;

    public boolean isAssignment() {
        return assignment;
    }
    private Object cellGroupName;

    public String getCellGroupName() {
        return null;
    }
    private Object propertyPath;

    public String getPropertyPath() {
        return null;
    }
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
    private boolean excluded;

    public boolean isExcluded() {
        return excluded;
    }
    private Object parentName;

    public String getParentName() {
        return null;
    }
    private String typeName;

    public String getTypeName() {
        return typeName;
    }
    private String path;

    public String getPath() {
        return path;
    }
    private Object alignment;

    public Object getAlignment() {
        return alignment;
    }
    private String className;

    public String getClassName() {
        return className;
    }
    private Object cellGroupEntitySrlType;

    public String getCellGroupEntitySrlType() {
        return null;
    }
    private Object entityType;

    public String getEntityType() {
        return null;
    }
    private Object entityValue;

    public String getEntityValue() {
        return null;
    }
    private String label;

    public String getLabel() {
        return label;
    }
    private String localizedLabel;

    public String getLocalizedLabel() {
        return localizedLabel;
    }
    private Object propertyName;

    public String getPropertyName() {
        return null;
    }
    private Object persistenceState;

    public Object getPersistenceState() {
        return persistenceState;
    }
    private Object propertyRole;

    public Object getPropertyRole() {
        return propertyRole;
    }
    private boolean propertyDynamic;

    public boolean isPropertyDynamic() {
        return propertyDynamic;
    }
    private boolean valueType;

    public boolean isValueType() {
        return valueType;
    }
    private String nodeType;

    public String getNodeType() {
        return nodeType;
    }
    private Object comboControl;

    public boolean isComboControl() {
        return false;
    }
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }
}
