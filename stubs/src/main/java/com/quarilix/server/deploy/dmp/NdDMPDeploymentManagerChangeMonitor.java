/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor, which is not available to this build.
 * Plain stand-in: nothing watches deployments here; it keeps the timing settings callers give it and whether
 * monitoring is paused, and until when.
 */
package com.quarilix.server.deploy.dmp;

/**
 * Keeps monitoring settings in static volatile fields and watches nothing. Pausing and resuming
 * both set isPaused to hold until now plus the given milliseconds, so resuming with a delay stays
 * paused until then. The timing and change-delay setters only store values.
 */
public class NdDMPDeploymentManagerChangeMonitor {
    private static volatile long pausedUntil;
    private static volatile long monitorTimeout;
    private static volatile long quietPeriod;
    private static volatile long waitPeriod;
    private static volatile long monitorDelay;
    private static volatile long monitorInterval;

    public static boolean isPaused() { return System.currentTimeMillis() < pausedUntil; }

    public static void pauseMonitoring(long millis) { pausedUntil = System.currentTimeMillis() + millis; }
    public static void suspendMonitoring(long millis) { pauseMonitoring(millis); }
    public static void pauseChangeMonitor(long millis) { pauseMonitoring(millis); }
    public static void resumeMonitoring(long delay) { pausedUntil = System.currentTimeMillis() + delay; }
    public static void resumeChangeMonitor(long delay) { resumeMonitoring(delay); }

    public static void setMonitorTimeout(long millis) { monitorTimeout = millis; }
    public static void setChangeMonitorTimeout(long millis) { monitorTimeout = millis; }
    public static void resetMonitorTimeout(long millis) { monitorTimeout = millis; }
    public static long getMonitorTimeout() { return monitorTimeout; }
    public static void setQuietPeriod(int millis) { quietPeriod = millis; }
    public static void resetQuietPeriod(int millis) { quietPeriod = millis; }
    public static void setWaitPeriod(int millis) { waitPeriod = millis; }
    public static void setMonitorDelay(int millis) { monitorDelay = millis; }
    public static void setMonitorInterval(int millis) { monitorInterval = millis; }

    /** Whether rules monitoring is switched off: platform setting DMP_DISABLE_RULES_MONITORING. */
    public static boolean isMonitoringDisabled() {
        return Boolean.parseBoolean(NdDMPUtil.getDmpProperty("DMP_DISABLE_RULES_MONITORING"));
    }

    private static volatile long changeDelayUntil;
    private static volatile java.util.Date lastUpdate;

    public static void beginChangeDelay(long millis) { changeDelayUntil = System.currentTimeMillis() + millis; }
    public static void endChangeDelay(long delay) { changeDelayUntil = System.currentTimeMillis() + delay; }
    public static void pauseMonitor(int millis) { pauseMonitoring(millis); }
    public static void resumeMonitor(int delay) { resumeMonitoring(delay); }
    public static void setLastUpdate(java.util.Date date) { lastUpdate = date; }
    public static java.util.Date getLastUpdate() { return lastUpdate; }
}
