/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdDecisionMetaphorCellGroupDescriptor {
    private String label;

    public String getLabel() {
        return label;
    }
    private String name;

    public String getName() {
        return name;
    }
    private boolean optional;

    public boolean isOptional() {
        return optional;
    }

    private String propertyPath;

    public String getPropertyPath() {
        return propertyPath;
    }
}
