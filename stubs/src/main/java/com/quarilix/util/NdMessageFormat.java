/*
 * Stand-in for the platform SDK type com.quarilix.util.NdMessageFormat, which is not available to this build.
 * A working replacement handing on to java.text.MessageFormat.
 */
package com.quarilix.util;

import java.text.MessageFormat;

public class NdMessageFormat {

    public static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }
}
