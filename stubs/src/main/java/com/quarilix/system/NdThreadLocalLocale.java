/*
 * Stand-in for the platform SDK type com.quarilix.system.NdThreadLocalLocale, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.system;

public class NdThreadLocalLocale {

    private static final ThreadLocal<java.util.Locale> LOCALE = new ThreadLocal<>();

    public static java.util.Locale getLocale() {
        java.util.Locale l = LOCALE.get();
        return l != null ? l : java.util.Locale.getDefault();
    }

    public static void setLocale(java.util.Locale locale) {
        LOCALE.set(locale);
    }

    public static java.util.Locale getCurrentLocale() {
        return getLocale();
    }
}
