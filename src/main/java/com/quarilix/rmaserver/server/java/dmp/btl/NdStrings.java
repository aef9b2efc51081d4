/*
 * Resolves message text by key through one NdStringsLoader bound to this class. lookupString
 * returns the text for a key, and the format variants pass the key plus an array or one to four
 * parts to the loader's format. Only format is public; the other methods are visible only within
 * this package.
 */
package com.quarilix.rmaserver.server.java.dmp.btl;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once when the class is initialized and shared by every static method.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
    static String lookupString(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] messageParts) {
        return loader.format(key, messageParts);
    }

    public static String format(String key, Object messagePart) {
        return loader.format(key, messagePart);
    }

    static String formatWithTwo(String key, Object messagePart, Object messagePart2) {
        return loader.format(key, messagePart, messagePart2);
    }

    static String formatWithThree(String key, Object messagePart, Object messagePart2, Object messagePart3) {
        return loader.format(key, messagePart, messagePart2, messagePart3);
    }

    static String formatWithFour(String key, Object messagePart, Object messagePart2, Object messagePart3, Object messagePart4) {
        return loader.format(key, messagePart, messagePart2, messagePart3, messagePart4);
    }
}
