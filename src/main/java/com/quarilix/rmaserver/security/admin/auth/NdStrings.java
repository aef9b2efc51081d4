package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.util.NdStringsLoader;

/**
 * Message lookup for this package. Every method delegates to one loader built from this class.
 */
public class NdStrings {

	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	/**
	 * lookupString
	 * Retrieve the i18n enabled messages
	 *
	 * @param stringId - message key
	 * @return resource bundle string
	 */
	static String lookupString(String stringId) {
		// These methods are package-private, so only classes in this package can call them. The
		// java subpackage keeps its own copy for that reason.
		return loader.get(stringId);
	}

	/**
	 * formatWithArray
	 * Replace the message key tokens with message argument tokens
	 *
	 * @param stringId - message key
	 * @param args - arguments associated with the message
	 * @return resource bundle string
	 */
	static String formatWithArray(String stringId, Object[] args) {
		// The array form passes any number of arguments at once. The fixed overloads below cover
		// one to four arguments.
		return loader.format(stringId, args);
	}

	/**
	 * formatWithArg
	 * Replace the message key token with the passed argument
	 *
	 * @param stringId - the message key
	 * @param arg - the single argument to insert
	 * @return the formatted message
	 */
	static String formatWithArg(String stringId, Object arg) {
		return loader.format(stringId, arg);
	}

	/**
	 * formatWithTwoArgs
	 * Replace the message key tokens with the passed arguments
	 *
	 * @param stringId - the message key
	 * @param arg1 - the first argument to insert
	 * @param arg2 - the second argument to insert
	 * @return the formatted message
	 */
	static String formatWithTwoArgs(String stringId, Object arg1, Object arg2) {
		return loader.format(stringId, arg1, arg2);
	}

	/**
	 * formatWithThreeArgs
	 * Replace the message key tokens with the passed arguments
	 *
	 * @param stringId - the message key
	 * @param arg1 - the first argument to insert
	 * @param arg2 - the second argument to insert
	 * @param arg3 - the third argument to insert
	 * @return the formatted message
	 */
	static String formatWithThreeArgs(String stringId, Object arg1, Object arg2, Object arg3) {
		return loader.format(stringId, arg1, arg2, arg3);
	}

	/**
	 * formatWithFourArgs
	 * Replace the message key tokens with the passed arguments
	 *
	 * @param stringId - the message key
	 * @param arg1 - the first argument to insert
	 * @param arg2 - the second argument to insert
	 * @param arg3 - the third argument to insert
	 * @param arg4 - the fourth argument to insert
	 * @return the formatted message
	 */
	static String formatWithFourArgs(String stringId, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(stringId, arg1, arg2, arg3, arg4);
	}
}
