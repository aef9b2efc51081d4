/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlGenericTypeContent {

}
