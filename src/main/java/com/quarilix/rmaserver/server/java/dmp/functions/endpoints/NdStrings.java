/*
 * Static helpers over one resource string loader bound to this class. getString looks up a message
 * by key, and the format methods hand a key plus one to four arguments, or an array, to the
 * loader's format.
 */
package com.quarilix.rmaserver.server.java.dmp.functions.endpoints;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	/**
	 * Created once when the class loads and shared by every call.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String key)
	{
		return loader.get(key);
	}

	static String formatWithArray(String key, Object[] parms)
	{
		return loader.format(key, parms);
	}

	static String formatOne(String key, Object parm1)
	{
		return loader.format(key, parm1);
	}

	static String formatTwo(String key, Object parm1, Object parm2)
	{
		return loader.format(key, parm1, parm2);
	}

	static String formatThree(String key, Object parm1, Object parm2, Object parm3)
	{
		return loader.format(key, parm1, parm2, parm3);
	}

	static String formatFour(String key, Object parm1, Object parm2, Object parm3, Object parm4)
	{
		return loader.format(key, parm1, parm2, parm3, parm4);
	}
}
