/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromBom, which is not available to this build.
 * Plain stand-in: a business object model entity holding the classes it was given.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromBom extends com.quarilix.template.repository.objects.NdPromEntity {
    private final java.util.List<NdPromClass> classes = new java.util.ArrayList<NdPromClass>();

    public NdPromBom() {
    }

    public void addClass(NdPromClass promClass) {
        classes.add(promClass);
    }

    public NdPromClass[] getClasses() {
        return classes.toArray(new NdPromClass[0]);
    }
}
