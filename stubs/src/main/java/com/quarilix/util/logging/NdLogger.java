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

    /** The name of the level in force for this logger (its own, else the nearest parent's). */
    public String getLevel() {
        Logger l = logger;
        while (l.getLevel() == null && l.getParent() != null) {
            l = l.getParent();
        }
        return l.getLevel() == null ? Level.INFO.getName() : l.getLevel().getName();
    }

    /**
     * Logs the message at the level named as in NdLogLevel. Callers give the two either way round
     * (message, level) or (level, message): the one that names a level is the level.
     */
    public void log(String message, String level) {
        if (!isLevelName(level) && isLevelName(message)) {
            String swap = message;
            message = level;
            level = swap;
        }
        logger.log(Level.parse(level), message);
    }

    /** Logs the message and its cause at the level named as in NdLogLevel. */
    public void log(String level, String message, Throwable cause) {
        logger.log(Level.parse(level), message, cause);
    }

    private static boolean isLevelName(String s) {
        try {
            Level.parse(s);
            return s != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
