package com.quarilix.rmaserver.handlers.favorite;

import com.quarilix.util.NdStringsLoader;

/**
 * Static access to the message strings stored with this class; every lookup and format call goes
 * through the single shared loader.
 */
public class NdStrings {
	private static NdStringsLoader messageLoader = new NdStringsLoader(NdStrings.class);

	/**
	 * Retrieve String from the file associated with this class.
	 * 
	 * @param key -
	 *            Key identifying the value to return.
     * @return String retrieved
     */
	static String getMessage(String key) {
		// The key must name an entry in the file associated with this class.
		return messageLoader.get(key);
	}

	/**
	 * Returns a formatted message with the value String for the key.
	 * @param key
	 * @return String formatted message for the key
	 */
	static String formatMessageWithArray(String key, Object[] args) {
		// Each args element fills the placeholder of the same index in the message, so args[0]
		// fills the first.
		return messageLoader.format(key, args);
	}
	
	/**
	 * Returns a formatted message with the value String for the key.
	 * @param key
	 * @return String formatted message for the key
	 */
	static String formatMessageWithOne(String key, Object arg0) {
		// The fixed-arity variants differ only in how many arguments fill the message
		// placeholders.
		return messageLoader.format(key, arg0);
	}

	/**
	 * Returns a formatted message with the value String for the key.
	 * @param key
	 * @return String formatted message for the key
	 */
	static String formatMessageWithTwo(String key, Object arg0, Object arg1) {
		return messageLoader.format(key, arg0, arg1);
	}
	
	/**
	 * Returns a formatted message with the value String for the key.
	 * @param key
	 * @return String formatted message for the key
	 */
	static String formatMessageWithThree(String key, Object arg0, Object arg1, Object arg2) {
		return messageLoader.format(key, arg0, arg1, arg2);
	}

	/**
	 * Returns a formatted message with the value String for the key.
	 * @param key
	 * @return String formatted message for the key
	 */
	static String formatMessageWithFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
		return messageLoader.format(key, arg0, arg1, arg2, arg3);
	}

}
