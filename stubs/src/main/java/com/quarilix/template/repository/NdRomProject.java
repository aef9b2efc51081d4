/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdRomProject, which is not available to this build.
 * Plain stand-in: a project directory of the rule repository object model.
 */
package com.quarilix.template.repository;

public interface NdRomProject extends NdRomDirectory {
}
