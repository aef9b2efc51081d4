/*
 * Stand-in for the platform SDK type com.quarilix.data.NdStaleDataException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.data;

public class NdStaleDataException extends Exception {
}
