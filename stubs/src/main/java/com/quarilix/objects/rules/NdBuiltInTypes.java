/*
 * Stand-in for the platform SDK type com.quarilix.objects.rules.NdBuiltInTypes, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.rules;

public class NdBuiltInTypes {
}
