/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepositoryVersionResultSet, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionResultSet {
}
