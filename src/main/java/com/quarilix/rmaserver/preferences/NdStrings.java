/*
 * Package-private static helpers that turn a message key, plus up to four arguments or an argument
 * array, into text. Every helper forwards to one shared loader, and the preference classes use
 * them to build exception messages.
 */
package com.quarilix.rmaserver.preferences;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	/**
	 * Built once, from this class, when the class loads, and shared by every helper below.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
		com.quarilix.rmaserver.preferences.NdStrings.class);

	// Bridge static methods.
	//----------------------

	static String getString(String key) {
		return loader.get(key);
	}

	static String formatWithArray(String key, Object args[]) {
		return loader.format(key, args);
	}

	static String formatWithArg(String key, Object arg) {
		return loader.format(key, arg);
	}

	static String formatWithTwoArgs(String key, Object arg1, Object arg2) {
		return loader.format(key, arg1, arg2);
	}

	static String formatWithThreeArgs(String key, Object arg1, Object arg2,
		Object arg3) {
		return loader.format(key, arg1, arg2, arg3);
	}

	static String formatWithFourArgs(String key, Object arg1, Object arg2,
		Object arg3, Object arg4) {
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

}
