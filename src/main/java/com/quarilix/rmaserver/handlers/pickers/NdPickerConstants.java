/*
 * Shared string constants for the picker package: one command name and the literal element names
 * used in XML entry listings.
 */
package com.quarilix.rmaserver.handlers.pickers;

public class NdPickerConstants
{
	
	/**
	 * A command name value, kept separate from the XML element names below.
	 */
	public static final String GET_FILTER_INSTANCES = "getFilterInstance";
	/**
	 * These values are the exact tag text, and XML tag names are case-sensitive, so changing one
	 * changes the wire format.
	 */
	public static final String XML_LIST_ELEMENT = "list";
	public static final String XML_RMA_ENTRY_ELEMENT = "entry";
	public static final String XML_RMA_ENTRY_LOCATION_ELEMENT = "location";
	public static final String XML_RMA_ENTRY_DISPLAY_NAME_ELEMENT = "displayName";
	public static final String XML_RMA_ENTRY_DISPLAY_PATH_ELEMENT = "displayPath";
	public static final String XML_RMA_ENTRY_SCHEMA_TYPE_ELEMENT = "schemaType";
	public static final String XML_RMA_ENTRY_SCHEMA_SUB_TYPE_ELEMENT = "schemaSubType";
	public static final String XML_RMA_ENTRY_CONTENT_TYPE_ELEMENT = "contentType";
	public static final String XML_RMA_ENTRY_IS_LINK_ELEMENT = "isLink";
	public static final String XML_RMA_ENTRY_IMAGE_NAME_ELEMENT = "imageName";
	public static final String XML_RMA_ENTRY_TARGET_VERSION = "targetVersion";
	public static final String XML_RMA_PARENT_ENTRY_LOCATION_ELEMENT = "parentEntryLocation";
	public static final String XML_RMA_ENTRY_HAS_CHILDREN = "hasChildren";

}
