/*
 * Runs one score model command per request. It checks the session, reads the required command
 * name, and hands the command, the action and the session to a new NdRmaScoreModelCommands. Status
 * success is set only when no response exception has been recorded. An NdRmaServerException thrown
 * by the command is added to the response instead of being thrown on, and the action's response
 * document is returned in every case that does not throw.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;

import java.util.Hashtable;

import org.w3c.dom.Document;

public class NdRmaScoreModelHandler extends NdAbstractActionHandler implements NdRmaScoreModelConstants {

    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException {
        Hashtable customProperties;
        NdAction action = request.getAction();
        NdRmaSession rmaSession = getRmaSession(request);
        
		// With an invalid session the response document is returned at once, before any parameter
		// is read or any command is run.
		if (!isSessionValid(request, rmaSession)) {
			return action.getDocumentForResponse();
		}
        NdRmaView view = rmaSession.getView(action.getViewId());
        // This call sits before the try, so an NdRmaServerException thrown here leaves execute
        // instead of being added to the response.
        String commandName = MetaphorDecTableHelper.getRequiredParameter(action, REQUEST_PARAMETER_COMMAND_NAME);

        try {
            String appletId = action.getRequestParameter(REQUEST_PARAMETER_APPLET_ID);
            
            // Both the view and its properties are checked for null, and either one missing leaves
            // customProperties null.
            if ((view != null) && (view.getViewProperties() != null)) {
                customProperties = view.getViewProperties().getCustomProperties();
            } else {
                customProperties = null;
            }
            
        	// A fresh commands object is made for each request, so nothing is carried from one
        	// request to the next through it.
        	NdRmaScoreModelCommands handleCommand=new NdRmaScoreModelCommands();
        	handleCommand.handleScoreModelCommand(commandName, action, rmaSession);

            if (!action.hasResponseExceptions()) {
                action.setResponseStatus("success");
            }
        } catch (NdRmaServerException e) {
            action.addResponseException(e);
        }

        return action.getDocumentForResponse();
    }
}
