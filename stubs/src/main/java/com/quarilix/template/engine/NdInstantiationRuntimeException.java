/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdInstantiationRuntimeException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdInstantiationRuntimeException extends RuntimeException {
}
