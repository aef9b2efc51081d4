/*
 * Stand-in for the platform SDK type com.quarilix.repository.naming.NdLocation, which is not available to this build.
 * A plain stand-in: an immutable path of components separated by '/', absolute when it starts with '/'.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.naming;

import java.util.Arrays;

public class NdLocation {

    private final String[] components;
    private final boolean absolute;

    NdLocation(String[] components, boolean absolute) {
        this.components = components;
        this.absolute = absolute;
    }

    public String[] getComponents() {
        return components.clone();
    }

    public int getComponentLength() {
        return components.length;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    /** The location with the component added (the repository API declares its repository exception). */
    public NdLocation appendExternalComponent(String component) throws com.quarilix.repository.base.NdRepositoryException {
        return appendComponent(component);
    }

    /** The location with the component added; used inside the stand-ins. */
    public NdLocation appendComponent(String component) {
        String[] more = Arrays.copyOf(components, components.length + 1);
        more[components.length] = component;
        return new NdLocation(more, absolute);
    }

    /** The location without its last component (the repository API declares its repository exception). */
    public NdLocation removeLastExternalComponent() throws com.quarilix.repository.base.NdRepositoryException {
        return removeLastComponent();
    }

    /** The location without its last component; used inside the stand-ins. */
    public NdLocation removeLastComponent() {
        return new NdLocation(Arrays.copyOf(components, Math.max(0, components.length - 1)), absolute);
    }

    /** True when the given location is this one or lies below it. */
    public boolean contains(NdLocation other) {
        if (other == null || other.components.length < components.length) {
            return false;
        }
        for (int i = 0; i < components.length; i++) {
            if (!components[i].equals(other.components[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof NdLocation && Arrays.equals(components, ((NdLocation) o).components)
                && absolute == ((NdLocation) o).absolute;
    }

    public int hashCode() {
        return Arrays.hashCode(components);
    }

    public String toString() {
        return (absolute ? "/" : "") + String.join("/", components);
    }

    /** The last component, or null for the root. */
    public String lastExternalComponent() {
        return components.length == 0 ? null : components[components.length - 1];
    }

    public String getComponent(int index) {
        return components[index];
    }
}
