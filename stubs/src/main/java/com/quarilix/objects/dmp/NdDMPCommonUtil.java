/*
 * Stand-in for the platform SDK type com.quarilix.objects.dmp.NdDMPCommonUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.dmp;

public class NdDMPCommonUtil {
}
