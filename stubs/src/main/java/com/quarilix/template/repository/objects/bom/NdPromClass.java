/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromClass, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromClass extends com.quarilix.template.repository.objects.NdPromEntity {

    private Object implementationClass;

    /** The Java class implementing this BOM class, if any. */
    public Object getImplementationClass() {
        return implementationClass;
    }
}
