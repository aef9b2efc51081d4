/*
 * Stand-in for the platform SDK type com.quarilix.objects.java.NdCalendar, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java;

public class NdCalendar {

    public static String safeFormat(java.text.DateFormat format, java.util.Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    public static java.text.SimpleDateFormat safeNewDefaultDateFormat(int dateStyle, int timeStyle, java.util.Locale locale) {
        java.text.DateFormat f = java.text.DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        return f instanceof java.text.SimpleDateFormat ? (java.text.SimpleDateFormat) f : new java.text.SimpleDateFormat();
    }
}
