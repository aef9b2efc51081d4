/*
 * Holds a type code, a value and a name in package-private fields that only the constructor sets.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

public class TypedValue {
    int type;
    Object value;
    String name;
    
    public TypedValue(int type, Object value, String name) {
        this.type = type;
        this.value = value;
        this.name = name;
    }
}
