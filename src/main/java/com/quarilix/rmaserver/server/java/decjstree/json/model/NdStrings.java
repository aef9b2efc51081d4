/*
 * Static facade that looks up message text by key and formats it with one to four arguments or an
 * array, all through one shared NdStringsLoader.
 */
package com.quarilix.rmaserver.server.java.decjstree.json.model;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    static String getString(String key)
    {
        return loader.get(key);
    }

    static String formatArray(String key, Object parms[])
    {
        return loader.format(key, parms);
    }

    static String formatOne(String key, Object parm)
    {
        return loader.format(key, parm);
    }

    static String formatTwo(String key, Object parm, Object parm1)
    {
        return loader.format(key, parm, parm1);
    }

    static String formatThree(String key, Object parm, Object parm1, Object parm2)
    {
        return loader.format(key, parm, parm1, parm2);
    }

    static String formatFour(String key, Object parm, Object parm1, Object parm2, Object parm3)
    {
        return loader.format(key, parm, parm1, parm2, parm3);
    }

    /**
     * Built once in the static block below, before any method can run, and then shared by every
     * call.
     */
    private static NdStringsLoader loader;

    static
    {
        loader = new NdStringsLoader(NdStrings.class);
    }
}
