/*
 * Stand-in for the platform SDK type com.quarilix.test.util.NdDateFormat, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.test.util;

public class NdDateFormat {

    private final java.text.SimpleDateFormat format;

    public NdDateFormat(String pattern) {
        this.format = new java.text.SimpleDateFormat(pattern);
    }

    public synchronized String format(java.util.Date date) {
        return format.format(date);
    }
}
