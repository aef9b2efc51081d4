/*
 * Stand-in for the platform SDK type com.fico.dmp.functions.descriptor.FunctionDescriptor, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.functions.descriptor;

public class FunctionDescriptor {
}
