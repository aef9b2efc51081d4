/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaDecisionModelInstanceUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

public class NdRmaDecisionModelInstanceUtil {

    /** The text as an SRL identifier: every character but letters, digits and '_' as '_', and '_' before a leading digit. */
    public static String convertToValidSrlName(String arg0) {
        String name = arg0 == null ? "" : arg0.trim().replaceAll("[^A-Za-z0-9_]", "_");
        return name.isEmpty() || Character.isDigit(name.charAt(0)) ? "_" + name : name;
    }
}
