/*
 * Looks up localized message text by code through a single loader bound to this class, created
 * once when the class initializes. The package-private format helpers pass one to four arguments,
 * or an array, through to that loader.
 */
package com.quarilix.rmaserver.handlers.metaphor.fsml;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	private static NdStringsLoader loader;

	static
	{
		loader = new NdStringsLoader( NdStrings.class );
	}
	
	static String get(String msgCode)
	{
		return loader.get(msgCode);
	}
	
	static String formatWithArray(String msgCode, Object[] args)
	{
		return loader.format(msgCode, args);
	}

	static String formatWith1Arg(String msgCode, Object arg)
	{
		return loader.format(msgCode, arg);
	}

	static String formatWith2Args(String msgCode, Object arg1, Object arg2)
	{
		return loader.format(msgCode, arg1, arg2);
	}

	static String formatWith3Args(String msgCode, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(msgCode, arg1, arg2, arg3);
	}

	static String formatWith4Args(String msgCode, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		return loader.format(msgCode, arg1, arg2, arg3, arg4);
	}

}
