/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.NdRomExtractor, which is not available to this build.
 * Plain stand-in: something that extracts parts of a project for deployment.
 */
package com.quarilix.template.repository.deploy;

public interface NdRomExtractor {
}
