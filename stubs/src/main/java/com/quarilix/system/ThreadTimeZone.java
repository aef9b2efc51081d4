/*
 * Stand-in for the platform SDK type com.quarilix.system.ThreadTimeZone, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.system;

public class ThreadTimeZone {

    private static final ThreadLocal<java.util.TimeZone> ZONE = new ThreadLocal<>();

    public static java.util.TimeZone getTimeZone() {
        java.util.TimeZone z = ZONE.get();
        return z != null ? z : java.util.TimeZone.getDefault();
    }

    public static void setTimeZone(java.util.TimeZone zone) {
        ZONE.set(zone);
    }
}
