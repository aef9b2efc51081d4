package com.quarilix.rmaserver.handlers.daas.deploy;

import com.quarilix.util.NdStringsLoader;

/**
 * Static access to this package's localized message strings, looked up by key.
 */
public class NdStrings
{
	/**
	 * The bundle loader for the strings of this class.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	/**
	 * Return the string associated with the specified key.
	 * 
	 * @param key					the key of the string to return.
	 * @return						the string.
	 */
	static String getText(String key)
	{
		return loader.get(key);
	}
	
	/**
	 * Return the string associated with the specified key and array of
	 * arguments.
	 * 
	 * @param key					the key of the string to return.
	 * @param args					the arguments to use while formatting the string.
	 * @return						the string.
	 */
	static String formatTextArray(String key, Object[] args)
	{
		return loader.format(key, args);
	}
	
	/**
	 * Return the string associated with the specified key and argument.
	 * 
	 * @param key					the key of the string to return.
	 * @param arg1					the argument to use while formatting the string.
	 * @return						the string.
	 */
	static String formatWithOneArg(String key, Object arg1)
	{
		return loader.format(key, arg1);
	}
	
	/**
	 * Return the string associated with the specified key and arguments.
	 * 
	 * @param key					the key of the string to return.
	 * @param arg1					the first of the arguments to use while formatting the string.
	 * @param arg2					the second of the arguments to use while formatting the string.
	 * @return						the string.
	 */
	static String formatWithTwoArgs(String key, Object arg1, Object arg2)
	{
		return loader.format(key, arg1, arg2);
	}
	
	/**
	 * Return the string associated with the specified key and arguments.
	 * 
	 * @param key					the key of the string to return.
	 * @param arg1					the first of the arguments to use while formatting the string.
	 * @param arg2					the second of the arguments to use while formatting the string.
	 * @param arg3					the third of the arguments to use while formatting the string.
	 * @return						the string.
	 */
	static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(key, arg1, arg2, arg3);
	}
	
	/**
	 * Return the string associated with the specified key and arguments.
	 * 
	 * @param key					the key of the string to return.
	 * @param arg1					the first of the arguments to use while formatting the string.
	 * @param arg2					the second of the arguments to use while formatting the string.
	 * @param arg3					the third of the arguments to use while formatting the string.
	 * @param arg4					the fourth of the arguments to use while formatting the string.
	 * @return						the string.
	 */
	static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

}
