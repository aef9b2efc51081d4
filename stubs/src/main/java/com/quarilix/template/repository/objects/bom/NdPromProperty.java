/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromProperty, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromProperty {

    private final Object associatedContent;
    private final boolean srlProperty;

    public NdPromProperty(Object associatedContent, boolean srlProperty) {
        this.associatedContent = associatedContent;
        this.srlProperty = srlProperty;
    }

    /** The content the property was declared by. */
    public Object getAssociatedContent() {
        return associatedContent;
    }

    public boolean isSrlProperty() {
        return srlProperty;
    }
}
