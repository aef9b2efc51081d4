/*
 * Signals an extension property whose value differs from the stored one, or a properties file that
 * could not be read, optionally with a cause.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

public class NdComponentExtensionPropertyConflictException extends NdComponentExtensionException {
	private static final long serialVersionUID = 3587869429239622205L;

	public NdComponentExtensionPropertyConflictException(String message) {
		super(message);
	}
	
	public NdComponentExtensionPropertyConflictException(String message, Exception e) {
		super(message, e);
	}
}
