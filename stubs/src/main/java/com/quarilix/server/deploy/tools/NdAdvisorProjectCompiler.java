/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.tools;

public class NdAdvisorProjectCompiler {
}
