/*
 * Stand-in for the platform SDK type com.quarilix.util.NdURLEncoder, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdURLEncoder {

    public static Object encodeForUTF8(String arg0) {
        return null;
    }
}
