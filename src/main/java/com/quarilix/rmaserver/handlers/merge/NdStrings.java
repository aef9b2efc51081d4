/*
 * Looks up this package's message strings through one loader bound to this class, and formats them
 * with one to four arguments or an argument array.
 */
package com.quarilix.rmaserver.handlers.merge;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once when the class loads and shared by every static method.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String format(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }
}
