/*
 * Stand-in for the platform SDK type com.fico.dmp.context.DMPContext, which is not available to this build.
 * A plain stand-in for the deployment platform's context: its settings are the system property of their name,
 * else the environment variable; it holds one component context, one security context and a metric registry.
 */
package com.fico.dmp.context;

import com.codahale.metrics.MetricRegistry;

public class DMPContext {

    private static final DMPContext context = new DMPContext();

    private final ComponentContext componentContext = new ComponentContext();
    private final SecurityContext securityContext = new SecurityContext();
    private final MetricRegistry metricRegistry = new MetricRegistry();
    private boolean healthChecksStarted;

    public static DMPContext getContext() {
        return context;
    }

    public static String getEnv(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    public static String getDmpEnvironment() {
        return getEnv("DMP_ENVIRONMENT");
    }

    public ComponentContext getComponentContext() {
        return componentContext;
    }

    public SecurityContext getSecurityContext() {
        return securityContext;
    }

    public MetricRegistry getMetricRegistry() {
        return metricRegistry;
    }

    /** The manager URL (DMP_MANAGER_URL) followed by the path, formatted with the arguments. */
    public String getDMPManagerURL(String path, Object[] args) {
        String base = getEnv("DMP_MANAGER_URL");
        String p = args == null ? path : String.format(path, args);
        return (base == null ? "" : base) + p;
    }

    public void startHealthChecks() {
        healthChecksStarted = true;
    }

    public boolean isHealthChecksStarted() {
        return healthChecksStarted;
    }
}
