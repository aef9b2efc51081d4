package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.util.NdStringsLoader;

/**
 * A thin static front over one NdStringsLoader tied to this class. Lookups and formatting go to
 * that loader, so key names must match its resources.
 */
public class NdStrings {
	
    /**
     * Returns the string whose value is associated with the key "key".
     *
     * @param key The key to look up the string value
     *
     * @returns The string value associated with the key
     */
	static String getString(String key) { return stringsLoader.get(key); }
	
	
    /**
     * Returns a formatted string whose value is associated with the key "key".
     * The given arguments are used to complete the placeholders.
     *
     * @param key The key to look up the string value
     * @param arguments Arguments to be used to fill some or all placeholders.
     *
     * @returns Formatted string associated with the given key.
     */
	static String formatArray(final String key, final Object[] arguments) {
		// Argument i fills placeholder {i}; extra arguments are ignored by the loader's
		// formatting, and missing ones leave placeholders unfilled.
		return stringsLoader.format(key, arguments);
    }

	
    /**
     * Returns a formatted string whose value is associated with the key "key"
     * and a format string that has an argument placeholder "{0}". An argument 
     * is used to complete the placeholder.
     *
     * @param key The key to look up the string value
     * @param argument1 Argument to be used to fill the argument.
     *
     * @returns Formatted string associated with the given key.
     */
	static String formatOne(final String key, final Object argument1) {
		// Fills only placeholder {0}; a string with more placeholders needs one of the wider
		// variants.
		return stringsLoader.format(key, argument1);
    }

    /**
     * Returns a formatted string whose value is associated with the key "key"
     * and a format string that has argument placeholders "{0}...{1}". An argument 
     * is associated with each placeholder.
     *
     * @param key The key to look up the string value
     * @param argument1 Argument to be used to fill the first argument.
     * @param argument2 Argument to be used to fill the second argument.
     *
     * @returns Formatted string associated with the given key.
     */
	static String formatTwo(final String key, final Object argument1, final Object argument2) {
        // Arguments fill {0} and {1} in order, so a reordered string must keep the index numbers.
        return stringsLoader.format(key, argument1, argument2);
    }
	
    /**
     * Returns a formatted string whose value is associated with the key "key"
     * and a format string that has argument placeholders "{0}...{2}". An argument 
     * is associated with each placeholder.
     *
     * @param key The key to look up the string value
     * @param argument1 Argument to be used to fill the first argument.
     * @param argument2 Argument to be used to fill the second argument.
     * @param argument3 Argument to be used to fill the third argument.
     *
     * @returns Formatted string associated with the given key.
     */
	static String formatThree(final String key, final Object argument1, final Object argument2, final Object argument3) {
        // Arguments fill {0}, {1} and {2} in order.
        return stringsLoader.format(key, argument1, argument2, argument3);
    }
	
    /**
     * Returns a formatted string whose value is associated with the key "key"
     * and a format with argument placeholders "{0}...{3}". An argument 
     * is associated with each placeholder.
     *
     * @param key The key to look up the string value
     * @param argument1 Argument to be used to fill the first argument.
     * @param argument2 Argument to be used to fill the second argument.
     * @param argument3 Argument to be used to fill the third argument.
     * @param argument4 argument to be used to fill the fourth argument.
     *
     * @returns Formatted string associated with the given key.
     */
	static String formatFour(final String key, final Object argument1, final Object argument2, 
			                       final Object argument3, final Object argument4) {
        // Arguments fill {0} through {3} in order.
        return stringsLoader.format(key, argument1, argument2, argument3, argument4);
    }
	
	/**
	 * Created at class load; every static method depends on it, so it must be initialized before
	 * first use.
	 */
	private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);
}
