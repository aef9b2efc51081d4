package com.quarilix.rmaserver.util;

import com.quarilix.util.NdStringsLoader;

/**
 * This is a utility class for the retrieval of strings from the
 * backing properties file.
 */
public class NdStrings
{
	/** Internationalization support. */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	/**
	 * Retrieval method.
	 *
	 * @param key string key
	 * @return associated string
	 */
	static String getString(final String key)
	{
		// Keys are resolved by the loader created for this class.
		return loader.get(key);
	}

	/**
	 * Retrieval method with formatting.
	 *
	 * @param key   string key
	 * @param array message arguments
	 * @return formatted string
	 */
	static String formatWithArray(final String key, final Object[] array)
	{
		return loader.format(key, array);
	}

	/**
	 * Retrieval method with formatting.
	 *
	 * @param key    string key
	 * @param arg1   message argument 1.
	 * @return       formatted string
	 */
	static String formatWithOneArg(final String key, final Object arg1)
	{
		// Used for messages taking a single argument, such as the script tag in merge warnings.
		return loader.format(key, arg1);
	}

	/**
	 * Retrieval method with formatting.
	 *
	 * @param key    string key
	 * @param arg1   message argument 1.
	 * @param arg2   message argument 2.
	 * @return       formatted string
	 */
	static String formatWithTwoArgs(final String key,
									final Object arg1,
	                                final Object arg2)
	{
		return loader.format(key, arg1, arg2);
	}

	/**
	 * Retrieval method with formatting.
	 *
	 * @param key string key
	 * @param arg1 message argument 1.
	 * @param arg2 message argument 2.
	 * @param arg3 message argument 3
	 *
	 * @return formatted string
	 */
	static String formatWithThreeArgs(final String key, final Object arg1, final Object arg2, final Object arg3)
	{
		return loader.format(key, arg1, arg2, arg3);
	}

	/**
	 * Retrieval method with formatting.
	 *
	 * @param key string key
	 * @param arg1 message argument 1.
	 * @param arg2 message argument 2.
	 * @param arg3 message argument 3
	 * @param arg4 message argument 4
	 *
	 * @return formatted string
	 */
	static String formatWithFourArgs(final String key, final Object arg1, final Object arg2, final Object arg3, final Object arg4)
	{
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

}
