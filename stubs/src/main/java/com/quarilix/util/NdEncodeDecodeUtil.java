/*
 * Stand-in for the platform SDK type com.quarilix.util.NdEncodeDecodeUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdEncodeDecodeUtil {

    public static String encodeValue(String arg0) {
        return null;
    }
}
