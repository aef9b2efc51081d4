/*
 * Signals a failure while changing repository content for an extension, such as a factory
 * project's classpath, optionally with a cause.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

public class NdComponentExtensionRepositoryContentConflictException extends NdComponentExtensionException {
	private static final long serialVersionUID = -3417763545197074284L;

	public NdComponentExtensionRepositoryContentConflictException(String message) {
		super(message);
	}
	
	public NdComponentExtensionRepositoryContentConflictException(String message, Exception e) {
		super(message, e);
	}
}
