/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlRuleset, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlRuleset extends com.quarilix.template.repository.objects.NdPromEntity {

    private final String name;

    public NdPromSrlRuleset(com.quarilix.template.repository.NdPromItem item, String name) {
        super(item, null);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private final java.util.List<NdPromSrlParameter> srlParameters = new java.util.ArrayList<NdPromSrlParameter>();
    private final java.util.List<NdPromSrlRulesetItem> srlRulesetItems = new java.util.ArrayList<NdPromSrlRulesetItem>();
    private NdPromSrlGenericType srlGenericType;

    public void addSrlParameter(NdPromSrlParameter parameter) {
        srlParameters.add(parameter);
    }

    public NdPromSrlParameter[] getSrlParameters() {
        return srlParameters.toArray(new NdPromSrlParameter[0]);
    }

    /** Adds a rule or variable; it knows this ruleset as its container. */
    public void addSrlRulesetItem(NdPromSrlRulesetItem item) {
        item.setContainingSrlRuleset(this);
        srlRulesetItems.add(item);
    }

    public NdPromSrlRulesetItem[] getSrlRulesetItems() {
        return srlRulesetItems.toArray(new NdPromSrlRulesetItem[0]);
    }

    /** The ruleset's return type. */
    public NdPromSrlGenericType getSrlGenericType() {
        return srlGenericType;
    }

    public void setSrlGenericType(NdPromSrlGenericType srlGenericType) {
        this.srlGenericType = srlGenericType;
    }
}
