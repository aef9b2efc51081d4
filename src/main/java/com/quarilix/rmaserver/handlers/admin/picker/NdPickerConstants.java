/*
 * Names the XML elements of picker responses: a list root holding one entry per item, whose child
 * elements carry location, names, paths, types and flags, plus one request identifier. Element
 * values are written as text, with booleans as "true" or "false".
 */
package com.quarilix.rmaserver.handlers.admin.picker;

public class NdPickerConstants {
  /**
   * An action identifier, not an element name.
   */
  public static final String  GET_FILTER_INSTANCES                          = "getFilterInstance";

  /**
   * Root of each response; the folder picker also sets a location attribute on it for non-root
   * requests.
   */
  public static final String  XML_LIST_ELEMENT                              = "list";
  public static final String  XML_RMA_ENTRY_ELEMENT                         = "entry";
  public static final String  XML_RMA_ENTRY_LOCATION_ELEMENT                = "location";
  public static final String  XML_RMA_ENTRY_DISPLAY_NAME_ELEMENT            = "displayName";
  public static final String  XML_RMA_ENTRY_DISPLAY_PATH_ELEMENT            = "displayPath";
  public static final String  XML_RMA_ENTRY_SCHEMA_TYPE_ELEMENT             = "schemaType";
  public static final String  XML_RMA_ENTRY_SCHEMA_SUB_TYPE_ELEMENT         = "schemaSubType";
  public static final String  XML_RMA_ENTRY_CONTENT_TYPE_ELEMENT            = "contentType";
  public static final String  XML_RMA_ENTRY_IS_LINK_ELEMENT                 = "isLink";
  public static final String  XML_RMA_ENTRY_IMAGE_NAME_ELEMENT              = "imageName";
  public static final String  XML_RMA_ENTRY_TARGET_VERSION                  = "targetVersion";
  public static final String  XML_RMA_PARENT_ENTRY_LOCATION_ELEMENT         = "parentEntryLocation";
  public static final String  XML_RMA_ENTRY_HAS_CHILDREN                    = "hasChildren";
  public static final String  XML_RMA_ENTRY_PROJECT_NAME_ELEMENT            = "projectName";
  public static final String  XML_RMA_ENTRY_PROJECT_LOCATION_ELEMENT        = "projectLocation";
  public static final String  XML_RMA_ENTRY_REPOSITORY_NAME_ELEMENT         = "repositoryName";
  /**
   * Written only on project entries, always with the value true.
   */
  public static final String  XML_RMA_ENTRY_IS_PROJECT_ELEMENT              = "isProject";

}
