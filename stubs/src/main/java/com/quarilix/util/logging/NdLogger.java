/*
 * Stand-in for the platform SDK type com.quarilix.util.logging.NdLogger, which is not available to this build.
 * It hands each message on to java.util.logging; it holds only the members that this project calls.
 */
package com.quarilix.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NdLogger {
    private static final NdLogger DEFAULT = new NdLogger("com.quarilix");
    private final Logger logger;

    public NdLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    public static NdLogger getLogger() {
        return DEFAULT;
    }

    public static NdLogger getInstance() {
        return DEFAULT;
    }

    public void info(String message) {
        logger.info(message);
    }

    public void info(String message, Object detail) {
        log(Level.INFO, message, detail);
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void warning(String message) {
        logger.warning(message);
    }

    public void warning(String message, Object detail) {
        log(Level.WARNING, message, detail);
    }

    public void severe(String message) {
        logger.severe(message);
    }

    public void severe(String message, Object detail) {
        log(Level.SEVERE, message, detail);
    }

    private void log(Level level, String message, Object detail) {
        if (detail instanceof Throwable) {
            logger.log(level, message, (Throwable) detail);
        } else {
            logger.log(level, message + " " + detail);
        }
    }
}
