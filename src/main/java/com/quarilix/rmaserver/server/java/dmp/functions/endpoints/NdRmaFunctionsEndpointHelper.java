/*
 * Resolves a function id from a REST request to the repository project that holds it, opening an
 * RMA session on that project through NdRmaRESTSupport. The id either selects a fixed project path
 * or is parsed as a BKM id. A missing project or a factory id mismatch produces a prepared 404
 * response instead of an exception. Everything is returned in one NdBlazeBKMFunctionProjectInfo,
 * whose project is null exactly when that response is set.
 */
package com.quarilix.rmaserver.server.java.dmp.functions.endpoints;

import com.quarilix.rma.NdRMAEntryNotFoundException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaRomProject;
import com.quarilix.rmaserver.handlers.daas.config.NdRmaRESTSupport;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBKMFunctionId;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBKMProjectEntryAttributes;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBTSFunctionId;
import com.quarilix.rmaserver.server.java.dmp.functions.NdBlazeBKMFunctionProjectInfo;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.fico.dmp.functions.descriptor.ErrorResponse;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

public class NdRmaFunctionsEndpointHelper
{
	/**
	 * Same as the full overload with allowDefault set to true.
	 */
	public static NdBlazeBKMFunctionProjectInfo getProjectForFunction(NdRmaRESTSupport restSupport, ServletContext context, HttpServletRequest request,
			HttpServletResponse response, String functionId, String user) throws ServletException, IOException
	{
		return getProjectForFunction(restSupport, context, request, response, functionId, user, true);
	}

	public static NdBlazeBKMFunctionProjectInfo getProjectForFunction(NdRmaRESTSupport restSupport, ServletContext context, HttpServletRequest request,
			HttpServletResponse response, String functionId, String user, boolean allowDefault) throws ServletException, IOException
	{
		NdRmaProject rmaProject = null;
		String projectLocation;
		// Stays null for UploadedBKM, CompositeBKM and BTS ids; only a parsed BKM id is passed
		// into the result.
		NdBKMFunctionId bkmId = null;
		// Set here only for UploadedBKM and BTS ids. CompositeBKM turns it on once its project is
		// found, and parsed BKM ids never get the factory check.
		boolean checkForFactoryId = false;

		// Uploaded BKM ids and BTS function ids map to the Decision Executor project, composite BKM ids map to the
		// Basic Decision Service project. Any other id is parsed as a BKM id.
		if (NdRmaFunctionsConstants.UPLOADED_BKM_FACTORY_ID.equals(functionId) || NdBTSFunctionId.isBTSFunctionId(functionId))
		{
			projectLocation = NdRmaFunctionsConstants.UPLOADED_BKM_PROJECT_PATH;
			checkForFactoryId = true;
		}
		else if (NdRmaFunctionsConstants.COMPOSITE_BKM_FACTORY_ID.equals(functionId))
		{
			projectLocation = NdRmaFunctionsConstants.COMPOSITE_BKM_PROJECT_PATH;
		}
		else
		{
			// Parse the BKM id to get the project location.
			bkmId = NdBKMFunctionId.fromString(functionId);
			projectLocation = bkmId.getProjectLocation().toString();
		}

		NdRmaSession rmaSession = null;

		try
		{
			// If this call throws, rmaSession stays null and is returned that way in the result.
			rmaSession = restSupport.getRmaSessionWithProject(context, request, response, allowDefault, user, null, projectLocation, false);
			rmaProject = rmaSession.getProject();
		}
		catch (IOException e)
		{
			Throwable cause = e.getCause();
			// Only a not-found cause becomes a 404; any other IOException propagates to the
			// caller.
			if (cause instanceof NdRMAEntryNotFoundException)
			{
				// Project was not found so set rmaProject to null.
				rmaProject = null;
			}
			else
			{
				throw e;
			}
		}

		// For the special ids above, verify that the project's function factory id matches. If it does not, set
		// rmaProject to null so a Not Found response is returned.
		if (rmaProject != null)
		{
			if (NdRmaFunctionsConstants.COMPOSITE_BKM_FACTORY_ID.equals(functionId) ||
					NdRmaFunctionsConstants.UPLOADED_BKM_FACTORY_ID.equals(functionId))
			{
				checkForFactoryId = true;
			}

			if (checkForFactoryId)
			{
				boolean throwException = false;

				// Reads the project again from the session and casts it to NdRmaRomProject to
				// reach its ROM project.
				NdRomProject romProject = ((NdRmaRomProject) rmaSession.getProject()).getRomProject();

				String functionFactoryId = null;
				try
				{
					functionFactoryId = NdBKMProjectEntryAttributes.getFunctionFactoryId(romProject);
				}
				catch (NdRomException e)
				{
					// Wrapped as IOException so it leaves through the method's declared
					// exceptions; it is not turned into a 404.
					throw new IOException(e);
				}

				if (NdRmaFunctionsConstants.UPLOADED_BKM_FACTORY_ID.equals(functionId) || NdRmaFunctionsConstants.COMPOSITE_BKM_FACTORY_ID.equals(functionId))
				{
					if (!functionId.equals(functionFactoryId))
						throwException = true;
				}
				else
				{
					// Only BTS ids reach this branch, because checkForFactoryId is never set for
					// parsed BKM ids, and their project must carry the factory id UploadedBTL. In
					// the branch above, the id CompositeBKM on a project whose factory id is
					// UploadedBKM fails the check and yields a 404.
					if (!"UploadedBTL".equals(functionFactoryId))
						throwException = true;
				}

				if (throwException)
				{
					rmaProject = null;
				}
			}
		}

		Response notFoundResponse = null;
		if (rmaProject == null)
		{
			// The message comes from the NoFunctionFound resource and includes the requested id.
			String errorMessage = NdStrings.formatOne("NoFunctionFound", functionId);
			notFoundResponse = Response.status(Response.Status.NOT_FOUND)
					.entity(new ErrorResponse(errorMessage)).build();
		}

		// notFoundResponse is non-null exactly when rmaProject is null.
		return new NdBlazeBKMFunctionProjectInfo(bkmId, rmaProject, rmaSession, notFoundResponse);
	}
}
