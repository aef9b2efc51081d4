/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlVariableContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlVariableContentImpl extends com.quarilix.template.repository.objects.NdPromEntity implements NdPromSrlVariableContent, com.quarilix.template.repository.objects.group.NdPromGroupItem {

    private final String name;
    private final NdPromSrlGenericType srlGenericType;

    public NdPromSrlVariableContentImpl(com.quarilix.template.repository.NdPromItem item, String name, NdPromSrlGenericType type) {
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
