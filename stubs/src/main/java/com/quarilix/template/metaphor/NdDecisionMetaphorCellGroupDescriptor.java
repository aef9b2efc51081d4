/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdDecisionMetaphorCellGroupDescriptor {
    private final String name;
    private final String label;
    private final String propertyPath;
    private final boolean optional;

    public NdDecisionMetaphorCellGroupDescriptor(String name, String label, String propertyPath, boolean optional) {
        this.name = name;
        this.label = label;
        this.propertyPath = propertyPath;
        this.optional = optional;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public String getPropertyPath() {
        return propertyPath;
    }
}
