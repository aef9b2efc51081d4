/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.SrlFunctionalReferences, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class SrlFunctionalReferences {

    /** A reference to a functional: its name, with its signature when asked for. */
    public static String createReference(NdPromSrlFunctional functional, boolean withSignature) {
        return withSignature ? NdPromSrlFunctionalUtil.getFunctionalSignature(functional, true) : functional.getName();
    }

    /** The name a reference stands for. */
    public static String getReferenceName(String reference) {
        return reference;
    }
}
