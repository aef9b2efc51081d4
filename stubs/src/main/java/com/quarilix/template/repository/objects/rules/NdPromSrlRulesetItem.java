/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem, which is not available to this build.
 * Plain stand-in: an item (rule, variable) of a ruleset, with the ruleset holding it.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlRulesetItem {
    private NdPromSrlRuleset containingSrlRuleset;

    public NdPromSrlRuleset getContainingSrlRuleset() {
        return containingSrlRuleset;
    }

    void setContainingSrlRuleset(NdPromSrlRuleset ruleset) {
        this.containingSrlRuleset = ruleset;
    }
}
