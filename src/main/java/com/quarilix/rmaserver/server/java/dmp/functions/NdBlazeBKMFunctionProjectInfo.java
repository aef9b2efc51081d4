/*
 * Groups the BKM function id, project, session and JAX-RS response for one function call in public
 * final fields, which are set only by the constructor.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;

import javax.ws.rs.core.Response;

/**
 * 
 * All reasonable information about a BKM function call.
 */
public class NdBlazeBKMFunctionProjectInfo
{
	/**
	 * References are stored as given, with no null checks.
	 */
	public NdBlazeBKMFunctionProjectInfo(NdBKMFunctionId functionId, NdRmaProject project, NdRmaSession session, Response response)
	{
		this.functionId = functionId;
		this.project = project;
		this.session = session;
		this.response = response;
	}

	final public NdBKMFunctionId	functionId;
	final public NdRmaProject			project;
	final public NdRmaSession			session;
	final public Response				response;
}
