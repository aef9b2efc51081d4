/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalMethod, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalMethod {

    private final String name;
    private final Object returnType;
    private final NdExternalParameter[] parameters;
    private final Class<?> declaringClass;
    private final boolean isStatic;

    public NdExternalMethod(String name, Object returnType, NdExternalParameter[] parameters, Class<?> declaringClass, boolean isStatic) {
        this.name = name;
        this.returnType = returnType;
        this.parameters = parameters;
        this.declaringClass = declaringClass;
        this.isStatic = isStatic;
    }

    public String getName() {
        return name;
    }

    public Object getReturnType() {
        return returnType;
    }

    public NdExternalParameter[] getParameters() {
        return parameters;
    }

    public Class<?> getDeclaringClass() {
        return declaringClass;
    }

    public boolean isStatic() {
        return isStatic;
    }
}
