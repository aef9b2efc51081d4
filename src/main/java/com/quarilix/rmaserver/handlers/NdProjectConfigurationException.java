package com.quarilix.rmaserver.handlers;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * Error raised while handling project configuration; wraps either a Java throwable or an
 * NdNonJavaException.
 */
public class NdProjectConfigurationException extends NdWrappedException{

	private static final long serialVersionUID = 1L;

	/**
	 * no-arg constructor
	 */
	public NdProjectConfigurationException() {
		super();
	}

	/**
	 * @param t   original exception
	 */
	public NdProjectConfigurationException(Throwable t) {
		super(t);
	}
	
	/**
	 * @param msg   exception message
	 */
	public NdProjectConfigurationException(String msg) {
		super(msg);
	}

	/**
	 * @param msg   exception message
	 * @param t		original exception
	 */
	public NdProjectConfigurationException(String msg, Throwable t) {
		super(msg, t);
	}

	/**
	 * @param e original exception
	 */
	public NdProjectConfigurationException(NdNonJavaException e) {
		super(e);
	}

	/**
	 * @param msg   exception message
	 * @param e		original exception
	 */
	public NdProjectConfigurationException(String msg, NdNonJavaException e) {
		super(msg, e);
	}

}
