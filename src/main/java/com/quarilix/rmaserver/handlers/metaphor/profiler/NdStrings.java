/*
 * Looks up message texts by key and fills their placeholders through one NdStringsLoader bound to
 * this class. The package-private methods differ only in how many arguments they pass on.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{

    // a loader is created when this class is initialized
    private static NdStringsLoader loader = new NdStringsLoader( NdStrings.class );


    static String get( String key )
    {
        return loader.get( key );
    }


    /**
     * Takes its arguments as an array, for keys that need more than four.
     */
    static String formatArray( String key, Object[] args )
    {
        return loader.format( key, args );
    }


    static String format( String key, Object obj1 )
    {
        return loader.format( key, obj1 );
    }


    static String format( String key, Object obj1, Object obj2 )
    {
        return loader.format( key, obj1, obj2 );
    }


    static String format( String key, Object obj1, Object obj2, Object obj3 )
    {
        return loader.format( key, obj1, obj2, obj3 );
    }


    static String format( String key, Object obj1, Object obj2, Object obj3, Object obj4 )
    {
        return loader.format( key, obj1, obj2, obj3, obj4 );
    }
}
