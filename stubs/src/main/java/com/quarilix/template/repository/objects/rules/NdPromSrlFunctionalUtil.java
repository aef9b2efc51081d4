/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlFunctionalUtil {

    public static String getFunctionalSignature(NdPromSrlFunctional arg0, boolean arg1) {
        return null;
    }
}
