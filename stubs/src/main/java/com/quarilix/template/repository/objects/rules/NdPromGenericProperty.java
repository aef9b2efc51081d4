/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromGenericProperty, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromGenericProperty {

    private final String name;
    private final String propertyTypeName;

    public NdPromGenericProperty(String name, String propertyTypeName) {
        this.name = name;
        this.propertyTypeName = propertyTypeName;
    }

    public String getName() {
        return name;
    }

    public String getPropertyTypeName() {
        return propertyTypeName;
    }
}
