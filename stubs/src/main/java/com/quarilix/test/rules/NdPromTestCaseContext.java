/*
 * Stand-in for the platform SDK type com.quarilix.test.rules.NdPromTestCaseContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.rules;

public class NdPromTestCaseContext {
}
