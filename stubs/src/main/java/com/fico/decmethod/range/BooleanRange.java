/*
 * Stand-in for the platform SDK type com.fico.decmethod.range.BooleanRange, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.decmethod.range;

public class BooleanRange {
}
