/*
 * Stand-in for the platform SDK type com.quarilix.util.NdBase64, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdBase64 {

    /** The bytes of a base 64 text (white space in it is ignored). */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
