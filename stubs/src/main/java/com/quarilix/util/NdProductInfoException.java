/*
 * Stand-in for the platform SDK type com.quarilix.util.NdProductInfoException, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdProductInfoException extends Exception {
}
