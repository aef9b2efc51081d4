/*
 * String names for LCM elements, attributes, JSON keys, commands and request parameters. Also
 * holds the fixed process state ids and names and a default paging window.
 */
package com.quarilix.rmaserver.handlers.lcm;

public class NdLcmConstants {
   /**
    * Element names for JSON or XML data payloads and for version info lists.
    */
   public static final String JSON_DATA_ELEMENT = "json-data";
   public static final String DATA_ELEMENT = "data";
   public static final String VERSION_INFO_ENTRIES_ELEMENT = "versionInfoEntries";
   public static final String VERSION_INFO_ENTRY_ELEMENT = "versionInfo";
   /**
    * Attribute and object names for the user object, process id and state, versioning rights, the
    * up-to-date flag and the instance sub-type.
    */
   public static final String RMA_USER_OBJECT = "userObject";
   public static final String LCM_PROCESS_ID_ATTR = "lcmProcessId";
   public static final String IS_VERSIONING_AUTHORIZED_ATTR = "isVersioningAuthorized";
   public static final String LCM_PROCESS_STATE_ID_ATTR = "processStateId";
   public static final String LCM_IS_UPTO_DATE_ATTR = "isUptoDate";
   public static final String INSTANCE_SUB_TYPE = "instanceSubType";
   /**
    * State ids 1 to 8 are held as strings. NdLcmCache looks statuses up by Long, so an id must be
    * parsed first, for example Long.valueOf("3").
    */
   public static final String LCM_IN_PROGRESS_STATE_ID = "1";
   public static final String LCM_REWORK_STATE_ID = "2";
   public static final String LCM_APPROVAL_REQUESTED_STATE_ID = "3";
   public static final String LCM_APPROVED_FOR_TESTING_STATE_ID = "4";
   public static final String LCM_APPROVED_FOR_PROMOTION_STATE_ID = "5";
   public static final String LCM_APPROVED_STATE_ID = "6";
   public static final String LCM_PUBLISHED_STATE_ID = "7";
   public static final String LCM_APPROVED_FOR_PUBLISH_STATE_ID = "8";
   /**
    * State names pair with the ids above by constant name, so IN_PROGRESS goes with 1 and
    * APPROVED_FOR_PUBLISH with 8.
    */
   public static final String LCM_IN_PROGRESS_STATE_NAME = "IN_PROGRESS";
   public static final String LCM_REWORK_STATE_NAME = "REWORK";
   public static final String LCM_APPROVAL_REQUESTED_STATE_NAME = "APPROVAL_REQUESTED";
   public static final String LCM_APPROVED_FOR_TESTING_STATE_NAME = "APPROVED_FOR_TESTING";
   public static final String LCM_APPROVED_FOR_PROMOTION_STATE_NAME = "APPROVED_FOR_PROMOTION";
   public static final String LCM_APPROVED_STATE_NAME = "APPROVED";
   public static final String LCM_PUBLISHED_STATE_NAME = "PUBLISHED";
   public static final String LCM_APPROVED_FOR_PUBLISH_STATE_NAME = "APPROVED_FOR_PUBLISH";
   /**
    * JSON keys for the refresh event, status id, author changes, options, user name, modified
    * date, lock status and comments.
    */
   public static final String LCM_FIRE_REFRESH_EVENT_KEY = "fireRefreshEvent";
   public static final String LCM_STATUS_ID_JSON_KEY = "lcmProcessStatusId";
   public static final String LCM_AUTHOR_CHANGES_AVAILABLE = "authorChangesAvailable";
   public static final String LCM_OPTIONS_JSON_KEY = "lcmOptions";
   public static final String LCM_USERNAME_JSON_KEY = "userName";
   public static final String LCM_LAST_MODIFIED_DATE_JSON_KEY = "lastModifiedDate";
   public static final String LCM_LOCK_STATUS = "lcmLockStatus";
   public static final String LCM_COMMENTS_JSON_KEY = "comments";
   /**
    * Command names for reading states, checking the lock, listing all states and changing state.
    */
   public static final String GET_LCM_STATE_COMMAND = "getLCMStates";
   public static final String CHECK_LCM_LOCK_COMMAND = "checkLcmLock";
   public static final String GET_ALL_LCM_STATES_COMMAND = "getAllLCMStates";
   public static final String CHANGE_LCM_STATE_COMMAND = "changeLCMState";
   /**
    * Request parameter names for instance location, separate sub-instance storage, new state,
    * version, read-only mode, comments and display name.
    */
   public static final String INSTANCE_LOCATION_PARAM = "instancelocation";
   public static final String SUBINSTANCE_STORED_SEPARATELY_PARAM = "subInstanceStoredSeparately";
   public static final String NEW_STATE_ID_PARAM = "newStateId";
   public static final String VERSION_ID_PARAM = "versionId";
   public static final String READ_ONLY_PARAM = "readOnly";
   public static final String COMMENTS_PARAM = "comments";
   public static final String INSTANCE_DISPLAY_NAME_PARAM = "instanceDisplayName";
   /**
    * Default paging window: the first page starts at offset 0 and holds 10 items, covering entries
    * 0 to 9.
    */
   public static final int LCM_PAGE_START = 0;
   public static final int LCM_PAGE_SIZE = 10;
}
