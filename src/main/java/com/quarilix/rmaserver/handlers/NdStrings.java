/*
 * Looks up localized messages for this package through one NdStringsLoader bound to
 * NdStrings.class. getString returns a raw entry; the formatWith helpers pass an array or one to
 * four arguments into the loader's format.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Created once when the class loads and shared by every call.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    public static String getString(String key){

        return loader.get(key);
    }

    /**
     * The format helpers are package-private, so only classes in this package can use them.
     */
    static String formatWithArray(String key, Object[] arguments){

        return loader.format(key, arguments);
    }

    static String formatWithOne(String key, Object value){

        return loader.format(key, value);
    }

    static String formatWithTwo(String key, Object value, Object value2) {

        return loader.format(key, value, value2);
    }

    static String formatWithThree(String key, Object value, Object value2, Object value3) {

        return loader.format(key, value, value2, value3);
    }

    static String formatWithFour(String key, Object value, Object value2, Object value3, Object value4) {

        return loader.format(key, value, value2, value3, value4);
    }
}
