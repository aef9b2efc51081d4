/*
 * Stand-in for the platform SDK type com.quarilix.objects.rules.NdBuiltInTypes, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.rules;

public class NdBuiltInTypes {

    /** The names of the built-in types of the rule language. */
    public static final String[] TYPE_NAMES = {"boolean", "date", "duration", "integer", "money", "real", "string", "time",
            "timestamp"};
}
