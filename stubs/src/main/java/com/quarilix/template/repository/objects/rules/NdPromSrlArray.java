/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlArray, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlArray extends NdPromSrlGenericType {

    private final NdPromSrlGenericType elementType;
    private final boolean fixed;
    private final int dimension;

    /** An array of the element type; dimension -1 when it has none. */
    public NdPromSrlArray(NdPromSrlGenericType elementType, boolean fixed, int dimension) {
        super((fixed ? "fixed " : "") + "array of " + elementType);
        this.elementType = elementType;
        this.fixed = fixed;
        this.dimension = dimension;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        return elementType;
    }

    public boolean getFixed() {
        return fixed;
    }

    public int getDimension() {
        return dimension;
    }
}
