/*
 * Resolves user-visible strings for this package by key through one NdStringsLoader bound to this
 * class. lookup returns the stored text, while the formatWith methods pass one to four arguments,
 * or an array, to the loader's format. Every method is static and package-private, so only classes
 * in this package can use them.
 */
package com.quarilix.rmaserver.handlers.filters;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String lookup(String key)
    {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] params)
    {
        return loader.format(key, params);
    }

    static String formatWithOne(String key, Object param1)
    {
        return loader.format(key, param1);
    }

    static String formatWithTwo(String key, Object param1, Object param2)
    {
        return loader.format(key, param1, param2);
    }

    static String formatWithThree(String key, Object param1, Object param2, Object param3)
    {
        return loader.format(key, param1, param2, param3);
    }

    static String formatWithFour(String key, Object param1, Object param2, Object param3, Object param4)
    {
        return loader.format(key, param1, param2, param3, param4);
    }
}
