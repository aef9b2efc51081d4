/*
 * Collects the request parameter names, XML element and attribute names, and numeric view codes
 * used for carousel data.
 */
package com.quarilix.rmaserver.handlers.carousel;

public class NdCarouselConstants {
	
	// Request parameter	
	public static final String  SOURCE_ENTITY_PARAM = "SourceEntityParam";
	public static final String 	VIEW_ID_PARAM		= "ViewIdParam";
	public static final String 	LOCATION_PARAM		= "LocationParam";
	
	// XML element names
	public static final String  CAROUSEL_ITEM_ELEM  = "CarouselItem";
        /**
         * XML names match case-sensitively, so the lowercase "list" endings must be spelled
         * exactly this way on both sides.
         */
        public static final String  CAROUSEL_ITEM_LIST_ELEM  = "CarouselItemlist";
        public static final String  CAROUSEL_ITEM_CHILDREN_LIST_ELEM  = "CarouselItemChildrenlist";
        public static final String  LOCATION_ELEM       = "Location";
	
	// Carousel item attributes names
	public static final String  IS_ROOTITEM_ATTR  		= "IsRootItem";
	public static final String  IS_FOLDER_ATTR          = "IsFolder";
	public static final String  IS_PROJECT_ATTR         = "IsProject";
	public static final String  IS_LINK_ATTR	  		= "IsLink";
	public static final String  DISPLAY_NAME_ATTR   	= "DisplayName";
	public static final String  NODEPATH_ATTR    		= "NodePath";
	public static final String  NODE_SECTION_NAME_ATTR	= "NodeSectionName";   	
	public static final String  IS_SUBINSTANCE_ATTR     = "IsSubInstance";
        public static final String  IS_INSTANCE_STORED_SEPARATELY_ATTR     = "IsInstanceStoredSeparately";
 	public static final String  VIEWID_ATTR             = "ViewId";
        
	/**
     * The incoming and current view.
     */
	public static final short PROJECT_EXPLORER = 0;
    public static final short INSTANCE_EDITOR = 1;
    public static final short TREE_NAVIGATION = 2;
    
}
