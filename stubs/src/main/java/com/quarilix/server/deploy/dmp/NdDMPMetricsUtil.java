/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPMetricsUtil, which is not available to this build.
 * Working replacement: timers of a Dropwizard metrics registry.
 */
package com.quarilix.server.deploy.dmp;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

/**
 * Times named operations with timers from one static Dropwizard metrics registry; close ignores a
 * null context.
 */
public class NdDMPMetricsUtil {
    public static final String METRICS_GET_RMA_SESSION = "rma.session.get";
    public static final String METRICS_GET_RMA_SESSION_CREATE = "rma.session.create";
    public static final String METRICS_GET_RMA_SESSION_REFRESH_REPO = "rma.session.refreshRepository";
    public static final String METRICS_GET_RMA_SESSION_UPDATE_PROJECT = "rma.session.updateProject";
    public static final String METRICS_GET_RMA_SESSION_UPDATE_REPO = "rma.session.updateRepository";
    public static final String METRICS_BKM_APPLY_EXTENSIONS = "rma.bkm.applyExtensions";

    private static final MetricRegistry REGISTRY = new MetricRegistry();

    public static MetricRegistry getRegistry() { return REGISTRY; }

    public static Timer.Context time(String name) { return REGISTRY.timer(name).time(); }

    public static void close(Timer.Context context) {
        if (context != null) context.close();
    }
}
