/*
 * Gives the package static access to localized strings through one NdStringsLoader, created when
 * the class initializes and bound to this class. get looks up a key, and the format variants hand
 * a key plus one to four arguments, or an argument array, straight to the loader. The methods are
 * package-private, so only classes in this package can call them.
 */
package com.quarilix.rmaserver.handlers.metaphor.filters;

import com.quarilix.util.NdStringsLoader;

// Localized strings used by the filters.
public class NdStrings {

    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
}
