/*
 * Answers every request with the "error_action" response template and never reads the request.
 */
package com.quarilix.rmaserver.handlers;

import org.w3c.dom.Document;

public class NdGenericErrorActionHandler extends NdAbstractActionHandler{
    @Override
    public Document execute(NdActionRequest actionRequest){

    	return getResponseTemplate("error_action");	
    }
}
