/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRuleBase, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRuleBase {

    private final NdRuleAgent agent;
    private final NdStringRuleBaseResource resource;

    public NdRuleBase(NdRuleAgent agent, NdStringRuleBaseResource resource) {
        this.agent = agent;
        this.resource = resource;
    }

    public NdRuleAgent getAgent() {
        return agent;
    }

    public NdStringRuleBaseResource getResource() {
        return resource;
    }
}
