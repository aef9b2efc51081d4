/*
 * Looks up localized messages by key through one loader bound to this class. The helpers pass one
 * to four format arguments, or an array. They are package-private, so only this package uses them.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once at class initialization and shared by every helper.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getMessage(String key) {
        return loader.get(key);
    }

    static String formatArray(String key, Object[] array) {
        return loader.format(key, array);
    }

    static String formatOne(String key, Object str) {
        return loader.format(key, str);
    }

    static String formatTwo(String key, Object str1, Object str2) {
        return loader.format(key, str1, str2);
    }
    
    static String formatThree(String key, Object str1, Object str2, Object str3){
    	return loader.format(key, str1, str2, str3);
    }
    
    static String formatFour(String key, Object str1, Object str2, Object str3, Object str4){
    	return loader.format(key, str1, str2, str3, str4);
    }
}
