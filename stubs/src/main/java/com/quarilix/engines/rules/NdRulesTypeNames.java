/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRulesTypeNames, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRulesTypeNames {

    public static final String INTEGER_TYPE = "INTEGER_TYPE";

    public static final String REAL_TYPE = "REAL_TYPE";

    public static final String STRING_TYPE = "STRING_TYPE";
}
