/*
 * Looks up this package's message text by key through one static NdStringsLoader bound to
 * NdStrings.class. Each package-private method hands its key, and either one to four arguments or
 * an array of them, straight to that loader; the CSV parser factory uses getString with keys such
 * as "NoFileName".
 */
package com.quarilix.rmaserver.util.parser;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    /**
     * Created once when the class loads and shared by every call.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(final String s)
    {
        return loader.get(s);
    }

    static String formatArray(final String s, final Object[] parms)
    {
        return loader.format(s, parms);
    }

    static String formatOne(final String s, final Object parm1)
    {
        return loader.format(s, parm1);
    }

    static String formatTwo(final String s, final Object parm1, final Object parm2)
    {
        return loader.format(s, parm1, parm2);
    }

    static String formatThree(final String s, final Object parm1, final Object parm2, final Object parm3)
    {
        return loader.format(s, parm1, parm2, parm3);
    }
    
    static String formatFour(final String s, final Object parm1, final Object parm2, final Object parm3, final Object parm4)
    {
        return loader.format(s, parm1, parm2, parm3, parm4);
    }    
}
