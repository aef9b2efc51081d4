/*
 * Shared names for LCM commands and for the XML elements and attributes that describe list
 * entries.
 */
package com.quarilix.rmaserver.handlers.lcm;

public class NdLcmCommandConstants {
   /**
    * The only numeric code here; every other constant is a string name.
    */
   public static final short CREATE_SERVER_VIEW_CMD = 0;
   /**
    * Request keys naming the view command, its command code and the requested page view.
    */
   public static final String VIEW_CMD = "VIEW_CMD";
   public static final String COMMAND_CODE_PARAM = "CommandCodeParam";
   public static final String PAGE_VIEW_REQUESTED = "PageViewRequested";
   /**
    * Page view names for the maker activity, approver activity and task lists.
    */
   public static final String MAKER_ACTIVITY_LIST = "maker_activity_list";
   public static final String APPROVER_ACTIVITY_LIST = "approver_activity_list";
   public static final String TASK_LIST = "task_list";
   /**
    * Command names for the approve, reject, request approval, compare, check-in and update
    * actions.
    */
   public static final String APPROVE_CMD = "APPROVE_CMD";
   public static final String REJECT_CMD = "REJECT_CMD";
   public static final String APPROVAL_REQUESTED_CMD = "APPROVAL_REQUESTED_CMD";
   public static final String COMPARE_CMD = "COMPARE_CMD";
   public static final String CHECK_IN_CMD = "CHECK_IN_CMD";
   public static final String UPDATE_CMD = "UPDATE_CMD";
   /**
    * Key naming the command id, followed by two query commands for pending approvals and for
    * author changes.
    */
   public static final String LCM_COMMAND_ID = "commandId";
   public static final String GET_PENDING_APPROVALS_COMMAND = "GET_PENDING_APPROVALS_COMMAND";
   public static final String GET_HAS_AUTHOR_MADE_CHANGES = "GET_HAS_AUTHOR_MADE_CHANGES";
   /**
    * XML names for a list element, its parent attribute and the entry elements it contains.
    */
   public static final String LCM_LIST_ELEMENT = "list";
   public static final String LCM_LIST_ATTR_PARENT = "parent";
   public static final String LCM_ENTRY_ELEMENT = "entry";
   public static final String LCM_LOCATION_ELEMENT = "location";
   /**
    * Shares the value location with LCM_LOCATION_ELEMENT, so both constants name the same string.
    */
   public static final String LCM_ENTRY_LOCATION = "location";
   /**
    * Entry attributes cover editability, children, display name and path, status, version, owner,
    * date, schema and content types, and the new, modified, deleted and directory flags.
    */
   public static final String LCM_ENTRY_IS_EDITABLE = "isEditable";
   public static final String LCM_ENTRY_HAS_CHILDREN = "hasChildren";
   public static final String LCM_ENTRY_DISPLAY_NAME = "displayName";
   public static final String LCM_ENTRY_DISPLAY_PATH = "displayPath";
   public static final String LCM_ENTRY_DISPLAY_NAME_TEXT = "displayNameText";
   public static final String LCM_ENTRY_DISPLAY_NAME_AS_LINK = "displayNameIsLink";
   public static final String LCM_ENTRY_STATUS_CODE = "statusCode";
   public static final String LCM_ENTRY_VERSION = "version";
   public static final String LCM_ENTRY_OWNER = "owner";
   public static final String LCM_ENTRY_LAST_MOD_DATE = "date";
   public static final String LCM_ENTRY_SCHEMA_TYPE = "schemaType";
   public static final String LCM_ENTRY_SCHEMA_SUB_TYPE = "schemaSubType";
   public static final String LCM_ENTRY_CONTENT_TYPE = "contentType";
   public static final String LCM_ENTRY_IS_NEW = "isNew";
   public static final String LCM_ENTRY_IS_LOCALLY_MODIFIED = "isLocallyModified";
   public static final String LCM_ENTRY_IS_DELETED = "isDeleted";
   public static final String LCM_ENTRY_IS_DIRECTORY = "isDirectory";
   public static final String LCM_NEW_ENTRY_LOCATION = "newEntryLocation";
   /**
    * Check-in parameters for comments and sub-instances, both with an elm_ prefix.
    */
   public static final String LCM_CHECK_IN_COMMENTS = "elm_checkInComments";
   public static final String LCM_CHECK_IN_SUBINSTANCES = "elm_checkInSubInstances";
}
