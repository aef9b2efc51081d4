/*
 * Declares string constants (implicitly public, static and final, as interface fields). They cover
 * upload parameter names, environment type names, JSON key names, project status values, endpoint
 * suffixes and types, lifecycle status values, and the keys used to describe old and new user
 * roles and permissions.
 */
package com.quarilix.rmaserver.server.java.dmp.endpoints;

public interface NdRmaEndpointConstants {
    String FILE_UPLOAD_PARAM = "uploadFile";
    String MULTI_FILE_UPLOAD_PARAM = "uploadFiles";
    String UPLOAD_PARAMS_PARAM = "uploadParams";
    String PROJECT_PATHS_PARAM = "projectsPaths";
    /**
     * Environment type names; the development environment's value is "root", not a dev-style name.
     */
    String ENV_TYPE_DEV = "root";
    String ENV_TYPE_STG = "staging";
    String ENV_TYPE_PROD = "production";
    String ENV_TYPE_DESIGN = "design";
    String URL_STRING = "url";
    String KEY_NAME_KIND = "kind";
    String KEY_NAME_TYPE = "type";
    String KEY_NAME_ENDPOINT = "endpoint";
    String KEY_NAME_NAME = "name";
    String KEY_NAME_PROJECT_LCM_INFOS = "projectLifecycleInfos";
    String KEY_NAME_PROJECT_STATUS = "projectStatus";
    String KEY_NAME_PROJECT_LCM_STATUS = "projectLifeCycleStatus";

    /**
     * Project status values, which are capitalised words, unlike the upper-case lifecycle statuses
     * below.
     */
    String PROJECT_STATUS_DELETED = "Deleted";
    String PROJECT_STATUS_REMOVED = "Removed";
    String PROJECT_STATUS_MODIFIED = "Modified";
    String PROJECT_STATUS_UNCHANGED = "Unchanged";
    String PROJECT_STATUS_UNCOMPILED = "Uncompiled";
    String PROJECT_STATUS_UNCONFIGURED = "Unconfigured";

    /**
     * Suffixes added to endpoint URLs. The REST suffix ends in "=", so a solution id value follows
     * it.
     */
    String SUFFIX_SOAP = "?wsdl";
    String SUFFIX_REST = "?solutionID=";
    String END_TYPE_SOAP = "ws";
    String END_TYPE_REST = "rest";
    String LCM_STATUS_SUBMITTED = "SUBMITTED";
    String LCM_STATUS_APPROVED = "APPROVED";
    String LCM_STATUS_PUBLISHED = "PUBLISHED";
    String LCM_STATUS_REJECTED = "REJECTED";
    String LCM_STATUS_CONFIGURED = "CONFIGURED";
    String LCM_STATUS_NEW = "NEW";
    /**
     * Keys for user role and permission payloads that pair an old value with a new one, or give
     * the full new data and the difference.
     */
    String USERNAME = "userName";
    String PROJECT_NAME = "projectName";
    String OLD_PERMISSION = "oldPermission";
    String NEW_PERMISSION = "newPermission";
    String OLD_ROLE = "oldRole";
    String NEW_ROLE = "newRole";
    String NEW_USER_ROLE_DATA = "newUserRoleData";
    String DIFF_IN_USER_ROLES = "diffInUserRoles";
    String NEW_USER_PERMISSIONS = "newUserPermissions";
    String DIFF_IN_USER_PERMISSIONS = "diffInUserPermissions";
    String PERMISSIONS = "permissions";
}
