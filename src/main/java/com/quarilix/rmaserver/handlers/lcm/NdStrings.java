/*
 * Static facade over one NdStringsLoader built for this class, through which code in this package
 * looks up text by key and fills in its placeholders.
 */
package com.quarilix.rmaserver.handlers.lcm;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	/**
	 * Created once when the class loads and shared by every method, so all lookups in this class
	 * go through the same loader.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key)
    {
        return loader.get(key);
    }

    static String format(String key, Object [] parms)
    {
        return loader.format(key, parms);
    }

    static String format(String key, Object parm)
    {
        return loader.format(key, parm);
    }

    static String format(String key, Object parm1, Object parm2)
    {
        return loader.format(key, parm1, parm2);
    }

    static String format(String key, Object parm1, Object parm2, Object parm3)
    {
        return loader.format(key, parm1, parm2, parm3);
    }

    static String format(String key, Object parm1, Object parm2, Object parm3, Object parm4)
    {
        return loader.format(key, parm1, parm2, parm3, parm4);
    }

    /**
     * getString, formatWithOne and formatWithArray make the same loader calls as get and the
     * matching format overloads under other names; all of these methods are package-private, so
     * only code in this package can call them.
     */
    static String getString(String key)
    {
        return loader.get(key);
    }

    static String formatWithOne(String key, Object parm)
    {
        return loader.format(key, parm);
    }

    static String formatWithArray(String key, Object [] parms)
    {
        return loader.format(key, parms);
    }
}
