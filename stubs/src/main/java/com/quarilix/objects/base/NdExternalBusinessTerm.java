/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalBusinessTerm, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalBusinessTerm extends NdExternalProperty {

    private NdExternalPropertyConstraint constraint;

    public NdExternalBusinessTerm(String name, Object propertyType, Class<?> declaringClass, NdExternalPropertyConstraint constraint) {
        super(name, propertyType, declaringClass, null, false);
        this.constraint = constraint;
    }

    public NdExternalPropertyConstraint getConstraint() {
        return constraint;
    }
}
