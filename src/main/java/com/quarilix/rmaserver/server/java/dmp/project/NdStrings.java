/*
 * Gives this package's classes message text by key: each method passes its key and arguments to
 * one shared NdStringsLoader made for this class.
 */
package com.quarilix.rmaserver.server.java.dmp.project;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

	static String getString(String key) { return stringsLoader.get(key); }

	static String formatArray(final String key, final Object[] arguments) {
		return stringsLoader.format(key, arguments);
	}

	static String formatOne(final String key, final Object argument1) {
		return stringsLoader.format(key, argument1);
	}

	static String formatTwo(final String key, final Object argument1, final Object argument2) {
		return stringsLoader.format(key, argument1, argument2);
	}

	/**
	 * Set during class initialization, before any method above can run.
	 */
	private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);
}
