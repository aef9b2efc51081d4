/*
 * Stand-in for the platform SDK type com.quarilix.util.concurrent.atomic.NdAtomicInteger, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util.concurrent.atomic;

public class NdAtomicInteger {
}
