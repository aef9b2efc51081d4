/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaTypeInfo, which is not available to this build.
 * A plain stand-in: a type offered to a rule editor, by name, with its kind (basic type, class or enumeration).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaTypeInfo {
    /** The kinds of type. */
    public static final int TYPE_BASIC = 0;
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_ENUM = 2;

    private final String typeName;
    private final int type;

    public NdRmaTypeInfo(String typeName, int type) {
        this.typeName = typeName;
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getType() {
        return type;
    }

    public static boolean isTypeClass(int type) {
        return type == TYPE_CLASS;
    }

    public static boolean isTypeEnum(int type) {
        return type == TYPE_ENUM;
    }
}
