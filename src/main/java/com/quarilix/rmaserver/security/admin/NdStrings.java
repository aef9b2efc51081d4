/*
 * Package-private access to this package's localized text. One shared NdStringsLoader, built for
 * this class, looks up messages by key. The format methods pass the key to it together with one to
 * four arguments or an array.
 */
package com.quarilix.rmaserver.security.admin;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(
			NdStrings.class);

	static String getString(String key) {
		return loader.get(key);
	}

	/**
	 * The fixed-arity helpers differ only in how many arguments they forward. Use this array form
	 * for any other count.
	 */
	static String formatWithArray(String key, Object[] arguments) {
		return loader.format(key, arguments);
	}

	static String formatWithOneArg(String key, Object arguments) {
		return loader.format(key, arguments);
	}

	static String formatWithTwoArgs(String key, Object arguments1,
			Object arguments2) {
		return loader.format(key, arguments1, arguments2);
	}

	static String formatWithThreeArgs(String key, Object arguments1,
			Object arguments2, Object arguments3) {
		return loader.format(key, arguments1, arguments2, arguments3);
	}

	static String formatWithFourArgs(String key, Object arguments1,
			Object arguments2, Object arguments3, Object arguments4) {
		return loader.format(key, arguments1, arguments2, arguments3, arguments4);
	}
}
