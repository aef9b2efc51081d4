/*
 * Static front over a single NdStringsLoader bound to this class. It looks up message text by key
 * and formats it with one to four arguments or with an argument array.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once when the class loads and shared by every call; every method delegates to it.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String lookup(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    /**
     * Only this method is public; the others can be reached only from this package.
     */
    public static String formatWithOne(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatWithTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
}
