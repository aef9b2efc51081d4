/*
 * String constants used as keys and values by the ADB code: name and path keys for the ADB file
 * and an uploaded file, release label and comment keys, a file upload status key with its three
 * status values, an unapproved-version marker, and paired name-list and index keys for the RSD, DD
 * and SD groups. Every member is a public static final String, and the class has no state or
 * behavior.
 */
package com.quarilix.rmaserver.handlers.release;

public class NdRmaAdbGenerationConstants {
	public static final String ADB_TYPE = "ADBType";
	public static final String ADB_FILE_NAME = "ADBFileName";
	public static final String ADB_FILE_PATH = "ADBFilePath";
	public static final String ADB_LOCATION_ELEMENT = "location";
	public static final String UPLOADED_FILE_NAME = "UploadedFileName";
	public static final String UPLOADED_FILE_PATH = "UploadedFilePath";
	public static final String SERVER_SELECTION = "server";
	public static final String IGNORE_UNAPPROVED_ENTITIES = "ignore_unapproved_entities";
	public static final String ADB_RELEASE_LABEL = "ADBReleaseLabel";
	public static final String ADB_RELEASE_COMMENTS = "ADBReleaseComments";
	public static final String FILE_UPLOAD_STATUS_PARAM = "fileUploadStatus";
	public static final String FILE_UPLOAD_STATUS_COMPLETED_VALUE = "fileUploadCompleted";
	public static final String FILE_UPLOAD_STATUS_IN_PROGRESS_VALUE = "fileUploadInProgress";
	public static final String FILE_UPLOAD_STATUS_CLEARED_VALUE = "cleared";
	public static final String UNAPPROVED_VERSION = "-1";
	public static final String RSD_NAMES_LIST = "RSDNamesList";
	public static final String DD_NAMES_LIST = "DDNamesList";
	public static final String SD_NAMES_LIST = "SDNamesList";
	public static final String RSD_INDEX = "RSDIndex";
	public static final String DD_INDEX = "DDIndex";
	public static final String SD_INDEX = "SDIndex";
}
