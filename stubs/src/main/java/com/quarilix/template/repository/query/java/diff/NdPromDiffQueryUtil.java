/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryUtil {

    public static String extractDiffQueryTargetSide(String arg0) {
        return null;
    }

    public static Object getTargetElementFromDifference(NdPromDiffQueryDifference arg0, String arg1) {
        return null;
    }

    public static String extractDiffQueryName(String arg0) {
        return null;
    }

    public static NdPromDiffQueryDifference convertIdToDifferenceObject(String arg0, String arg1) {
        return null;
    }
}
