/*
 * Stand-in for the platform SDK type com.quarilix.repository.naming.NdLocation, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.naming;

public class NdLocation {
}
