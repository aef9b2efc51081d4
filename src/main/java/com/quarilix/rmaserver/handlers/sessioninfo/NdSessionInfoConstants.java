package com.quarilix.rmaserver.handlers.sessioninfo;

/**
 * Element names used in the session information response.
 *
 */
public class NdSessionInfoConstants {
	/**
	 * Element name used for each name/value row inside the session-info root.
	 */
	public static final String SESSION_INFO_PROPERTY        = "property";
	public static final String SESSION_INFO                 = "session-info";

}
