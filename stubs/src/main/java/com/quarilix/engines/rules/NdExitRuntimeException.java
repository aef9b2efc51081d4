/*
 * Stand-in for the platform SDK type com.quarilix.engines.rules.NdExitRuntimeException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.engines.rules;

public class NdExitRuntimeException extends RuntimeException {
}
