/*
 * Handles a merge action request by checking the session, reading the mandatory "CommandCodeParam"
 * as an integer and dispatching that command against the comparison query result kept in the
 * session properties. The command support object is rebuilt from that session property on each
 * call, before dispatch, so dispatchCommand always works on the current request's result. Status
 * becomes "success" unless the action holds response exceptions; an NdRMAException is added to the
 * response and marks it "error".
 */
package com.quarilix.rmaserver.handlers.merge;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;

import org.w3c.dom.Document;

public class NdMergeHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {
    /**
     * Reassigned on every execute call before dispatchCommand runs; until the first call it is
     * null.
     */
    private NdMergeCommandSupport commandSupport=null;
    private NdMergeUtils utils=new NdMergeUtils();

    public Document execute(NdActionRequest request)
        throws NdRmaServerException {
        int commandID;
        NdRmaSession session = getRmaSession(request);
        NdAction action = request.getAction();
        try {
            boolean sessionValidated = isSessionValid(request, session);
            if (!sessionValidated) {
                // An invalid session returns the response document early, with no status set here.
                return action.getDocumentForResponse();
            }
            String commandCode = utils.getMandatoryParameter("CommandCodeParam", action);
            // A non-numeric code makes parseInt throw NumberFormatException, which the catch below
            // does not handle because it only takes NdRMAException.
            commandID = Integer.parseInt(commandCode);
            // If the property is absent the cast yields null, and the command support is built
            // with null.
            NdRmaComparisonQueryResult comparisonQueryInstanceResult= (NdRmaComparisonQueryResult)session.getSessionProperties().getSessionProperty(
                    "com.quarilix.rma.comparisonQueryInstanceResult");
            commandSupport=new NdMergeCommandSupport(comparisonQueryInstanceResult);
            dispatchCommand(commandID, session, action);
            if(!action.hasResponseExceptions()) {
                action.setResponseStatus("success");
            } else {
                action.setResponseStatus("error");
            }
        } catch (NdRMAException e) {
            action.addResponseException(e);
            action.setResponseStatus("error");
        }
        return action.getDocumentForResponse();

    }

    private void dispatchCommand(int commandID, NdRmaSession session,
                                     NdAction action) throws NdRmaServerException, NdRMAException {
        // Only code 20 runs the merge; any other code does nothing, so the status depends only on
        // exceptions already recorded.
        switch (commandID) {
            case 20:
                commandSupport.handleMergeAction(session, action);
                break;
            default:
                break;
        }
    }
}
