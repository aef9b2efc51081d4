/*
 * Stand-in for the platform SDK type com.quarilix.util.logging.NdLog4JConsoleFactory, which is not available to
 * this build. It hands out named loggers; it holds only the members that this project calls.
 */
package com.quarilix.util.logging;

public class NdLog4JConsoleFactory {
    public static NdLogger getLogger(String name) {
        return new NdLogger(name);
    }
}
