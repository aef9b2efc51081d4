/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdRulesTypeConstants, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdRulesTypeConstants {

    public static final String STRING_TYPE = "string";
}
