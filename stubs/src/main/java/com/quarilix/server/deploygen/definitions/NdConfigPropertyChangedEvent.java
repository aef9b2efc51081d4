/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdConfigPropertyChangedEvent, which
 * is not available to this build. It holds only the members that this project calls: which property of which
 * object changes.
 */
package com.quarilix.server.deploygen.definitions;

public class NdConfigPropertyChangedEvent {

    private final Object source;
    private final String propertyName;

    public NdConfigPropertyChangedEvent(Object source, String propertyName) {
        this.source = source;
        this.propertyName = propertyName;
    }

    public Object getSource() {
        return source;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
