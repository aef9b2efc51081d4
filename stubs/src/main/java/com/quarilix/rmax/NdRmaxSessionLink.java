/*
 * Stand-in for the platform SDK type com.quarilix.rmax.NdRmaxSessionLink, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rmax;

public class NdRmaxSessionLink {
}
