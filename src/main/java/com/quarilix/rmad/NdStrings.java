/*
 * Static front for a string loader bound to this class: get looks up a text by key, and the format
 * overloads fill in one to four arguments or an argument array.
 */
package com.quarilix.rmad;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String get(String key ) {
		return loader.get(key);
	}

	static String format(String key, Object[] args) {
		return loader.format(key,args);
	}

	static String format(String key, Object arg1) {
		return loader.format(key,arg1);
	}

	static String format(String key, Object arg1, Object arg2) {
		return loader.format(key,arg1,arg2);
	}

	static String format( String key, Object arg1, Object arg2, Object arg3) {
		return loader.format(key,arg1,arg2,arg3);
	}

	static String format( String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(key,arg1,arg2,arg3,arg4);
	}
}
