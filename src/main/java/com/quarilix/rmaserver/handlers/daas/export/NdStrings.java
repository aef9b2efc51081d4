/*
 * Looks up localised message strings for this package through one NdStringsLoader bound to this
 * class; the format methods pass one to four arguments, or an array, through to the loader's
 * format.
 */
package com.quarilix.rmaserver.handlers.daas.export;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created when the class loads and shared by every caller.
     */
    private static NdStringsLoader LOADER = new NdStringsLoader(NdStrings.class);

    /**
     * Package-private, so only classes in this package use these lookups.
     */
    static String getString(String name) {
        return LOADER.get(name);
    }

    static String formatWithArray(String formatName, Object[] arguments) {
        return LOADER.format(formatName, arguments);
    }

    static String formatWithOne(String formatName, Object argument) {
        return LOADER.format(formatName, argument);
    }

    static String formatWithTwo(String format, Object arg1, Object arg2) {
        return LOADER.format(format, arg1, arg2);
    }

    static String formatWithThree(String format, Object arg1, Object arg2, Object arg3) {
        return LOADER.format(format, arg1, arg2, arg3);
    }

    static String formatWithFour(String format, Object arg1, Object arg2, Object arg3, Object arg4) {
        return LOADER.format(format, arg1, arg2, arg3, arg4);
    }
}
