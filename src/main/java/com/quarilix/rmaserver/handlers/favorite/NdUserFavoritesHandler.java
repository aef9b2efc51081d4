/*
 * Serves user bookmark and recently-visited requests. execute reads a numeric CommandCodeParam and
 * sends add, delete or list work to private methods, which reach the favorites store through the
 * DAO factory and NdUserFavoritesHelper. The user comes from the session property userObject, and
 * the project location and repository name come from the session. List commands turn the filtered
 * favorites into a JSON array placed in CDATA under data/json-data. execute marks the response
 * "success" only when no exception was added to it.
 */
package com.quarilix.rmaserver.handlers.favorite;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIUserFavoritesDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdUserFavorite;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.util.NdRmaDbScriptGenerator;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdUserFavoritesHandler extends NdAbstractActionHandler implements
NdActionConfigurationConstants {

	@Override
	public Document execute(NdActionRequest actionRequest) throws NdRmaServerException
	{
		NdRmaSession session = getRmaSession(actionRequest);
		NdAction action = actionRequest.getAction();
        // An invalid session returns the response document at once, before any parameter is read.
        if (!isSessionValid(actionRequest, session))
            return action.getDocumentForResponse();
		String commandCodeParam = action.getRequestParameter("CommandCodeParam");
		if(commandCodeParam==null || commandCodeParam.trim().length()==0)
		{
			String message = NdStrings.formatMessageWithOne("MissingRequestParameter", "CommandCodeParam");
			throw new NdRmaServerException(message);
		}
		// A non-numeric value makes parseInt throw NumberFormatException, which this method does
		// not catch.
		int actionCode = Integer.parseInt(commandCodeParam);
		try
		{
			// The short constants widen to int in the case labels. IS_BOOKMARKED_CMD (5) has no
			// case, so 5 and every unknown code fall to default, do nothing and still end with
			// success status.
			switch (actionCode) 
			{
				case NdUserFavoritesConstants.ADD_BOOKMARK_CMD:
					addBookmark(action, session);
					break;
				case NdUserFavoritesConstants.DELETE_BOOKMARK_CMD:
					deleteBookmark2(action, session);
					break;
				case NdUserFavoritesConstants.GET_BOOKMARKS_CMD:
					writeFavoritesResponse(action, session, NdUserFavoritesConstants.BOOKMARK_TYPE);
					break;
				case NdUserFavoritesConstants.GET_RECENTLY_VISITED_CMD:
					writeFavoritesResponse(action, session, NdUserFavoritesConstants.RECENT_TYPE);
					break;
				default:
					break;
			}
		}
		catch(NdRMAException e)
		{
			// NdRMAException, thrown by addBookmark when the entry can't be found, is recorded on
			// the response instead of propagating, which keeps the status from being set to
			// success.
			action.addResponseException(e);
		}
		if(!action.hasResponseExceptions()) 
			action.setResponseStatus ("success");
		return action.getDocumentForResponse();
	}


	/**
	 * Builds the list reply for one favorite type. With no user name it returns before setting any
	 * response data.
	 */
	private void writeFavoritesResponse(NdAction action, NdRmaSession session, String favoriteType) throws NdRmaServerException 
	{
		NdIRmaUser userObject = (NdIRmaUser) session.getSessionProperties().getSessionProperty(NdUserFavoritesConstants.RMA_USER_OBJECT);
		if(userObject == null || userObject.getUserName() == null || "".equals(userObject.getUserName().trim())) {
			return; // No user name!
		}
		NdIUserFavoritesDao dao = NdDataAccessorFactory.getUserFavoritesDao();
		List<NdUserFavorite> list = new ArrayList<NdUserFavorite>();
		// Bookmarks keep -1 as the limit passed to the DAO. Only the Recent type reads the
		// configured maximum, so a configured -3 is sent as 0.
		int maxRecentEntries = -1;
		if(favoriteType.equals(NdUserFavoritesConstants.RECENT_TYPE)) {
			maxRecentEntries = session.getSessionProperties().getMaxAllowedRecentlyVisitedEntries();
			if(maxRecentEntries < 0) {
				maxRecentEntries = 0; // negative values are treated as 0
			}
		}
		
		List configedProjects = session.getSessionProperties().getConfiguredRMAProjectList();
		/*
		 * Existing favorites are fetched only if the RMAServer is connected
		 * to the DB or authorization is enabled.
		 */
		if(configedProjects != null && (NdRmaDbScriptGenerator.isDbAvailable() || session.getSessionProperties().isAuthorizationEnabled())){
			ArrayList projectLocationList = new ArrayList();
			if(NdDMPUtil.isSingleProjectMode())
			{
				//only the project of the current session is used
				projectLocationList.add(session.getSessionProperties().getProjectLocationAsString());
			}
			else
			{
				// In multi-project mode every configured project's location is searched. An empty
				// configured list leaves the location list empty and skips the DAO call, giving
				// the reply [].
				for (int i=0;i<configedProjects.size();i++)
				{
					
					NdProjectInfo projectInfo =(NdProjectInfo)configedProjects.get(i);			
					String locationName = projectInfo.getLocation();
					projectLocationList.add(locationName);
				}
			}
			if(projectLocationList.size() > 0) {
				List<NdUserFavorite> favorites = dao.getFavoritesByUser(userObject,projectLocationList,favoriteType,maxRecentEntries);
				// Clean unwanted objects
				for(NdUserFavorite item : favorites) {
					// The user reference is cleared before serialization, so the getter-based JSON
					// conversion in getJsonString carries no user object.
					item.setSecrtyUser(null);
					if(item != null) {
						NdSecrtyResource secrtyResource = item.getSecrtyResource();
						// entries of schema sub type 14 are left out
						String schemaSubType = String.valueOf(14);
						// Items with no resource, or whose sub type string is "14", are dropped;
						// the rest stay in DAO order.
						if(secrtyResource != null && !schemaSubType.equals(secrtyResource.getSchemaSubType())) {
							list.add(item);
						}
					}
				}
			}
		}
		// The reply is written even when nothing was fetched, as an empty array.
		String jsonData = getJsonString(list);
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataElem = doc.createElement(NdUserFavoritesConstants.DATA_ELEMENT);
		Element jsonDataElem = doc.createElement(NdUserFavoritesConstants.JSON_DATA_ELEMENT);
		CDATASection cdata = doc.createCDATASection(jsonData);
		jsonDataElem.appendChild(cdata);
		dataElem.appendChild(jsonDataElem);
		doc.appendChild(dataElem);
		action.setResponseData(dataElem);
	}
	
	/**
	 * Deletes the bookmark identified by user, instance location, project location and repository
	 * name.
	 */
	private void deleteBookmark2(NdAction action, NdRmaSession session) throws NdRmaServerException 
	{
		NdIRmaUser userObject = (NdIRmaUser) session.getSessionProperties().getSessionProperty(NdUserFavoritesConstants.RMA_USER_OBJECT);
		
		String location = action.getRequestParameter(NdUserFavoritesConstants.INSTANCE_LOCATION_PARAM);
		String projectLoc = action.getRequestParameter(NdUserFavoritesConstants.PROJECT_LOCATION_PARAM);
		String componentType = action.getRequestParameter(NdUserFavoritesConstants.FAVORITES_COMPONENT_TYPE);
		// Without a projectLocation parameter, the session's current project is used.
		if (projectLoc == null)
		{
			projectLoc = session.getProject().getLocation().toString();
		}
		// From the project explorer the bookmark is on the project itself, so the project location
		// replaces instancelocation.
		if(componentType != null && componentType.equals(NdUserFavoritesConstants.FAVORITES_COMPONENT_TYPE_PROJECT_EXPLORER))
			location = session.getProject().getLocation().toString();
		NdIUserFavoritesDao dao = NdDataAccessorFactory.getUserFavoritesDao();
		dao.deleteBookmark(userObject, location, projectLoc, NdLcmUtils.getRepositoryName(session.getRepository()));
	}
	
	/**
	 * Adds a bookmark through NdUserFavoritesHelper, which takes the project location and
	 * repository from the session. The project explorer case substitutes the project location as
	 * in deleteBookmark2.
	 */
	private void addBookmark(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException 
	{
		String location = action.getRequestParameter(NdUserFavoritesConstants.INSTANCE_LOCATION_PARAM);
		String componentType = action.getRequestParameter(NdUserFavoritesConstants.FAVORITES_COMPONENT_TYPE);
		if(componentType != null && componentType.equals(NdUserFavoritesConstants.FAVORITES_COMPONENT_TYPE_PROJECT_EXPLORER))
			location = session.getProject().getLocation().toString();
		NdUserFavoritesHelper.addFavoriteEntry(session, location, NdUserFavoritesConstants.BOOKMARK_TYPE);
	}
	
	/**
	 * Builds the same data/json-data CDATA structure as writeFavoritesResponse, around a JSON
	 * string the caller supplies.
	 */
	protected void _setJsonData(NdAction action, String jsonData) throws NdRmaServerException
	{
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element dataElem = doc.createElement(NdUserFavoritesConstants.DATA_ELEMENT);
		Element jsonDataElem = doc.createElement(NdUserFavoritesConstants.JSON_DATA_ELEMENT);
		CDATASection cdata = doc.createCDATASection(jsonData);
		jsonDataElem.appendChild(cdata);
		dataElem.appendChild(jsonDataElem);
		doc.appendChild(dataElem);
		action.setResponseData(dataElem);
	}

	/**
	 * This overload is chosen at compile time for a List argument. org.json wraps each element,
	 * turning beans into objects through their getters.
	 */
	protected String getJsonString(List list)
	{
		JSONArray jsonArray = new JSONArray(list);
		return jsonArray.toString();
	}
	
	/**
	 * Any argument whose static type is not List reaches this overload, which serializes one bean
	 * through its public getters.
	 */
	protected String getJsonString(Object object)
	{
		JSONObject jobj = new JSONObject(object);
		return jobj.toString();
	}
	
}
