package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;

import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * Handles ruleflow commands sent by the applets.
*/

public class NdRuleFlowHandler extends NdAbstractActionHandler  
	implements NdRmaRuleFlowConstants
{
	/** The undo manager of the current view */
	NdRmaRuleflowUndoManager undoManager = null;
	
	public NdRuleFlowHandler() 
	{
		super();
	}

	/**
	 * Executes the ruleflow command of the request.
	 * 
	 * @param request 'Action' that has the command from the client and is the package for the response.
	 * @return  the response document of the action.
	 */
	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException
	{
		NdAction action = request.getAction();
		NdRmaSession rmaSession = getRmaSession(request);
		// An invalid session still gets a response document, with no command run.
		if(!isSessionValid(request, rmaSession) )
		{
			return action.getDocumentForResponse();
		}

		NdRmaView  rmaView =  rmaSession.getView(action.getViewId());

		//Get the command string.
		String commandName = MetaphorDecTableHelper.getRequiredParameter(action, "CommandCodeParam");

		try
		{
			//Get applet id.
			String appletId = action.getRequestParameter(REQUEST_PARAMETER_APPLET_ID);
						
			// get custom properties map from view properties. The undo manager
			// is kept in this map.
			Hashtable customProperties = null;
			// Without a view or its properties no undo manager is made or looked up, and the
			// command still runs.
			if (rmaView != null && rmaView.getViewProperties() != null)
			{
				customProperties = rmaView.getViewProperties().getCustomProperties();
			}
			// The manager is kept in the view, not the handler, so it lasts across requests, while
			// the handler field only caches it for this call.
			Object undoManagerObject = customProperties != null ? customProperties.get(RULEFLOW_UNDO_MANAGER) : null;

			//Check if first time
			if (undoManagerObject == null && customProperties != null)
			{
				// Executing for the first time.  set up the undo manager.
				undoManager = new NdRmaRuleflowUndoManager();
				customProperties.put(RULEFLOW_UNDO_MANAGER, undoManager);
			}
			else
			{
				undoManager = (NdRmaRuleflowUndoManager) undoManagerObject;
			}
			
			//Register the ruleflow with the undo manager
			if (undoManager != null)
			{
				// register the applet identified by appletId with the undo manager if not
				// registered yet.
				undoManager.registerRuleflowComponent(appletId);
			}
					
			//Execute the ruleflow command
			new NdRmaRuleflowCommands().handleRuleflowCommand(commandName, action, rmaSession);
			
			// as long no exception has been reported, set a default success status.
			if (!action.hasResponseExceptions())
			{
				// Success is set only when no command reported an exception in the response.
				action.setResponseStatus("success");
			}
		}
		catch (NdRmaServerException e)
		{
			// put the exception in the response for the calling applet...
			action.addResponseException(e);
		}
				
		//Send the response to the ruleflow modeler/viewer
		return action.getDocumentForResponse();
	}
}
