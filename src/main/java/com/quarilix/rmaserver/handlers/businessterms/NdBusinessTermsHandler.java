/*
 * Dispatches a business-terms request. After checking the session, it reads the command code
 * parameter, parses it as an integer and calls the matching executor method. Executor methods
 * write only into the action, so each normal return hands back the action's response document.
 */
package com.quarilix.rmaserver.handlers.businessterms;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;

import org.w3c.dom.Document;

public class NdBusinessTermsHandler extends NdAbstractActionHandler {

	/**
	 * Created on the first execute and then reused. The executor has no fields, so reuse carries
	 * no state between requests.
	 */
	private NdBusinessTermsCommandExecutor commandExecutor = null;
	
	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException{
		if(null == commandExecutor){
			commandExecutor = new NdBusinessTermsCommandExecutor();
		}
		NdRmaSession session = getRmaSession(request);
		NdAction action = request.getAction();
		// An invalid session returns the response at once, before the command parameter is read.
		if (! isSessionValid(request, session)){
			return action.getDocumentForResponse();
		}
		String commandCode = null;
		int command_id = -1;
		commandCode = action.getRequestParameter(NdBusinessTermsConstants.COMMAND_CODE_PARAM);
		// A missing or blank code throws the localized missing-parameter error. A non-numeric code
		// such as "x" makes Integer.parseInt throw NumberFormatException instead.
		if( commandCode == null || commandCode.trim().length() == 0){
			throw new NdRmaServerException(NdStrings.formatOne("MissingRequestParameter", NdBusinessTermsConstants.COMMAND_CODE_PARAM));
		} else {
			command_id = Integer.parseInt(commandCode);
		}
		switch(command_id){
		case NdBusinessTermsConstants.FETCH_ALL_TERMSETS_CMD:
			commandExecutor.fetchAllTermsets(session, action);
			break;
		case NdBusinessTermsConstants.CREATE_TERMSET_CMD:
			commandExecutor.createTermset(session, action);
			break;
		case NdBusinessTermsConstants.DELETE_TERMSET_CMD:
			commandExecutor.deleteTermset(session, action);
			break;
		case NdBusinessTermsConstants.CREATE_USERATTR_CMD:
			commandExecutor.createUserAttribute(session, action);
			break;
		case NdBusinessTermsConstants.DELETE_USERATTR_CMD:
			commandExecutor.deleteUserAttribute(session, action);
			break;
		case NdBusinessTermsConstants.UPDATE_USERATTR_CMD:
			commandExecutor.updateUserAttribute(session, action);
			break;
		// An unknown code such as 7 runs nothing and returns the response unchanged.
		default:
				break;
		}
		return action.getDocumentForResponse();
	}
	
}
