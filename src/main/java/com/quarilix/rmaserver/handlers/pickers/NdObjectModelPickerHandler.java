/*
 * Serves object-model picker requests by reading a commandName from the action and building either
 * a property listing for one class type or a root listing of requested object-model variables with
 * NdObjectModelPickerUtils. The DOM built by the utility becomes the response data with status
 * "success", and any exception while building turns the response into an error.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class NdObjectModelPickerHandler extends NdAbstractActionHandler
{

	public NdObjectModelPickerHandler()
	{
		super();
	}

	@Override
	public Document execute(NdActionRequest actionRequest)
			throws NdRmaServerException
	{
		NdAction action = actionRequest.getAction();
		NdRmaSession session = getRmaSession(actionRequest);
		// When the session is not valid, building is skipped entirely and the response document is
		// returned without a status being set here.
		if(isSessionValid(actionRequest, session))
		{
			NdRmaProject project = session.getProject();
			Document resultDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			try
			{
				String commandName = action.getRequestParameter("commandName");
				NdObjectModelPickerUtils utils = new NdObjectModelPickerUtils(project);
				// Any other commandName appends nothing, so resultDoc is left with no root
				// element.
				if("getItemsForClass".equals(commandName))
				{
					String type = action.getRequestParameter("classType-name");
					// The includeReadOnly value is passed as excludeReadOnly; the utility drops
					// read-only properties only when this value is "false", ignoring case, so null
					// or "true" keeps them all.
					String excludeReadOnly = action.getRequestParameter("includeReadOnly");
					// Properties are populated five levels deep, and no filter definitions are
					// applied.
					resultDoc.appendChild(utils.buildPickerContentForClassType(type, excludeReadOnly, resultDoc,
							5, null));
				}
				else if("getAllItems".equals(commandName))
				{
					String objectModels = action.getRequestParameter("requestedObjectModels");
					// Expects a JSON array such as [{"name":"order","type":"array of Order"}]; a
					// missing name or type makes getString throw, which the catch below reports as
					// an error.
					JSONArray objectModelArray = new JSONArray(objectModels);
					HashMap<String, String> objectModelNameTypeMap = new HashMap<String, String>();
					// The array keeps the request order, which the HashMap does not; with a
					// duplicate name both array slots remain but the map holds only the last type.
					String[] objectModeNames = new String[objectModelArray.length()];
					for (int i = 0; i < objectModelArray.length(); i++)
					{
						JSONObject objectModel = objectModelArray.getJSONObject(i);
						String name = objectModel.getString("name");
						String type = objectModel.getString("type");
						objectModeNames[i] = name;
						objectModelNameTypeMap.put(name, type);
					}
					resultDoc.appendChild(utils.buildRootPickerContentForClassCollection(objectModelNameTypeMap,
							objectModeNames, resultDoc));
				}

			}
			catch (Exception ex)
			{
				// Any failure while building is reported on the action instead of propagating, and
				// the error response is returned as it stands.
				action.setResponseExceptions(new Exception[] { ex });
				action.setResponseStatus("error");
				return action.getDocumentForResponse();
			}
			// Reached only when no exception was caught, since the catch returns early.
			action.setResponseData(resultDoc.getDocumentElement());
			action.setResponseStatus("success");
		}
		return action.getDocumentForResponse();				
	} 	
}
