package com.quarilix.rmaserver.handlers.metaphor.decisionmodel;

import com.quarilix.util.NdStringsLoader;

/**
 * NdStrings is a utility class to access string values in property files.
 *  <p>This class delegates to an NdStringsLoader and is bundle specific.</p>
 **/
public class NdStrings {
    /**
     * One loader per class, so lookups use the property bundle that belongs to this package.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader(NdStrings.class);

    /**
     * Obtains a string that corresponds to a property name.
     *
     * @param name  property name
     * @return  value of the property
     */
    static String getText(String name)
    {
        return loader.get(name);
    }
    
    /**
     * These all delegate to the loader's formatting. The numbered variants differ only in how many
     * arguments they pass.
     */
    static String formatArray(String name, Object[] args)
    {
        return loader.format(name, args);
    }

    static String formatOne(String name, Object first)
    {
        return loader.format(name, first);
    }

    static String formatTwo(String name, Object first, Object second)
    {
        return loader.format(name, first, second);
    }

    static String formatThree(String name, Object first, Object second, Object third)
    {
        return loader.format(name, first, second, third);
    }

    static String formatFour(String name, Object first, Object second, Object third, Object forth)
    {
        return loader.format(name, first, second, third, forth);
    }

}
