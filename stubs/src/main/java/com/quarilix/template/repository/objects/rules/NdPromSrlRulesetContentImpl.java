/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContentImpl, which is not available to this build.
 * A plain stand-in: the content of a ruleset (see NdPromSrlRuleset), as an instance resolves to it.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlRulesetContentImpl extends NdPromSrlRuleset implements com.quarilix.template.repository.objects.group.NdPromGroupItem {

    public NdPromSrlRulesetContentImpl(com.quarilix.template.repository.NdPromItem item, String name, NdPromSrlGenericType type) {
        super(item, name);
        setSrlGenericType(type);
    }
}
