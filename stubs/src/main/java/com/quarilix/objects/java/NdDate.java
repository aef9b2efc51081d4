/*
 * Stand-in for the platform SDK type com.quarilix.objects.java.NdDate, which is not available to this build.
 * A working replacement: a year, month and day of the Gregorian calendar.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java;

public class NdDate {

    private final int year;
    private final int month;
    private final int monthDay;

    /** A date of the Gregorian calendar; month runs from 1 to 12. */
    public NdDate(int year, int month, int monthDay) {
        this.year = year;
        this.month = month;
        this.monthDay = monthDay;
    }

    public int getYear() {
        return year;
    }

    /** The month, from 1 to 12. */
    public int getMonth() {
        return month;
    }

    public int getMonthDay() {
        return monthDay;
    }

    /** The start of this day in the default time zone. */
    public java.util.Date getJavaDate() {
        java.util.Calendar c = new java.util.GregorianCalendar();
        c.clear();
        c.set(year, month - 1, monthDay);
        return c.getTime();
    }
}
