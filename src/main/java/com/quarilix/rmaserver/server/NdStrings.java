/*
 * Exposes the package's localized strings through static methods that all delegate to one
 * NdStringsLoader, created once for this class when it loads. Plain lookups use get, and the
 * format variants pass zero to four values to format. getMessage with a key equals getString, and
 * getMessage with one value equals formatWithOne.
 */
package com.quarilix.rmaserver.server;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

	/**
	 * Bound to NdStrings.class, so lookups resolve against this class rather than the caller.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
	
	static String getString(String a_s) {
		return loader.get(a_s);
	}

	static String getMessage(String a_s) {
		return getString(a_s);
	}

	static String getMessage(String a_k, String a_v1) {
		return formatWithOne(a_k, a_v1);
	}
	
	static String formatWithArray(String a_k, Object[] a_v) {
		return loader.format(a_k, a_v);
	}
	
	static String formatWithOne(String a_k, Object a_v1) {		
		return loader.format(a_k, a_v1);
	}

	static String formatWithTwo(String a_k, Object a_v1, Object a_v2) {		
		return loader.format(a_k, a_v1, a_v2);
	}
	
	static String formatWithThree(String a_k, Object a_v1, Object a_v2, Object a_v3) {
		return loader.format(a_k, a_v1, a_v2, a_v3);
	}
	
	static String formatWithFour(String a_k, Object a_v1, Object a_v2, Object a_v3, Object a_v4) {
		return loader.format(a_k, a_v1, a_v2, a_v3, a_v4);
	}
	
}
