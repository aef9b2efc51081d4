/*
 * Stand-in for the platform SDK type com.quarilix.util.NdWrappedExceptionSupport, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.util;

public class NdWrappedExceptionSupport {

    /** Follows the cause chain to the first throwable. */
    public static Throwable getOriginalSourceThrowable(Throwable t) {
        Throwable cur = t;
        while (cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return cur;
    }

    /** The first throwable in the cause chain whose class (or a superclass) has the given name, or null. */
    public static Throwable getMatchingSourceThrowable(Throwable t, String className) {
        for (Throwable cur = t; cur != null; cur = (cur.getCause() == cur ? null : cur.getCause())) {
            for (Class<?> c = cur.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equals(className)) {
                    return cur;
                }
            }
        }
        return null;
    }

    /** The message of the throwable, else of the first cause that has one. */
    public static String getMessage(Throwable t) {
        for (Throwable cur = t; cur != null; cur = (cur.getCause() == cur ? null : cur.getCause())) {
            if (cur.getMessage() != null) {
                return cur.getMessage();
            }
        }
        return t == null ? null : t.toString();
    }

    public static String getStackTrace(Throwable t) {
        java.io.StringWriter sw = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(sw));
        return sw.toString();
    }

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }

    /** The cause of a throwable, or null. */
    public static Throwable getNextSourceThrowable(Throwable t) {
        return t == null || t.getCause() == t ? null : t.getCause();
    }

    /** The class and message of the throwable and of each of its causes, one a line. */
    public static String toString(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable cur = t; cur != null; cur = (cur.getCause() == cur ? null : cur.getCause())) {
            if (sb.length() > 0) {
                sb.append(System.lineSeparator());
            }
            sb.append(cur.toString());
        }
        return sb.toString();
    }

    /** The stack traces of the throwable and of each cause, one after the other. */
    public static String getAllStackTraces(Throwable t) {
        java.io.StringWriter out = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(out, true));
        return out.toString();
    }
}
