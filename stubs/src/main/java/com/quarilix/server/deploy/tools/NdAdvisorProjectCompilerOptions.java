/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerOptions, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.tools;

public class NdAdvisorProjectCompilerOptions {
}
