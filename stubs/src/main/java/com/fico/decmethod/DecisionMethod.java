/*
 * Stand-in for the platform SDK type com.fico.decmethod.DecisionMethod, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.decmethod;

public class DecisionMethod {
    private DecisionArea decisionArea;

    public DecisionArea getDecisionArea() {
        return decisionArea;
    }
}
