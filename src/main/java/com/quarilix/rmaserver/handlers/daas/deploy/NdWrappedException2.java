/*
 * Exception that keeps a wrapped exception and copies its message at construction, returning that
 * copy from getMessage.
 */
package com.quarilix.rmaserver.handlers.daas.deploy;

public class NdWrappedException2 extends Exception
{
	private Exception wrapped;
	private String message;

	NdWrappedException2(Exception e)
	{
		this.wrapped = e;
		this.message = e.getMessage();
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	public Exception getWrapped()
	{
		return wrapped;
	}
}
