/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalProperty, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalProperty {
    private String name;

    public String getName() {
        return name;
    }

    private Class<?> declaringClass;
    private Object propertyType;
    private Object writeMethod;
    private boolean isStatic;

    public NdExternalProperty() {
    }

    public NdExternalProperty(String name, Object propertyType, Class<?> declaringClass, Object writeMethod, boolean isStatic) {
        this.name = name;
        this.propertyType = propertyType;
        this.declaringClass = declaringClass;
        this.writeMethod = writeMethod;
        this.isStatic = isStatic;
    }

    public Class<?> getDeclaringClass() {
        return declaringClass;
    }

    public Object getPropertyType() {
        return propertyType;
    }

    /** The setter; null for a read-only property. */
    public Object getWriteMethod() {
        return writeMethod;
    }

    public boolean isStatic() {
        return isStatic;
    }
}
