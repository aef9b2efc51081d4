/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdRomExtractorUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy;

public class NdRomExtractorUtil {
}
