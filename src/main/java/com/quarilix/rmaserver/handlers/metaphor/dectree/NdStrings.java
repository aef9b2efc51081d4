/*
 * Static helpers that look up and format messages through one NdStringsLoader bound to this class;
 * each helper hands its key and arguments straight to the loader's get or format method, and all
 * of them are package-private.
 */
package com.quarilix.rmaserver.handlers.metaphor.dectree;

import com.quarilix.util.NdStringsLoader;

/**
 * String loader for messages used in the Metaphor Decision Tree editor
 */
public class NdStrings {

    // implementation --------------------------------------------------------
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);

    } //getString

    /**
     * Takes any number of arguments as an array; format1 to format4 below are fixed-count forms of
     * the same format call.
     */
    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    } //formatArray

    static String format1(String key, Object arg0) {
        return loader.format(key, arg0);

    } //format1

    static String format2(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    } //format2

    static String format3(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    } //format3

    static String format4(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    } //format4
}
