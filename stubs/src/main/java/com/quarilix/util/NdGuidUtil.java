/*
 * Stand-in for the platform SDK type com.quarilix.util.NdGuidUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdGuidUtil {

    /** The GUID of the text, without braces and in lower case; IllegalArgumentException if it is none. */
    public static String parseGuid(String text) {
        NdGuidValidator.validate(text);
        String guid = text.startsWith("{") ? text.substring(1, text.length() - 1) : text;
        return guid.toLowerCase();
    }
}
