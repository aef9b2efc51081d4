/*
 * Stand-in for the platform SDK type com.quarilix.system.NdSemaphore, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.system;

public class NdSemaphore {
}
