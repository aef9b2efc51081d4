/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlNamedObjectContentImpl extends com.quarilix.template.repository.objects.NdPromEntity implements com.quarilix.template.repository.objects.group.NdPromGroupItem {

    private final String name;
    private final NdPromSrlGenericType srlGenericType;

    public NdPromSrlNamedObjectContentImpl(com.quarilix.template.repository.NdPromItem item, String name, NdPromSrlGenericType type) {
        super(item, null);
        this.name = name;
        this.srlGenericType = type;
    }

    public String getName() {
        return name;
    }

    public NdPromSrlGenericType getSrlGenericType() {
        return srlGenericType;
    }
}
