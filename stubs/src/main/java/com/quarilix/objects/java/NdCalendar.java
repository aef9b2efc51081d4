/*
 * Stand-in for the platform SDK type com.quarilix.objects.java.NdCalendar, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java;

public class NdCalendar {

    public static java.util.TimeZone safeTimeZoneGetDefault() {
        return java.util.TimeZone.getDefault();
    }

    public static java.util.TimeZone getTimeZone(String id) {
        return java.util.TimeZone.getTimeZone(id);
    }

    public static String safeFormat(java.text.DateFormat format, java.util.Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }

    public static java.text.SimpleDateFormat safeNewDefaultDateFormat(int dateStyle, int timeStyle, java.util.Locale locale) {
        java.text.DateFormat f = java.text.DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        return f instanceof java.text.SimpleDateFormat ? (java.text.SimpleDateFormat) f : new java.text.SimpleDateFormat();
    }

    public static java.util.Date safeParse(java.text.DateFormat format, String text) throws java.text.ParseException {
        synchronized (format) {
            return format.parse(text);
        }
    }

    /** The date of the given year, month (1 to 12) and day of month in this (Gregorian) calendar. */
    public NdDate date(int year, int month, int day) {
        return new NdDate(year, month, day);
    }
}
