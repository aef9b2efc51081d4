/*
 * Handles the admin request for managing LCM states of project instances and answers with JSON
 * wrapped in an XML document. execute checks the MANAGE_LCM access right, then processSubCommand
 * routes by command code: code 6 moves instances between states through the state manager, and
 * code 1 lists the states reachable from a given state along with the instances currently in it.
 * Whatever the branch, the requested from and to states are echoed into the JSON, which is placed
 * as CDATA under data/json-data.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.handlers.lcm.NdLcmStateManager;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdRmaAdminManageLCMStateCommandProcessor extends NdAbstractAdminCommandProcessor
{
	/**
	 * Default state manager; setLcmStateManager can replace it.
	 */
	private NdLcmStateManager lcmStateManager = new NdLcmStateManager();
	/**
	 * Compared case-insensitively wherever it is checked.
	 */
	private String noneState = "none";
	/**
	 * These two special states are matched case-sensitively.
	 */
	private String versionMismatchState  = "LCM_IDE_VERSION_MISMATCH";
	private String unapprovedState = "UNAPPROVED";

	public NdRmaAdminManageLCMStateCommandProcessor()
	{
	}

	@Override
	public Document execute(NdActionRequest niactionrequest)
			throws NdRmaServerException
	{
		// The access check runs before any request parameter is read.
		checkAccess(niactionrequest, "MANAGE_LCM");
		NdAction niaction = niactionrequest.getAction();
		int subCmdID = getCommandCodeFromRequest(niactionrequest);
		String subCmd = getParameter("SubCommand", niaction);
		NdRmaSession igSession = getRmaSession(niactionrequest);
		
		String jsonResponse = processSubCommand(subCmdID, subCmd, igSession, niaction);
		
		// The reply is data > json-data > CDATA holding the JSON text, so the JSON needs no XML
		// escaping.
		Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element mainEl = document.createElement("data");
		Element contentEl = document.createElement("json-data");
		contentEl.appendChild(document.createCDATASection(jsonResponse));
		mainEl.appendChild(contentEl);
		document.appendChild(mainEl);
		niaction.setResponseData(mainEl);		
		return niaction.getDocument(true);
	}

	private String processSubCommand(int subCmdID, String subCmd, NdRmaSession session, NdAction action)
			throws NdRmaServerException
	{
		
		String pageViewRequested = getParameter("PageViewRequested", action);
		String fromLcmState = getParameter("fromLcmState", action);
		String toLcmState = getParameter("toLcmState", action);
		String location = getParameter("projectLocation", action);
		// PageViewRequested is required although its value is not otherwise used here; a missing
		// or empty value ends the request with a MissingRequestParameter message.
		if(pageViewRequested == null || "".equals(pageViewRequested))
			throw new NdRmaServerException(NdStrings.formatMessage("MissingRequestParameter", "PageViewRequested"));

		JSONObject toReturn = new JSONObject();
		// Code 6 updates states; code 1 with SubCommand List or getNextLCMStates builds the
		// next-states reply, both names taking the same path; any other code returns only the
		// echoed states.
		switch(subCmdID)
		{
		case 6:
			toReturn = updateLcmStates(action, session, location, fromLcmState, toLcmState);
			break;

		case 1:
			if(subCmd.equals("List"))
				toReturn = getNextStatesJson(session, fromLcmState, location);
			else
			if(subCmd.equals("getNextLCMStates"))
				toReturn = getNextStatesJson(session, fromLcmState, location);
			
			break;
		}
		String returnResponse = "";
		try
		{
			// A JSONException from echoing the states is ignored, so the reply is still built.
			toReturn.put("fromLcmState", fromLcmState);
			toReturn.put("toLcmState", toLcmState);
		}
		catch(JSONException e) { }
		returnResponse = toReturn.toString();
		return returnResponse;
	}

	/**
	 * Builds a JSON string listing the keys of the manager's affected-instances map for one
	 * project and state, wrapping each checked failure in NdRmaServerException.
	 */
	private String getAffectedInstancesResponse(NdRmaSession session, String projLocation, String fromLcmState, String toLcmState)
			throws NdRmaServerException
	{
		JSONObject retJson = new JSONObject();
		try
		{
			String affectedInstances[] = (String[]) lcmStateManager.getAffectedInstances(session, projLocation, fromLcmState).keySet().toArray(new String[0]);
			retJson.put("affectedInstances", affectedInstances);
		}
		catch(NdRMAException e)
		{
			throw new NdRmaServerException(e);
		}
		catch(NdRomException ndrome1)
		{
			throw new NdRmaServerException(ndrome1);
		}
		catch(JSONException e) {
			throw new NdRmaServerException(e);
		}

		return retJson.toString();
	}

	/**
	 * Chooses next states from fromLcmState: null offers APPROVED and IN_PROGRESS plus every state
	 * name and the configured projects; the version mismatch state offers IN_PROGRESS; UNAPPROVED
	 * offers APPROVED; "none" in any case offers both; any other state asks the manager.
	 */
	private JSONObject getNextStatesJson(NdRmaSession session, String fromLcmState, String projLocation)
			throws NdRmaServerException
	{
		JSONObject toReturn = new JSONObject();
		try
		{
			List listState = new ArrayList();
			if(fromLcmState == null)
			{
				String allValues[] = (String[]) lcmStateManager.getAllLcmStateNames().toArray(new String[0]);
				toReturn.put("allLCMStateNames", allValues);
				List allProjects = session.getSessionProperties().getConfiguredRMAProjectList();
				toReturn.put("allProjects", allProjects);
			
				listState.add("APPROVED");
				listState.add("IN_PROGRESS");
				toReturn.put("nextLCMStates", listState);
			} else
			if(fromLcmState.equals(versionMismatchState))
			{
				listState.add("IN_PROGRESS");
				toReturn.put("nextLCMStates", listState);
			} else
			if(fromLcmState.equals(unapprovedState))
			{
				listState.add("APPROVED");
				toReturn.put("nextLCMStates", listState);
			} else
			if(fromLcmState.toLowerCase().equals(noneState))
			{
				listState.add("APPROVED");
				listState.add("IN_PROGRESS");
				toReturn.put("nextLCMStates", listState);
			} else
			{
				String nextStates[] = (String[]) lcmStateManager.getNextStates(fromLcmState).toArray(new String[0]);
				toReturn.put("nextLCMStates", nextStates);
			}
			// Without a location, the first configured project whose type is RMA in any letter
			// case is used; if none qualifies, affectedInstances is left out of the reply.
			if(projLocation == null)
			{
				List allProjects = session.getSessionProperties().getConfiguredRMAProjectList();
				for(int i = 0; i < allProjects.size(); i++)
				{
					NdProjectInfo tempPI = (NdProjectInfo)allProjects.get(i);
					if(tempPI.getProjectType().equalsIgnoreCase("RMA"))
					{
						projLocation = tempPI.getLocation();
						break;
					}
				}

			}
			if(projLocation != null)
			{
				String affectedInstances[] = (String[]) lcmStateManager.getAffectedInstances(session, projLocation, fromLcmState).keySet().toArray(new String[0]);
				toReturn.put("affectedInstances", affectedInstances);
			}		
		}
		catch(JSONException e) {
			throw new NdRmaServerException(e);
		} catch (Exception e) {			
			throw new NdRmaServerException(e);
		}
		return toReturn;
	}

	private JSONObject updateLcmStates(NdAction action, NdRmaSession session, String projLocation, String fromLcmState, String toLcmState)
			throws NdRmaServerException
	{

		JSONObject toReturn = new JSONObject();
		
		try
		{
			Map result = null;
			String comments = getParameter("comments", action);

			// Null or none initialises instances, the two special states each have their own
			// repair call, and every other state goes through the general update.
			if(fromLcmState == null || fromLcmState.equalsIgnoreCase(noneState)) { 
				result = lcmStateManager.initializeInstancesWithLCMStatus(session, projLocation, fromLcmState, toLcmState, comments);
			} else if (fromLcmState.equals(unapprovedState)) { 
				result = lcmStateManager.fixUnApprovedEntries(session, projLocation, toLcmState, comments);
			} else if (fromLcmState.equals(versionMismatchState)) { 
				result = lcmStateManager.fixLcmIdeVersionMismatch(session, projLocation, toLcmState, comments);
			} else {
				result = lcmStateManager.updateToLCMState(session, projLocation, fromLcmState, toLcmState, comments);
			}

			// noOfInstances is the size of the manager's result map, less DMP configuration keys
			// when DMP is enabled.
			toReturn.put("noOfInstances", countInstances(result));
		} 
		catch(NdRomException ndrome)
		{
			throw new NdRmaServerException(NdStrings.getMessage("CannotInitializeInstancesWithLCMStates"), ndrome);
			
		} catch(NdRMAException e2)
		{
			throw new NdRmaServerException(NdStrings.getMessage("CannotInitializeInstancesWithLCMStates"), e2);
		}
		catch(JSONException e) { 
			throw new NdRmaServerException(e); 
		}
		return toReturn;		
	}
	
	private int countInstances(Map result) {
	    int count = 0;
        // E.g. keys /p/a, /p/DMP Config/x and /p/b count as 2. If walking the keys throws, the
        // plain map size is returned instead.
        if (NdDMPUtil.isDmpEnabled()) {
            // leave DMP configuration entries out of the count
            try {
                Iterator i = result.keySet().iterator();
                while(i.hasNext()) {
                    String key = i.next().toString();
                    if (!key.contains("/DMP Config") && !key.contains("Execution Mode Settings")) {
                        count++;
                    }
                }
                return count;
            } catch(Exception ignore) {}
        }
        return result.size();
	}

	/**
	 * Replaces the manager used by every later request on this processor.
	 */
	public void setLcmStateManager(NdLcmStateManager lcmStateManager) {
		this.lcmStateManager = lcmStateManager;
	}

}
