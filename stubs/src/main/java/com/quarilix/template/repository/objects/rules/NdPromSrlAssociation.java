/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlAssociation, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlAssociation extends NdPromSrlGenericType {

    private final NdPromSrlParameter from;
    private final NdPromSrlParameter to;

    public NdPromSrlAssociation(NdPromSrlParameter from, NdPromSrlParameter to) {
        super("association from " + from.getSrlGenericType() + " to " + to.getSrlGenericType());
        this.from = from;
        this.to = to;
    }

    public NdPromSrlParameter getSrlAssociationFrom() {
        return from;
    }

    public NdPromSrlParameter getSrlAssociationTo() {
        return to;
    }
}
