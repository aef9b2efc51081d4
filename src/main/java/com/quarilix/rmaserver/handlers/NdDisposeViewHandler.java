/*
 * Closes a single view named by the action's view id. An invalid session returns the response at
 * once. A null view id puts a localized NdRmaServerException into the response. A close that
 * throws puts the NdRMAException into the response. The status is set to "success" only when
 * closeView returns normally.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;

import org.w3c.dom.Document;

public class NdDisposeViewHandler extends NdAbstractActionHandler
								     implements NdActionConfigurationConstants{

	public NdDisposeViewHandler(){
	}

	@Override
	public Document execute(NdActionRequest actionRequest)
		throws NdRmaServerException{
		NdRmaSession rmaSession = getRmaSession(actionRequest);
		NdAction action = actionRequest.getAction();
		if(!isSessionValid(actionRequest,rmaSession)){
			return action.getDocumentForResponse();
		}
		if(action.getViewId() == null){
			NdRmaServerException e = new NdRmaServerException(NdStrings.getString("ValidViewIdExpectedToCloseView"));
			action.setResponseExceptions(new Exception[]{e});
			return action.getDocumentForResponse();
		}
		try
		{
			NdRmaSessionSupport.closeView(rmaSession,action.getViewId());
		}
		catch (NdRMAException e){
			action.setResponseExceptions(new Exception[]{e});
			return action.getDocumentForResponse();
		}
		action.setResponseStatus("success");
		return action.getDocumentForResponse();
	}

}
