/*
 * Stand-in for the platform SDK type com.quarilix.template.introspector.ElementPropertySet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.introspector;

import java.util.Properties;

public class ElementPropertySet {
    private final Properties properties;

    public ElementPropertySet(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
