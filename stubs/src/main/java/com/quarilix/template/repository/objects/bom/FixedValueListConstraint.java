/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.FixedValueListConstraint, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class FixedValueListConstraint extends com.quarilix.objects.base.NdExternalPropertyConstraint {

    private final com.quarilix.objects.base.NdExternalPropertyFixedValueConstraint[] fixedValueConstraints;

    public FixedValueListConstraint(com.quarilix.objects.base.NdExternalPropertyFixedValueConstraint[] fixedValueConstraints) {
        this.fixedValueConstraints = fixedValueConstraints;
    }

    public com.quarilix.objects.base.NdExternalPropertyFixedValueConstraint[] getFixedValueConstraints() {
        return fixedValueConstraints;
    }
}
