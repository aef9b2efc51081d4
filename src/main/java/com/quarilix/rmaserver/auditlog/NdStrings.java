/*
 * Static helpers for this package that look up a message by key in one shared NdStringsLoader,
 * created with this class, and format it with one to four arguments or an array.
 */
package com.quarilix.rmaserver.auditlog;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
    static String getString(String key)
    {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    /**
     * The only public method here, so code outside the package can format one-argument messages
     * through it.
     */
    public static String formatWithOne(String key, Object p1)
    {
        return loader.format(key, p1);
    }

    static String formatWithTwo(String key, Object p1, Object p2)
    {
        return loader.format(key, p1, p2);
    }

    static String formatWithThree(String key, Object p1, Object p2, Object p3)
    {
        return loader.format(key, p1, p2, p3);
    }

    static String formatWithFour(String key, Object p1, Object p2, Object p3, Object p4)
    {
        return loader.format(key, p1, p2, p3, p4);
    }

}
