/*
 * Lazily builds a single authentication manager by loading a fixed implementation class through
 * reflection, then keeps it in static fields so later calls return the same instance. Any
 * reflection failure is rethrown wrapped in an unchecked NdWrappedRuntimeException.
 */
package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdRmaAuthenticationManagerFactory {

	private static NdIRmaAuthenticationManager authenticationManager = null;
	private static boolean managerCreated = false;

	/**
	 * getAuthenticationManager
	 * Return an instance of an authentication manager
	 *
	 * @return NdIRmaAuthenticationManager - authentication manager instance
	 */
	public static NdIRmaAuthenticationManager getAuthenticationManager() {
		if (!managerCreated) {
			try {
				authenticationManager = (NdIRmaAuthenticationManager) Class.forName("com.quarilix.rmaserver.security.admin.auth.java.NdRmaAuthenticationManager").newInstance();
				// The flag is set only after the cast succeeds, so an attempt that throws leaves
				// it false and the next call tries the reflective creation again.
				managerCreated = true;
			} catch (ClassNotFoundException e) {
				throw new NdWrappedRuntimeException(e);
			} catch (InstantiationException e) {
				throw new NdWrappedRuntimeException(e);
			} catch (SecurityException e) {
				throw new NdWrappedRuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new NdWrappedRuntimeException(e);
			}
		}
		return authenticationManager;
	}
}
