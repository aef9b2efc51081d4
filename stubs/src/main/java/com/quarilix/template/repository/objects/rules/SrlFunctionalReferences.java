/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.SrlFunctionalReferences, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class SrlFunctionalReferences {
}
