/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.flow.NdPromFlowVariable, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.flow;

public class NdPromFlowVariable {
}
