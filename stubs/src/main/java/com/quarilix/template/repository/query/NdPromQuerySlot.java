/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdPromQuerySlot, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdPromQuerySlot {

    private final Object owner;
    private final com.quarilix.template.repository.objects.rules.NdPromGenericProperty property;

    /** A property of a class, as queried. */
    public NdPromQuerySlot(Object owner, com.quarilix.template.repository.objects.rules.NdPromGenericProperty property) {
        this.owner = owner;
        this.property = property;
    }

    public com.quarilix.template.repository.objects.rules.NdPromGenericProperty getProperty() {
        return property;
    }

    /** The name of the property, also what it is known by in queries. */
    public String getName() {
        return property == null ? null : property.getName();
    }

    public String toString() {
        return getName();
    }
}
