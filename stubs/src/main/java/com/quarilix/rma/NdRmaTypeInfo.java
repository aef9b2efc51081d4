/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaTypeInfo, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaTypeInfo {
    private Object typeName;

    public String getTypeName() {
        return null;
    }
    private Object type;

    public Object getType() {
        return type;
    }

    public static Object isTypeClass(Object arg0) {
        return null;
    }

    public static Object isTypeEnum(Object arg0) {
        return null;
    }
}
