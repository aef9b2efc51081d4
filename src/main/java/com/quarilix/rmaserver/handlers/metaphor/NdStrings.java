/*
 * Fetches text by key and fills in arguments through one NdStringsLoader built when the class is
 * initialised. Each method passes its key and zero to four arguments straight to the loader.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /**
     * The methods have no access modifier, so only classes in this package can call them.
     */
    static String lookup(String key) {
        return loader.get(key);
    }

    static String formatArgs(String key, Object[] args) {
        return loader.format(key, args);
    }
    
    static String formatOne(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String formatTwo(String key, Object arg, Object arg2) {
        return loader.format(key, arg, arg2);
    }
    
    static String formatThree(String key, Object arg, Object arg2, Object arg3){
       return loader.format(key, arg, arg2, arg3);
    }
    
    static String formatFour(String key, Object arg, Object arg2, Object arg3, Object arg4){
       return loader.format(key, arg, arg2, arg3, arg4);
    }
}
