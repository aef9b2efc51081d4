/*
 * Holds the string constants shared by the RMA HTTP handlers: configuration property keys, request
 * parameter names, HTML fragments inserted into pages, identifiers for the UI pages, and the
 * server paths of those pages. Implementing classes and callers read these values directly, so
 * changing a value changes the key or path used everywhere it is referenced.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;

/**
 * Interface fields are implicitly public, static and final, so each value is a compile-time
 * constant inlined into the classes that use it.
 */
public interface NdRmaHttpConfigurationConstants {

    String RMA_HTTP_CONFIG = "RMA_HTTP_CONFIG";
    String CONNECTION_ROOT = "connectionRoot";
    String CONNECTION_FILE = "connectionFile";
    String WORKSPACES_ROOT = "workspacesRoot";
    String ALLOWED_PROJECTS = "allowedProjects";
    /**
     * Same value as PROJECT_PATH_PARAM, so the config key and the request parameter read the same
     * name.
     */
    String PROJECT_PATH = "projectPath";
    /**
     * The value "writable" is the key actually looked up, not the wording of the constant's name.
     */
    String DEFAULT_EDIT_MODE = "writable";
    String OPEN_PROJECT_DISABLED = "openProjectDisabled";
    /**
     * Constant name and value are used as they stand by callers.
     */
    String EXLCLIST = "exclList";
    String USERNAME = "userName";
    String PASSWORD = "password";
    String REPOSITORY_FOLDER = "repositoryFolder";
    String REPOSITORY_NAME = "repositoryName";
    String REPOUSERNAME = "repoUserName";
    String REPOPASSWORD = "repoPassword";
    String USE_DM_MAIN_WORKSPACE = "useDmMainWorkspace";
    String DEFAULT_INSTANCE_PATH = "instancePath";
    String LOCALE = "locale";
    String TIMEZONE = "timeZone";
    String OVERRIDE_CONFIG = "overrideConfig";
    String REFERRER_ORIGIN = "referrerOrigin";
    String REUSE_RMA_SESSION = "reuseRMASession";
    String IS_HTTP_OVERRIDE_CONFIG_ENABLED = "isHTTPOverrideConfigEnabled";
    String UI_TYPE_PARAM = "uiType";
    String WORKSPACE_PARAM = "isWorkspace";
    String NAME_PARAM = "name";
    String PROJECT_PATH_PARAM = "projectPath";
    String OPEN_PROJECT = "openProject";
    /**
     * Opening body tag, a plain string that HTML-handling code can locate or replace in page text.
     */
    String OPEN_BODY_TAG = "<body>";
    String REMOVE_CLOSE_BUTTON_TAG = "<div id='removeCloseButton'/>";
    String CREATE_SESSION_INTERNAL = "createSession";
    
    /**
     * UI page identifiers, kept as opaque string values; each has a matching _UI_URI constant
     * below with the same name prefix.
     */
    String NEW_PROJECT_UI = "TmV3UHJvamVjdA==";
    String DELETE_PROJECT_UI = "RGVsZXRlUHJvamVjdA==";
    String PROJECT_SETTINGS_UI = "UHJvamVjdFNldHRpbmdz";
    String IMPORT_PROJECTS_UI = "SW1wb3J0UHJvamVjdHM=";
    String MANAGE_TEAM_UI = "TWFuYWdlVGVhbQ==";
    String ADMIN_PAGE_UI = "QWRtaW5QYWdl";
    /**
     * Unlike its neighbours this value has a different form, so it must be compared exactly as
     * stored.
     */
    String VIEW_PROJECT_LINKS_UI = "P6TgRVQbvvo5VXrI";
    String WORKSPACE_SETTINGS_UI = "V29ya3NwYWNlU2V0dGluZ3M=";
    String SUBMIT_TO_STAGING_UI = "U3VibWl0VG9TdGFnaW5n";
    String CHANGE_STATUS_UI = "Q2hhbmdlU3RhdHVz";
    String DEPLOY_TO_PRODUCTION_UI = "RGVwbG95VG9Qcm9kdWN0aW9u";
    /**
     * Reuses the DAAS ruleset type constant, so the ruleset UI identifier always equals that type
     * name.
     */
    String RULESET_UI = NdDaasConstants.BKM_TYPE_RULESET;
    String RMAX_UI = "rmaxui";

    /**
     * Page paths, each starting with a slash and naming a single HTML page.
     */
    String NEW_PROJECT_UI_URI = "/newproject.html";
    String DELETE_PROJECT_UI_URI = "/deleteproject.html";
    String PROJECT_SETTINGS_UI_URI = "/projectsettings.html";
    String IMPORT_PROJECTS_UI_URI = "/importprojects.html";
    String SUBMIT_TO_STAGING_UI_URI = "/submittostaging.html";
    String CHANGE_STATUS_UI_URI = "/changestatus.html";
    String DEPLOY_TO_PRODUCTION_UI_URI = "/deploytoproduction.html";
    String MANAGE_TEAM_UI_URI = "/manageteams.html";
    String ADMIN_PAGE_UI_URI = "/adminpage.html";
    String VIEW_PROJECT_LINKS_UI_URI = "/viewprojectlinks.html";
    String WORKSPACE_SETTINGS_UI_URI = "/workspaceSettings.html";

    /**
     * The ruleset page sits under the web components tree rather than at the top level like the
     * other pages.
     */
    String RULESET_UI_URI = "/framework/webcomponents/RulesetX/index.html";
    String ERROR_401_URI = "/error_401.html";
    /**
     * Ends with a slash, so it acts as a path prefix rather than a single page.
     */
    String RMAX_URI = "/rmax/projects/";
}
