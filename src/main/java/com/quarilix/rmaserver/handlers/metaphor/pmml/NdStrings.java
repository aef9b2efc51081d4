package com.quarilix.rmaserver.handlers.metaphor.pmml;

import com.quarilix.util.NdStringsLoader;

/**
 * <p>
 * Background: Strings loader class for this package.
 * </p>
 * 
 * 
 */

public class NdStrings 
{
	/**
	 * Returns the string whose key is specified.
	 * 
	 * @param key the key of the string
	 * @return a java.lang.String object containing the string 
	 */
	static String getString(String key)
	{
		// Looks up localized text in the bundle loaded for this class; the format variants fill
		// the given arguments into the text stored under the key.
		return g_loader.get(key);
	}

	static String formatWithArray(String key, Object[] args)
	{
		return g_loader.format(key, args);
	}

	static String formatOne(String key, Object one)
	{
		return g_loader.format(key, one);
	}

	static String formatTwo(String key, Object one, Object two)
	{
		return g_loader.format(key, one, two);
	}

	static String formatThree(String key, Object one, Object two, Object three)
	{
		return g_loader.format(key, one, two, three);
	}

	static String formatFour(String key, Object one, Object two, Object three, Object four)
	{
		return g_loader.format(key, one, two, three, four);
	}

	/**
	 * Created once when the class is loaded and shared by all lookups.
	 */
	private static NdStringsLoader g_loader = new NdStringsLoader(NdStrings.class);
}
