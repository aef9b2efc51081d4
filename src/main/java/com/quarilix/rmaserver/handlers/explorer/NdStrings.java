/*
 * Looks up message text for the explorer handlers through a single loader bound to this class.
 * Each method either returns the text for a key or formats it with one to four arguments or an
 * array.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * Package-private, so only classes in this package can call it, such as the file listing page
     * when it sets directory titles and version labels.
     */
    static String getString(String key) {
        return loader.get(key);
    }

    static String formatArray(String key, Object[] arguments) {
        return loader.format(key, arguments);
    }

    static String formatOne(String key, Object arg0) {
        return loader.format(key, arg0);
    }

    static String formatTwo(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String formatThree(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String formatFour(String key, Object arg0, Object arg1, Object arg2,
            Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }

}
