/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.ruleflow.NdRuleflowModelException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor.ruleflow;

public class NdRuleflowModelException extends RuntimeException {

    public NdRuleflowModelException(String message) {
        super(message);
    }
}
