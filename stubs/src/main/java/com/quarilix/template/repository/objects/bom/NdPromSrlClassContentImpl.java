/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromSrlClassContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromSrlClassContentImpl extends com.quarilix.template.repository.objects.NdPromEntity implements com.quarilix.template.repository.objects.group.NdPromGroupItem {

    private final String name;
    private final com.quarilix.template.repository.objects.rules.NdPromSrlGenericType superclassType;
    private final java.util.Map<String, Object> properties = new java.util.LinkedHashMap<>();

    public NdPromSrlClassContentImpl(com.quarilix.template.repository.NdPromItem item, String name,
            com.quarilix.template.repository.objects.rules.NdPromSrlGenericType superclassType) {
        super(item, null);
        this.name = name;
        this.superclassType = superclassType;
    }

    public String getName() {
        return name;
    }

    public com.quarilix.template.repository.objects.rules.NdPromSrlGenericType getSuperclassTypeContent() {
        return superclassType;
    }

    public void addProperty(String name, Object property) {
        properties.put(name, property);
    }

    public Object lookupProperty(String name) {
        return properties.get(name);
    }
}
