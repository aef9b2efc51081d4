/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.NdPromProjectCopierSessionData, which is not available to this build.
 * Plain stand-in: what one project copy session collects.
 */
package com.quarilix.template.repository;

public interface NdPromProjectCopierSessionData {
}
