/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromClass, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromClass extends com.quarilix.template.repository.objects.NdPromEntity {

    private String name;

    /** The class name. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Object implementationClass;

    /** The Java class implementing this BOM class, if any. */
    public Object getImplementationClass() {
        return implementationClass;
    }

    private NdPromClass superClass;

    /** The class this one extends, if any. */
    public void setSuperClass(NdPromClass superClass) {
        this.superClass = superClass;
    }

    /** Whether the given class is this class or extends it. */
    public boolean isAssignableFrom(NdPromClass other) {
        for (NdPromClass c = other; c != null; c = c.superClass) {
            if (c == this) {
                return true;
            }
        }
        return false;
    }
}
