/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalBusinessTermset, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalBusinessTermset extends com.quarilix.template.repository.objects.bom.NdPromClass {

    private final java.util.Map<String, NdExternalProperty> properties = new java.util.LinkedHashMap<>();

    public void addProperty(String name, NdExternalProperty property) {
        properties.put(name, property);
    }

    public NdExternalProperty lookupProperty(String name) {
        return properties.get(name);
    }
}
