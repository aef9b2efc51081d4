/*
 * Exception the preference store classes raise when a store cannot be created, loaded or saved.
 * Its constructors pass a message and/or a cause, either a Throwable or an NdNonJavaException, to
 * the wrapped-exception base.
 */
package com.quarilix.rmaserver.preferences;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

public class NdUIPreferncesStoreException extends NdWrappedException {
	public NdUIPreferncesStoreException() {
	}

	public NdUIPreferncesStoreException(Throwable cause) {
		super(cause);
	}

	public NdUIPreferncesStoreException(String message) {
		super(message);
	}

	public NdUIPreferncesStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public NdUIPreferncesStoreException(NdNonJavaException cause) {
		super(cause);
	}

	public NdUIPreferncesStoreException(String message, NdNonJavaException cause) {
		super(message, cause);
	}
}
