/*
 * Signals that an extension's jars could not be copied or recorded, optionally with the underlying
 * cause.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

public class NdComponentExtensionJarConflictException extends NdComponentExtensionException {
	private static final long serialVersionUID = 4874764026516123575L;

	public NdComponentExtensionJarConflictException(String message, Exception e) {
		super(message, e);
	}
	
	public NdComponentExtensionJarConflictException(String message) {
		super(message);
	}
}
