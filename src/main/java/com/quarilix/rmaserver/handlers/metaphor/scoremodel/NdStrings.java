/*
 * Looks up and formats strings by key through one NdStringsLoader built for this class, with
 * fixed-arity wrappers and an array form.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once, when the class is initialised, and shared by every static call below.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    /**
     * Package-private, like every method here; the one- to four-argument forms pass their
     * arguments to the matching format overload.
     */
    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }
    static String formatWithOne(String key, Object arg) {
        return loader.format(key, arg);
    }
    static String formatWithTwo(String key, Object arg, Object arg1) {
        return loader.format(key, arg, arg1);
    }
    static String formatWithThree(String key, Object arg, Object arg1, Object arg2) {
        return loader.format(key, arg, arg1, arg2);
    }
    static String formatWithFour(String key, Object arg, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg, arg1, arg2, arg3);
    }
}
