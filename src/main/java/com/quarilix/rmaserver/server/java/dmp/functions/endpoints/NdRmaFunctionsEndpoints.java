package com.quarilix.rmaserver.server.java.dmp.functions.endpoints;

import com.fico.dmp.functions.descriptor.ErrorResponse;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;
import com.fico.dmp.functions.descriptor.FunctionInterfaceDescriptor;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBlazeBKMFunctionProjectInfo;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.serverless.NdPersistedRSDBKMFunction;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The functions REST endpoints: the list of the functions persisted for the component, the
 * interface of one function once the project that backs it is found, and the configuration of a
 * function (the ruleset push state forwards /rma/<id> here). They answer from the functions
 * cache, which is filled from the persisted functions when empty or stale.
 */
@Path("/dmp/functions")
public class NdRmaFunctionsEndpoints
{
	/**
	 * Static, so all requests share one cache.
	 */
	private static final NdRmaFunctionsCacheManager cacheManager = new NdRmaFunctionsCacheManager();

	private final NdRmaRESTSupport restSupport = new NdRmaRESTSupport();

	@Context
	private ServletContext context;

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFunctions(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@QueryParam("user") String user) throws ServletException, IOException
	{
		NdRmaSession rmaSession = restSupport.getRmaSessionForUser(context, request, response, false, user, null);
		return Response.ok(getCachedFunctions(rmaSession)).build();
	}

	/**
	 * An id that no project backs answers the helper's 404; a backed id without a persisted
	 * interface, and an id that is no function id at all, answer 404 as well.
	 */
	@GET
	@Path("{" + NdRmaFunctionsConstants.FUNCTION_ID + "}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFunction(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam(NdRmaFunctionsConstants.FUNCTION_ID) String functionId, @QueryParam("user") String user)
			throws ServletException, IOException
	{
		NdBlazeBKMFunctionProjectInfo info;
		try
		{
			// The helper's IllegalArgumentException marks an id that is no function id; it is
			// answered 404 with its message.
			info = NdRmaFunctionsEndpointHelper.getProjectForFunction(restSupport, context, request, response, functionId, user);
		}
		catch (IllegalArgumentException e)
		{
			return notFound(e.getMessage());
		}
		// A response the helper prepared, such as its 404 when no project backs the id, is
		// returned as is.
		if (info.response != null)
			return info.response;

		// Called for the refill only: an empty or stale cache is filled before the interface is
		// looked up.
		getCachedFunctions(info.session);
		FunctionInterfaceDescriptor descriptor = cacheManager.getFunctionInterfaceDescriptor(functionId);
		if (descriptor == null)
		{
			return notFound(NdStrings.formatOne("NoFunctionFound", functionId));
		}
		return Response.ok(descriptor).build();
	}

	/**
	 * The configuration of a persisted function: its interface. An id no persisted function has
	 * answers the helper's 404 (no project backs it), or 404 for an id that is no function id.
	 */
	@GET
	@Path("{" + NdRmaFunctionsConstants.FUNCTION_ID + "}/configuration")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFunctionConfiguration(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam(NdRmaFunctionsConstants.FUNCTION_ID) String functionId, @QueryParam("user") String user)
			throws ServletException, IOException
	{
		// Refreshed first, so a function persisted since the last fill is found; getFunction is
		// the fallback only for its 404 answers.
		getCachedFunctions(restSupport.getRmaSessionForUser(context, request, response, false, user, null));
		FunctionInterfaceDescriptor descriptor = cacheManager.getFunctionInterfaceDescriptor(functionId);
		if (descriptor != null)
			return Response.ok(descriptor).build();
		return getFunction(request, response, functionId, user);
	}

	private static Response notFound(String message)
	{
		return Response.status(Response.Status.NOT_FOUND).entity(new ErrorResponse(message)).build();
	}

	private FunctionDescriptor[] getCachedFunctions(NdRmaSession rmaSession) throws IOException
	{
		FunctionDescriptor[] functions;
		boolean stale;
		try
		{
			// Both reads share one try, so a repository failure in either is reported as the
			// IOException the endpoints declare.
			functions = cacheManager.getFunctionDescriptors(rmaSession);
			stale = cacheManager.isStale(rmaSession);
		}
		catch (NdRepositoryException e)
		{
			throw new IOException(e);
		}
		// Null means never filled; an empty array is a fill with no functions and is kept until
		// stale.
		if (functions == null || stale)
		{
			NdPersistedRSDBKMFunction persisted = new NdPersistedRSDBKMFunction(
					NdDMPUtil.getFunctionsDir().getAbsolutePath());
			List<FunctionDescriptor> list = persisted.listFunctions();
			functions = list.toArray(new FunctionDescriptor[list.size()]);
			// interfaces[i] belongs to functions[i]; the cache gets both arrays in the same order.
			FunctionInterfaceDescriptor[] interfaces = new FunctionInterfaceDescriptor[functions.length];
			for (int i = 0; i < functions.length; i++)
			{
				interfaces[i] = persisted.getFunctionInterface(functions[i].getId());
			}
			cacheManager.store(functions, interfaces);
		}
		return functions;
	}
}
