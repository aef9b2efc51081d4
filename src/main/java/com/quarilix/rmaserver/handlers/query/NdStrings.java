/*
 * Looks up and formats the package's localized messages through one NdStringsLoader created when
 * the class is initialised. The format helpers differ only in how many arguments reach
 * loader.format.
 */
package com.quarilix.rmaserver.handlers.query;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String code) {
		return loader.get(code);
	}

	static String formatWithArray(String code, Object[] args) {
		return loader.format(code, args);
	}

	static String formatWithArg(String code, Object value) {
		return loader.format(code, value);
	}

	static String formatWithTwoArgs(String code, Object value1, Object value2) {
		return loader.format(code, value1, value2);
	}

	static String formatWithThreeArgs(String code, Object value1, Object value2, Object value3) {
		return loader.format(code, value1, value2, value3);
	}

	static String formatWithFourArgs(String code, Object value1, Object value2, Object value3, Object value4) {
		return loader.format(code, value1, value2, value3, value4);
	}

}
