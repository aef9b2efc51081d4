/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdSrlTypeConstants, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdSrlTypeConstants {

    public static final String NO_RETURN_TYPE = "void";
}
