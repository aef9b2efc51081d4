/*
 * Turns filter text into Doubles, Dates and logical operator codes. Each date-like parser tries
 * one fixed SimpleDateFormat pattern first, then the default-locale styles from SHORT to FULL, and
 * returns the first successful parse. When every format fails, it throws FilterParseException
 * wrapping the fixed pattern's failure. The DateFormat and NumberFormat instances are shared
 * static state and are not thread-safe, so the methods that use them are synchronized on the class
 * and no two calls use a formatter at once.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class ValueParser {

    // fixed formats tried before the locale-specific ones
    private static final DateFormat timeFormat12 = new SimpleDateFormat("hh:mm:ss a");
    /**
     * No Locale is passed, so month names and AM/PM markers come from the default locale.
     */
    private static final DateFormat mediumDateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private static final DateFormat mediumDateTimeFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");

    // compound date formatters
    private static final DateFormat dateTimeShort =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    private static final DateFormat dateTimeMedium =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    private static final DateFormat dateTimeLong =
            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    private static final DateFormat dateTimeFull =
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);

    /**
     * Array order sets trial order: an input that the SHORT style accepts never reaches the longer
     * styles.
     */
    private static final DateFormat[] dateTimeFormats = new DateFormat[]{
            dateTimeShort,
            dateTimeMedium,
            dateTimeLong,
            dateTimeFull
    };

    // date formatters
    private static final DateFormat dateShort = DateFormat.getDateInstance(DateFormat.SHORT);
    private static final DateFormat dateMedium = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private static final DateFormat dateLong = DateFormat.getDateInstance(DateFormat.LONG);
    private static final DateFormat dateFull = DateFormat.getDateInstance(DateFormat.FULL);

    private static final DateFormat[] dateFormats = new DateFormat[]{
            dateShort,
            dateMedium,
            dateLong,
            dateFull
    };

    // time formatters
    private static final DateFormat timeShort = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static final DateFormat timeMedium = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private static final DateFormat timeLong = DateFormat.getTimeInstance(DateFormat.LONG);
    private static final DateFormat timeFull = DateFormat.getTimeInstance(DateFormat.FULL);

    private static final DateFormat[] timeFormats = new DateFormat[]{
            timeShort,
            timeMedium,
            timeLong,
            timeFull
    };

    /**
     * Created once when the class loads, so a later Locale.setDefault does not affect them.
     */
    private static final NumberFormat numberFormat =
            NumberFormat.getInstance(Locale.getDefault());

    public static synchronized Double parseDouble(String value) {
        try {
            // Accepts Java numeric syntax such as 1e3. A null value throws NullPointerException
            // here rather than NumberFormatException, so it escapes without the locale fallback.
            return Double.valueOf(value);
        }
        catch (NumberFormatException numfmt) { // presumably a locale-specific format
            try {
                // NumberFormat.parse reads a leading number and ignores trailing text, so "12abc"
                // gives 12.0 instead of an error.
                double i = numberFormat.parse(value).doubleValue();
                return new Double(i);
            }
            catch (ParseException pe) {
                // Only the locale failure is wrapped; the NumberFormatException is dropped.
                throw new FilterParseException(pe);
            }
        }
    }

    public static synchronized Date parseDate(String value) {
        try {
            // DateFormat.parse also reads a leading match and ignores trailing text.
            return mediumDateFormat.parse(value);
        }
        catch (ParseException pe) { // check other formats
            for (int i = 0; i < dateFormats.length; i++) {
                try {
                    return dateFormats[i].parse(value);
                }
                catch (ParseException pe1) {
                    continue;
                }
            }
            // The cause is the fixed pattern's exception, not the last locale format's.
            throw new FilterParseException(pe);
        }
    }

    public static synchronized Date parseTime(String value) {
        try {
            // Same strategy as parseDate, using the twelve-hour pattern and then the time styles.
            return timeFormat12.parse(value);
        }
        catch (ParseException pe) { // check other formats
            for (int i = 0; i < timeFormats.length; i++) {
                try {
                    return timeFormats[i].parse(value);
                }
                catch (ParseException pe1) {
                    continue;
                }
            }
            throw new FilterParseException(pe);
        }
    }

    public static Double parseSecondDouble(String value) {
        // Splits on spaces only, so tabs stay inside tokens. "10 20" gives 20.0, while "10" alone
        // throws FilterParseException with no message or cause.
        StringTokenizer tokens = new StringTokenizer(value, " ");
        if (tokens.hasMoreTokens()) {
            tokens.nextToken();
        }
        if (tokens.hasMoreTokens()) {
            return parseDouble(tokens.nextToken());
        }
        else {
            throw new FilterParseException();
        }
    }
    
    public static Double parseFirstDouble(String value) {
        // "10 20" gives 10.0; an empty or all-space string has no tokens and throws.
        StringTokenizer tokens = new StringTokenizer(value, " ");
        if (tokens.hasMoreTokens()) {
            return parseDouble(tokens.nextToken());
        }
        else {
            throw new FilterParseException();
        }
    }    

    public static synchronized Date parseDateTime(String value) {
        try {
            // Same strategy as parseDate, using the combined date-and-time pattern and then the
            // date-time styles.
            return mediumDateTimeFormat.parse(value);
        }
        catch (ParseException pe) { // check other formats
            for (int i = 0; i < dateTimeFormats.length; i++) {
                try {
                    return dateTimeFormats[i].parse(value);
                }
                catch (ParseException pe1) {
                    continue;
                }
            }
            throw new FilterParseException(pe);
        }
    }

    // returns the operator code for the localized And/Or/Not, or -1
    public static int parseLogicalOperator(String symbol) {
        // Matching is exact and case-sensitive, and the localized text is fetched again for each
        // comparison. A null symbol matches nothing and yields -1 as long as the lookups return
        // non-null strings.
        if (NdStrings.get("And").equals(symbol)) {
            return 257;
        }
        else if (NdStrings.get("Or").equals(symbol)) {
            return 258;
        }
        else if (NdStrings.get("Not").equals(symbol)) {
            return 259;
        }
        else {
            return -1;
        }
    }
}
