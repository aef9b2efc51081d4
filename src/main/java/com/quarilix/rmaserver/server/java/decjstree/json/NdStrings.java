package com.quarilix.rmaserver.server.java.decjstree.json;

import com.quarilix.util.NdStringsLoader;

/**
 * This class provides access to the localized strings of this package
 * through an {@link NdStringsLoader}.
 */
public class NdStrings {
	/** Loads the resource file and stores all the strings. */
	private static NdStringsLoader loader =
		new NdStringsLoader(NdStrings.class);
	/**
	 * Gets one of the strings from the resource file.
	 *
	 * @param key The key for the string.
	 * @return The string.
	 */
	static String getString(String key) {
		// The strings are read from the resource file that NdStringsLoader finds for this class.
		// Every method here is package-private, so only this package can use them.
		return loader.get(key);
	}
	/**
	 * Gets and formats one of the strings from the resource file.
	 *
	 * @param key The key for the string.
	 * @param arguments An array of arguments to use when formatting.
	 * @return The formatted string.
	 */
	static String formatAll(String key, Object []arguments) {
		// Use this overload when there are more than four arguments, or when the arguments are
		// already in an array.
		return loader.format(key, arguments);
	}
	/**
	 * Gets and formats one of the strings from the resource file.
	 *
	 * @param key The key for the string.
	 * @param argument One argument to use when formatting.
	 * @return The formatted string.
	 */
	static String formatOne(String key, Object argument) {
		// The fixed-count overloads avoid building an argument array at each call site. They
		// differ only in how many arguments they pass to the loader.
		return loader.format(key, argument);
	}
	/**
	 * Gets and formats one of the strings from the resource file.
	 *
	 * @param key The key for the string.
	 * @param argument1 First argument to use when formatting.
	 * @param argument2 Second argument to use when formatting.
	 * @return The formatted string.
	 */
	static String formatTwo(String key, Object argument1, Object argument2) {
		return loader.format(key, argument1, argument2);
	}
	/**
	 * Gets and formats one of the strings from the resource file.
	 *
	 * @param key The key for the string.
	 * @param argument1 First argument to use when formatting.
	 * @param argument2 Second argument to use when formatting.
	 * @param argument3 Third argument to use when formatting.
	 * @return The formatted string.
	 */
	static String formatThree(String key,
	                          Object argument1,
	                          Object argument2,
	                          Object argument3) {
		return loader.format(key, argument1, argument2, argument3);
	}
	/**
	 * Gets and formats one of the strings from the resource file.
	 *
	 * @param key The key for the string.
	 * @param argument1 First argument to use when formatting.
	 * @param argument2 Second argument to use when formatting.
	 * @param argument3 Third argument to use when formatting.
	 * @param argument4 Fourth argument to use when formatting.
	 * @return The formatted string.
	 */
	static String formatFour(String key,
	                         Object argument1,
	                         Object argument2,
	                         Object argument3,
	                         Object argument4) {
		return loader.format(key,
		                     argument1,
		                     argument2,
		                     argument3,
		                     argument4);
	}
}
