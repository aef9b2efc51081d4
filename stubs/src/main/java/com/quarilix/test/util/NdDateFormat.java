/*
 * Stand-in for the platform SDK type com.quarilix.test.util.NdDateFormat, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.util;

public class NdDateFormat {
}
