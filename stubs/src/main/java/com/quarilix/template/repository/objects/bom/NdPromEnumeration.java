/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.bom.NdPromEnumeration, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.bom;

public class NdPromEnumeration extends NdPromClass {
}
