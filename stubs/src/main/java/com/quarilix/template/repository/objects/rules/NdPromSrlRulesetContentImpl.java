/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContentImpl, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlRulesetContentImpl extends com.quarilix.template.repository.objects.NdPromEntity implements com.quarilix.template.repository.objects.group.NdPromGroupItem {

    private final String name;
    private final NdPromSrlGenericType srlGenericType;

    public NdPromSrlRulesetContentImpl(com.quarilix.template.repository.NdPromItem item, String name, NdPromSrlGenericType type) {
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

    private NdPromSrlParameter[] srlParameters = new NdPromSrlParameter[0];

    public NdPromSrlParameter[] getSrlParameters() {
        return srlParameters;
    }

    public void setSrlParameters(NdPromSrlParameter[] srlParameters) {
        this.srlParameters = srlParameters;
    }
}
