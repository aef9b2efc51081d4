/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpLoggingContext, which is not available to this build.
 * It holds only the members that this project calls: where a component's log messages go.
 */
package com.quarilix.web;

public interface NdHttpLoggingContext {
    void log(String message);

    void log(String message, Throwable exception);
}
