/*
 * Looks up this package's strings by key through one static loader bound to the NdStrings class;
 * the methods are package-private, and each format overload hands its key and arguments straight
 * to the loader.
 */
package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.util.NdStringsLoader;

/**
 * Localized strings of this package.
 */
public class NdStrings {

	/**
	 * Created once when the class initializes and shared by every call.
	 */
	private static NdStringsLoader l10n = new NdStringsLoader(NdStrings.class);

	static String get(String key) {
		return l10n.get(key);
	}

	static String format(String key, Object[] arguments) {
		return l10n.format(key, arguments);
	}

	static String format(String key, Object argument) {
		return l10n.format(key, argument);
	}

	static String format(String key, Object argument0, Object argument1) {
		return l10n.format(key, argument0, argument1);
	}

	static String format(String key, Object argument0, Object argument1, Object argument2) {
		return l10n.format(key, argument0, argument1, argument2);
	}

	static String format(String key, Object argument0, Object argument1, Object argument2, Object argument3) {
		return l10n.format(key, argument0, argument1, argument2, argument3);
	}
}
