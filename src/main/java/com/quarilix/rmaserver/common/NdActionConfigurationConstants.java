/*
 * Shared constant names for action configuration: where the XML files live, the element and
 * attribute names that NdActionConfiguration builds its XPath queries from, well-known init
 * parameter names and defaults, and the RMA application name.
 */
package com.quarilix.rmaserver.common;

import com.quarilix.objects.dotnet.NdDotNETLib;

/**
 * <P>Description:  Contains all Action specific constants. </P>
 */
public interface NdActionConfigurationConstants {

    public static final String CONTEXT_PARAM_ACTIONS_CONFIG_FILE = "com.quarilix.rma.actionConfigFile";

    public static final String ACTIONS_CONFIG_NAME = "ActionConfiguration.xml";

    public static final String PROJECT_CONFIG_NAME = "ProjectConfiguration.xml";

    /**
     * Decided once, when the interface is initialized, by
     * NdDotNETLib.isDotNETSupportEnabledForceInitialization: true gives /bin/rma-config/ and false
     * gives /WEB-INF/rma-config/, and every path built from it follows that choice.
     */
    public static final String RESOURCES_LOCATION = NdDotNETLib.isDotNETSupportEnabledForceInitialization() ? "/bin/rma-config/" : "/WEB-INF/rma-config/";

    /**
     * For example /WEB-INF/rma-config/ActionConfiguration.xml on the false branch; application
     * documents put their name before ActionConfiguration.xml instead.
     */
    public static final String ACTIONS_CONFIG_FILE = RESOURCES_LOCATION + ACTIONS_CONFIG_NAME;

    public static final String PROJECT_CONFIG_FILE = RESOURCES_LOCATION + PROJECT_CONFIG_NAME;

    public static final String ACTION_ID_ATTRIB = "id";

    public static final String ACTION_TYPE_ATTRIB = "type";

    public static final String ACTION_CONFIG_ELEM = "action-configuration";

    public static final String ACTION_ELEM = "action";

    public static final String HANDLER_ELEM = "handler";

    public static final String INIT_PARAM_ELEM = "init-param";

    public static final String INIT_PARAM_NAME_ELEM = "param-name";

    public static final String INIT_PARAM_VALUES_ELEM = "param-values";

    public static final String INIT_PARAM_VALUE_ELEM = "param-value";

    /**
     * Evaluates to /action-configuration/action, the root-anchored prefix that action lookups
     * extend with an id predicate and a child element.
     */
    public static final String XPATH_ACTION_ELEM = "/" + ACTION_CONFIG_ELEM + "/" + ACTION_ELEM;

    /**
     * buildInitParams compares the type attribute only against this value, so single and any other
     * value are handled alike.
     */
    public static final String ACTION_TYPE_ATTRIB_REPEATING = "repeating";

    public static final String ACTION_TYPE_ATTRIB_SINGLE = "single";

    public static final String INIT_PARAM_SUPPORTED_LOCALES = "supportedLocales";

    public static final String INIT_PARAM_IS_AGENT_IE = "isIEBrowser";

    public static final String INIT_PARAM_USER_AGENT = "User-Agent";

    public static final String INIT_PARAM_IS_SESSOIN_COOKIELESS = "isSessionCookieLess";

    public static final String INIT_PARAM_SESSOIN_ID = "sessionId";

    public static final String INIT_PARAM_CONTEXT_NAME = "contextName";

    public static final String INIT_PARAM_CONTEXT_ROOT = "applicationRoot";

    public static final String INIT_PARAM_CONNECTION_ROOT = "connectionRoot";

    public static final String INIT_PARAM_WORKSPACE_ROOT = "defaultWorkspacesRoot";

    public static final String INIT_PARAM_REPO_CONNECTION = "repository_connection";

    public static final String INIT_PARAM_REPO_FOLDER = "_@cm_com_quarilix_repository_repositoryfolder";

    public static final String INIT_PARAM_REPO_NAME = "_@cm_com_quarilix_repository_repositoryname";

    public static final String INIT_PARAM_PROJECT_PATH = "projectLocation";

    public static final String INIT_PARAM_USE_CURRENT_WS = "isConnectToCurrentWorkspaceForCurrentUser";

    public static final String INIT_PARAM_IS_PWS = "isPrivateWorkspaceSupported";

    public static final String INIT_PARAM_CUSTOM_WS_LOC = "com.quarilix.repository.file.workspacesdirectory";

    public static final String INIT_PARAM_WORKSPACE_BASE_NAME = "com.quarilix.repository.workspaceBaseName";

    public static final String INIT_PARAM_XML_PREF_LOCATION = "xmlPreferencesLocation";

    public static final String INIT_PARAM_RMA_CONFIG_LOCATION = "rmaConfigLocation";

    public static final String INIT_PARAM_BUILD_NUMBER = "buildNumber";

    // editor related
    public static final String INIT_PARAM_EDITOR_COMMAND_CLASS = "CommandClass";

    public static final String INIT_PARAM_EDITOR_UTILITY_CLASS = "EditorUtilityClass";

    public static final String INIT_VALUE_CONNECTION_ROOT_DEF = "/connections";

    public static final String INIT_VALUE_WORKSPACE_ROOT_DEF = "/workspaces";

    public static final String INIT_DEFAULT_USER = "default_user";

    /**
     * Default application name: it selects the unprefixed configuration file and is the fallback
     * document for handlers and init parameters.
     */
    public static final String APPLICATION_TYPE_RMA = "RMA";
}
