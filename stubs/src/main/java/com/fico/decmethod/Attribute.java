/*
 * Stand-in for the platform SDK type com.fico.decmethod.Attribute, which is not available to this build.
 * A plain stand-in of the decision-method model: it holds the decision tree given to it.
 */
package com.fico.decmethod;

public class Attribute {

    private final String name;
    private final Object value;

    public Attribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
