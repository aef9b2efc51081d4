/*
 * Holds the request parameter names, XML element names, numeric command codes and favorite type
 * strings that NdUserFavoritesHandler and NdUserFavoritesHelper share, so requests and stored
 * favorites use the same values.
 */
package com.quarilix.rmaserver.handlers.favorite;

public class NdUserFavoritesConstants
{
	public static final String JSON_DATA_ELEMENT = "json-data";
	
	public static final String DATA_ELEMENT = "data";
	
	public static final String RMA_USER_OBJECT = "userObject";
	
	/**
	 * Codes 1 to 5 are compared with the parsed CommandCodeParam; the handler's switch has cases
	 * for 1 to 4 only.
	 */
	public static final short ADD_BOOKMARK_CMD = 1;

	public static final short DELETE_BOOKMARK_CMD = 2;
	
	public static final short GET_BOOKMARKS_CMD = 3;
	
	public static final short GET_RECENTLY_VISITED_CMD = 4;
	
	public static final short IS_BOOKMARKED_CMD = 5;
	
	public static final String BOOKMARK_TYPE = "Bookmark";

	public static final String RECENT_TYPE = "Recent";
	
	public static final String INSTANCE_LOCATION_PARAM = "instancelocation";
	
	public static final String PROJECT_LOCATION_PARAM = "projectLocation";
	
	public static final String FAVORITE_PARAM = "favoriteType";
	
	/**
	 * Request parameter naming the view the request comes from.
	 */
	public static final String FAVORITES_COMPONENT_TYPE = "FAVORITES_COMPONENT_TYPE";
	                    
	public static final String FAVORITES_COMPONENT_TYPE_TILE = "FTILE";
		                    
	public static final String FAVORITES_COMPONENT_TYPE_PROJECT_EXPLORER  = "PROJECT_EXPLORER";
}
