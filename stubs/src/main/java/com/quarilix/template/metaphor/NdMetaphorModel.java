/*
 * Stand-in for the platform SDK type com.quarilix.template.metaphor.NdMetaphorModel, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.metaphor;

public interface NdMetaphorModel {
}
