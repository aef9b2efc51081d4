/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaDecisionModelInstanceUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaDecisionModelInstanceUtil {

    public static String convertToValidSrlName(String arg0) {
        return null;
    }
}
