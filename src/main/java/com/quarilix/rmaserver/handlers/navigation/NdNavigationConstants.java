/*
 * Shared string names for navigation request parameters, history storage keys, target-type and
 * open-mode codes, and the elements and attributes of the navigation XML replies. Many of these
 * values also appear as literals in NdNavigationActionHandler, so a change here must be made there
 * as well.
 */
package com.quarilix.rmaserver.handlers.navigation;

public class NdNavigationConstants {
    public static final String COMMAND_CODE_PARAM = "CommandCodeParam";
    public static final String NAVIGATION_PATH_PARAM = "navigationPathParam";
    public static final String NAVIGATION_TARGETTYPE_PARAM = "targetTypeParam";
    public static final String NAVIGATION_SUBINSTVERSION_PARAM = "subInstanceVersionParam";
    public static final String NAVIGATION_INSTANCEVERSION_PARAM = "instanceVersionParam";
    public static final String NAVIGATION_ISEDITABLE_PARAM = "isEditableParam";
    public static final String NAVIGATION_ISSTOREDSEPARATELY_PARAM = "isStoredSeparatelyParam";
    /**
     * Holds getFullNavigationHistory, handleInitialState or a command code: "0" records a target,
     * "2" prunes invalid entries, "3" removes a location, and anything else is parsed as a signed
     * step.
     */
    public static final String NAV_HISTORY_ACTION_PARAM = "historyActionParam";
    public static final String NAVIGATION_VIEWID_PARAM = "viewIdParam";
    public static final String NAVIGATION_DTFILTER_PARAM = "dtFilterParam";
    public static final String NAVIGATION_RMALINK_PARAM = "rmaLinkParam";
    /**
     * Keys used in both the view's custom properties and the request attributes. The current index
     * is a string in the former and an Integer in the latter.
     */
    public static final String NAV_HISTORY_OBJ = "history";
    public static final String NAV_HISTORY_CURRENT_INDEX = "currentHistoryIndex";

    public static final String NAVIGATION_TARGETTYPE_DIRECTORY = "0";
    public static final String NAVIGATION_TARGETTYPE_INSTANCE = "1";
    /**
     * The handler resolves the displayed node from a view only for these two sub-instance types.
     */
    public static final String NAVIGATION_TARGETTYPE_SUBINSTANCE = "2";
    public static final String NAVIGATION_TARGETTYPE_SUBINSTANCE_STORED_SEPARATELY = "3";
    public static final String SESSION_ROOT_INSTANCE = "com.quarilix.session.rootInstance";
    public static final String SESSION_ROOT_INSTANCE_NAME = "com.quarilix.session.rootInstanceName";
    public static final String SESSION_ROOT_DIRECTORY_PATH = "com.quarilix.session.rootDirectoryPath";
    public static final String ROOT_DIRECTORY_PATH = "/";

    /**
     * The handler picks read-write when isEditableParam is "true" in any letter case, and
     * read-only otherwise.
     */
    public static final String OPEN_MODE_READ_WRITE = "read-write";
    public static final String OPEN_MODE_READ_ONLY = "read-only";

    public static final String NAVIGATION_LIST_ELEM = "navigationList";
    public static final String NAVIGATION_FWD_ITEM_ELEM = "forwardElement";
    public static final String OPENMODE_ATTR = "openModeAttr";
    public static final String IS_LINK_ENABLED_ATTR = "isLinkEnabled";
    public static final String TARGET_TYPE_ATTR = "targetTypeAttr";
    public static final String TARGET_LOCATION_ATTR = "targetLocationAttr";
    public static final String IS_INSTANCE_STORED_SEPARATELY_ATTR = "isInstanceStoredSepAttr";
    public static final String SUBLOCATION_ATTR = "subLocationAttr";
    public static final String NAVIGATION_BACK_ITEM_ELEM = "backElement";

    public static final String VIEWID_ATTR = "viewIdAttr";
    public static final String SECTIONNAME_ATTR = "sectionNameAttr";
    /**
     * Both aliases have the value of SECTIONNAME_ATTR, so they name the same XML attribute.
     */
    public static final String RMALINK_ATTR = SECTIONNAME_ATTR;
    public static final String DTFILTER_ATTR = SECTIONNAME_ATTR;

    public static final String NAVIGATION_HISTORY_LIST = "navigationHistoryList";
    public static final String HISTORY_ITEM = "historyItem";
    public static final String NAVIGATION_HISTORY_DATA = "navigationHistoryData";
    /**
     * Same value as NAVIGATION_HISTORY_DATA, so it also names the root of the full-history
     * document.
     */
    public static final String CURRENT_HISTORY_DATA = "navigationHistoryData";
    /**
     * The two request values that execute checks before any command code is parsed.
     */
    public static final String GET_FULL_NAVIGATION_HISTORY = "getFullNavigationHistory";
    public static final String HANDLE_INITIAL_STATE = "handleInitialState";

}
