/*
 * Gives this package localized message text through one NdStringsLoader keyed on the NdStrings
 * class. get returns a message by id, and each format variant passes the id together with one to
 * four arguments, or an array of them, to the loader's format.
 */
package com.quarilix.rmaserver.handlers.expressionbuilder;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String id) {
        return loader.get(id);
    }
    
    static String formatWithArray(String id, Object[] args) {
        return loader.format(id, args);
    }
    
    static String formatWithArg(String id, Object arg0) {
        return loader.format(id, arg0);
    }
    
    static String formatWithTwoArgs(String id, Object arg0, Object arg1) {
        return loader.format(id, arg0, arg1);
    }
    
    static String formatWithThreeArgs(String id, Object arg0, Object arg1, Object arg2) {
        return loader.format(id, arg0, arg1, arg2);
    }
    
    static String formatWithFourArgs(String id, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(id, arg0, arg1, arg2, arg3);
    }

    
    
}
