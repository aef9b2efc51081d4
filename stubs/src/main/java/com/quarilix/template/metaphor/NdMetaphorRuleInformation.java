/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorRuleInformation, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public class NdMetaphorRuleInformation {
    private final String ruleId;

    public NdMetaphorRuleInformation(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleId() {
        return ruleId;
    }
}
