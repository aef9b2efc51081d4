/*
 * Resolves message ids to text and fills message patterns with arguments through one
 * NdStringsLoader tied to this class; every method is static and package-private.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String lookup( String id )
    {
        return loader.get(id);
    }

    /**
     * Used for SubInstanceNotApprovedError, with the item's display name and version id as its two
     * arguments.
     */
    static String formatArray( String pattern, Object[] args )
    {
        return loader.format(pattern, args);
    }

    static String formatWithArg( String pattern, Object arg0 )
    {
        return loader.format(pattern, arg0);
    }

    static String formatWithTwoArgs( String pattern, Object arg0, Object arg1 )
    {
        return loader.format(pattern, arg0,arg1);
    }

    static String formatWithThreeArgs( String pattern, Object arg0, Object arg1, Object arg2 )
    {
        return loader.format(pattern, arg0, arg1, arg2);
    }

    static String formatWithFourArgs( String pattern, Object arg0, Object arg1, Object arg2, Object arg3 )
    {
        return loader.format(pattern, arg0, arg1, arg2, arg3);
    }

}
