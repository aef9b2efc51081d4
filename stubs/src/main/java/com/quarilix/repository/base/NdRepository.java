/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.NdRepository, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base;

public class NdRepository {
}
