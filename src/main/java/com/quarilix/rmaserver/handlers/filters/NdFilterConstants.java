/*
 * Names shared by the filter handler: request parameter keys for creating and applying filters,
 * the list attribute that says whether new filters can be created, and the image name and display
 * text used for template groups.
 */
package com.quarilix.rmaserver.handlers.filters;

public interface NdFilterConstants
{
    public static final String TEMPLATE_IMG_NAME      = "ProjectFilter";
    public static final String TEMPLATE_UNKNOWN       = "&lt;&lt; TEMPLATE UNKNOWN &gt;&gt;";
    public static final String NEW_FILTER_NAME        = "newFilterDispName";
    public static final String FILTER_TMPL_LOCATION   = "filterTmplLocation";
    public static final String NEW_FILTER_FOLDER_LOCATION = "newFilterFolderLocation";
    public static final String FILTER_LOCATION        = "filterLocation";
    public static final String CAN_CREATE_NEW_FILTERS = "canCreateNewFilters";
}
