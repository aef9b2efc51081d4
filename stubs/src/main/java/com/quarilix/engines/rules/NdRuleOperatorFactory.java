/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRuleOperatorFactory, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRuleOperatorFactory {

    public static Object getOperator(int arg0) {
        return null;
    }
}
