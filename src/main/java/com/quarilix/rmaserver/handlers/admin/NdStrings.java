package com.quarilix.rmaserver.handlers.admin;

import com.quarilix.util.NdStringsLoader;

/**
 * This class encapsulates all the strings that Admin related classes will use.
 * 
 * 
 */
public class NdStrings {
	/**
	 * One loader is shared by every admin class in this package. All lookups are package-private
	 * and go through it.
	 */
	private static NdStringsLoader messageLoader = new NdStringsLoader(NdStrings.class);

	/**
	 * Returns a message corresponding to the message key provided. If a message
	 * corresponding to the key does not exist, returns <code>null</code>.
	 * 
	 * @param aMessageKey
	 *            Key of the message.
	 * 
	 * @return Message corresponding to the message-key. <code>Null</code> if a
	 *         message does not exist corresponding to the message-key.
	 */
	static String getMessage(String aMessageKey) {
		return messageLoader.get(aMessageKey);
	}

	/**
	 * Format the message corresponding to the message key with the parameters
	 * provided. If the key does not exist, returns <code>null</code>.
	 * 
	 * @param aMessageKey
	 *            Key of the message.
	 * 
	 * @param aParameters
	 *            Parameters required to format the message.
	 * 
	 * @return Formatted message.
	 */
	static String formatMessage(String aMessageKey, Object[] aParameters) {
		// Overload choice follows the static argument type. new Object[]{a, b} selects this
		// method. A single String, such as the "" passed for ProvideValidPassword, selects the
		// single-Object version.
		return messageLoader.format(aMessageKey, aParameters);
	}

	/**
	 * Format the message corresponding to the message key with the parameters
	 * provided. If the key does not exist, returns <code>null</code>.
	 * 
	 * @param aMessageKey
	 *            Key of the message.
	 * 
	 * @param aParameter
	 *            Parameter required to format the message.
	 * 
	 * @return Formatted message.
	 */
	static String formatMessage(String aMessageKey, Object aParameter) {
		// Most callers in this package pass a single value, such as a class name or the offending
		// field.
		return messageLoader.format(aMessageKey, aParameter);
	}

	/**
	 * Format the message corresponding to the message key with the parameters
	 * provided. If the key does not exist, returns <code>null</code>.
	 * 
	 * @param aMessageKey
	 *            Key of the message.
	 * 
	 * @param aParameter1
	 *            First parameter required to format the message.
	 * @param aParameter2
	 *            Second parameter required to format the message.
	 * @return Formatted message.
	 */
	static String formatMessage(String aMessageKey, Object aParameter1, Object aParameter2) {
		// The fixed-arity forms spare callers building an array. Arguments reach the loader in the
		// order given.
		return messageLoader.format(aMessageKey, aParameter1, aParameter2);
	}

	/**
	 * Format the message corresponding to the message key with the parameters
	 * provided. If the key does not exist, returns <code>null</code>.
	 * 
	 * @param aMessageKey
	 *            Key of the message.
	 * 
	 * @param aParameter1
	 *            First parameter required to format the message.
	 * @param aParameter2
	 *            Second parameter required to format the message.
	 * @param aParameter3
	 *            Third parameter required to format the message.
	 * @return Formatted message.
	 */
	static String formatMessage(String aMessageKey, Object aParameter1, Object aParameter2, Object aParameter3) {
		return messageLoader.format(aMessageKey, aParameter1, aParameter2, aParameter3);
	}

	/**
	 * Format the message corresponding to the message key with the parameters
	 * provided. If the key does not exist, returns <code>null</code>.
	 * 
	 * @param aMessageKey
	 *            Key of the message.
	 * 
	 * @param aParameter1
	 *            First parameter required to format the message.
	 * @param aParameter2
	 *            Second parameter required to format the message.
	 * @param aParameter3
	 *            Third parameter required to format the message.
	 * @param aParameter4
	 *            Fourth parameter required to format the message.
	 * @return Formatted message.
	 */
	static String formatMessage(String aMessageKey, Object aParameter1, Object aParameter2, Object aParameter3,
			Object aParameter4) {
		return messageLoader.format(aMessageKey, aParameter1, aParameter2, aParameter3, aParameter4);
	}

}
