/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.RuleTypeNames, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class RuleTypeNames {

    public static final String NON_ENUMERATED_TYPE = "NON_ENUMERATED_TYPE";
}
