/*
 * Stand-in for the platform SDK type com.quarilix.objects.java.NdCollection, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java;

public class NdCollection {
}
