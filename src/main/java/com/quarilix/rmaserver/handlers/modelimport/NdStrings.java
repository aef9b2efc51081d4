/*
 * Looks up localized message text for model import by key and fills in up to four arguments, or an
 * array of them, through a loader bound to this class.
 */
package com.quarilix.rmaserver.handlers.modelimport;

import com.quarilix.util.NdStringsLoader;

/**
 *  Provides localized messages for the model import.
 *
 */
public class NdStrings {

	/**
	 * One loader is created when the class is first used, and every lookup in this package shares
	 * it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String key)
	{
		return loader.get(key);
	}

	/**
	 * For five or more placeholders, pass all the values in order in the array.
	 */
	static String formatWithArray(String key,Object[] data)
	{
		return loader.format(key,data);
	}

    static String formatOne(String key,Object arg1)
	{
		return loader.format(key,arg1);
	}

    static String formatTwo(String key,Object arg1,Object arg2)
	{
		return loader.format(key,arg1,arg2);
	}

    static String formatThree(String key,Object arg1,Object arg2,Object arg3)
	{
		return loader.format(key,arg1,arg2,arg3);
	}

    static String formatFour(String key,Object arg1,Object arg2,Object arg3,Object arg4)
	{
		return loader.format(key,arg1,arg2,arg3,arg4);
	}
}
