/*
 * Hands out the database launcher. When .NET support is enabled, it returns a launcher whose calls
 * do nothing and report false or null. Otherwise it loads the Java launcher class by name through
 * reflection and caches it in a static field for later calls.
 */
package com.quarilix.rmaserver.security.admin;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdDBLauncherFactory {

	/* Cached launcher instance */
	private static NdDBLauncher instance = null;

	public static NdDBLauncher launchDB() {
		if (instance == null) { // first call
			String implName = null;
			if (NdDotNETLib.isDotNETSupportEnabled()) {
				// This return happens before the cache is set, so every call made while .NET is
				// enabled gets a fresh disabled launcher, and instance stays null.
				return new DisabledDBLauncher(); // Dotnet is enabled. Do nothing.
			}
			implName = "com.quarilix.rmaserver.security.admin.NdJavaDBLauncher"; // default
			if (implName != null) {
				instance = (NdDBLauncher) _instantiateImplementation(implName);
			}
		}
		return instance;
	}

	/**
	 * Obtain an object using the given classname.
	 */
	protected static synchronized Object _instantiateImplementation(
			String className) {
		Class c;
		try {
			// Each reflection failure (class not found, abstract class, or no accessible
			// no-argument constructor) is rethrown as an unchecked NdWrappedRuntimeException.
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NdWrappedRuntimeException(e);
		}

		try {
			return c.newInstance();
		} catch (InstantiationException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * When .NET is enabled all calls will be disabled.
	 */
	private static class DisabledDBLauncher implements NdDBLauncher {

		@Override
		public boolean isDBRunning() {
			return false;
		}

		@Override
		public boolean startDB(String port) {
			System.out.println(NdStrings.getString("DBNotImplemented"));
			return false;
		}

		@Override
		public void stopDB() {
			System.out.println(NdStrings.getString("DBNotImplemented"));
		}

		@Override
		public String getDBPort() {
			return null;
		}
	}

}
