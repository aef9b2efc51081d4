/*
 * Supplies the admin page handlers with message text looked up by key through one NdStringsLoader
 * bound to this class.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{


	private static NdStringsLoader loader;

	/**
	 * The loader is created once, when the class loads.
	 */
	static
	{
		loader = new NdStringsLoader(com.quarilix.rmaserver.handlers.admin.page.NdStrings.class);
	}

	static String getMessage(String key)
	{
		return loader.get(key);
	}

	/**
	 * The format methods differ only in how many arguments they pass to the loader's formatter;
	 * formatMessageArray takes any number as an array.
	 */
	static String formatMessageArray(String key, Object args[])
	{
		return loader.format(key, args);
	}

	static String formatMessage(String key, Object arg1)
	{
		return loader.format(key, arg1);
	}

	static String formatMessageTwo(String key, Object arg1, Object arg2)
	{
		return loader.format(key, arg1, arg2);
	}

	static String formatMessageThree(String key, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(key, arg1, arg2, arg3);
	}

	static String formatMessageFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

}
