/*
 * As a startup action, reverts the DMP endpoints' export configuration and then processes
 * component extensions against the request's servlet context. An IOException from either step is
 * rethrown wrapped in NdRMAException.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdAppInitializationHandler;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdAdvisorRmaStandardDMPEndpoints;
import com.quarilix.rmaserver.server.java.dmp.extension.NdComponentExtensionHandler;

import java.io.IOException;

public class NdRmaFunctionsAppInitializationHandler
    extends NdAppInitializationHandler
{

    @Override
    protected void executeAdditionalStartupActions(
        NdActionRequest request)
        throws NdRMAException
    {
    	try {
    		NdAdvisorRmaStandardDMPEndpoints.revertConfigureForExport();
			NdComponentExtensionHandler.processExtensions(request.getServletContext());
		} catch (IOException e) {
			throw new NdRMAException(e);
		}
    }

}
