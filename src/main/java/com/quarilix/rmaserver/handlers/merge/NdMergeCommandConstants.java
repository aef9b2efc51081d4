/*
 * Shared codes and names for merge commands: short numeric command codes, the request parameter
 * names an action is read with, and the element, attribute and status strings of the merge
 * response XML.
 */
package com.quarilix.rmaserver.handlers.merge;

public class NdMergeCommandConstants {
	
	/**
	 * The codes are not contiguous: 5 is unused here and MERGE_CMD is 20.
	 */
	public static final short CREATE_SERVER_VIEW_CMD = 0;
	public static final short VIEW_MERGE_EDITOR_CMD = 1;
	public static final short EDIT_TARGET_CMD = 2;
	public static final short CANCEL_EDIT_TARGET_CMD = 3;
	public static final short SAVE_TARGET_CMD = 4;
	public static final short SAVE_CMD = 6;
	
	public static final short MERGE_CMD = 20;

	/**
	 * The versioning command codes are written in hex: 0x0046 to 0x0048 are decimal 70 to 72, and
	 * 0x0050 and 0x0051 are 80 and 81.
	 */
	public static final short CHECKOUT_CMD = 0x0046;
	public static final short CANCEL_CHECKOUT_CMD = 0x0047;
	public static final short CHECK_IN_CMD = 0x0048;
	public static final short GET_TYPE_CMD = 0x0050;
	public static final short GET_IS_MODIFIED_CMD = 0x0051;		
	
	/**
	 * NdMergeCommandSupport reads DIFF_UID_PARAM as a mandatory parameter and
	 * CHECKIN_COMMENT_PARAM as an optional one.
	 */
	public static final String COMMAND_CODE_PARAM = "CommandCodeParam";
	public static final String DIFF_UID_PARAM = "DiffUIDParam";
	public static final String MERGE_DIRECTION_PARAM = "MergeDirParam";
	public static final String CHECKIN_COMMENT_PARAM = "CommentParam";	
	public static final String VIEWID_TO_CLONE_PARAM = "PrimaryViewIdParam";		
	public static final String IGNORE_LINKING_ERRORS_PARAM = "IgnoreLinkingErrorsParam";			
	public static final String INSTANCE_PATH_PARAM = "InstancePathParam";
	public static final String STORED_SEP_NODE_PATH_PARAM = "StoredSeparatelyNodePathParam";
	public static final String INSTANCE_EDIT_TOOLBAR_ACTION_PARAM = "edit_toolbar_action";
	public static final String INSTANCE_VERSION_PARAM = "InstanceVersionParam";
	public static final String IS_VERSIONED_PARAM = "IsVersionedParam";
	public static final String IS_IMPLICITLY_VERSIONED_PARAM = "IsImplicitlyVersionedParam";	
	
	/**
	 * setMergeResponse in NdMergeCommandSupport builds a MergeOperation element whose status
	 * attribute is MERGE_OP_SUCCESS or MERGE_OP_ERROR and whose uid attribute is the difference
	 * uid.
	 */
	public static final String MERGE_STATUS_ATTR = "status";
	public static final String MERGE_UID_ATTR = "uid";
	public static final String MERGE_OPERATION_ELEM = "MergeOperation";
    public static final String MERGE_OP_SUCCESS = "success";
    public static final String MERGE_OP_ERROR = "error";

	/**
	 * handleMergeAction searches the target item path for this separator, and only a path without
	 * it leads to the root-instance checks.
	 */
	public static final String NODE_SEPARATOR_CHAR = ".";
	
}
