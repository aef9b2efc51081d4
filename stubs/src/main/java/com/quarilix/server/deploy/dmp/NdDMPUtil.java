/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.NdDMPUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.dmp;

import com.fico.dmp.context.DMPUserPrincipal;
public class NdDMPUtil {

    /** The platform (DMP) is present only when the system property {@code com.quarilix.dmp.enabled} is true. */
    public static boolean isDMPEnabled() {
        return Boolean.getBoolean("com.quarilix.dmp.enabled");
    }

    public static boolean isDmpEnabled() {
        return isDMPEnabled();
    }

    public static String getConfigProperty(String name) {
        return System.getProperty(name);
    }

    /** The platform context of the signed-in user; none without the platform. */
    public static NdDMPContext getDMPContext() {
        return isDMPEnabled() ? NdDMPContext.getInstance() : null;
    }

    public static DMPUserPrincipal getDMPUserInfo() {
        return null;
    }

    public static DMPUserPrincipal getDmpUser() {
        return null;
    }

    public static boolean isDmpUserSession() {
        return isDMPEnabled() && getDmpUser() != null;
    }

    public static String getDmpDirectoryPath() {
        return System.getProperty("com.quarilix.dmp.dir", System.getProperty("java.io.tmpdir"));
    }

    public static boolean getProjectInfoContext() {
        return isDMPEnabled();
    }

    public static boolean isAdbEnabled() {
        return Boolean.getBoolean("com.quarilix.dmp.adb.enabled");
    }

    public static boolean isLocationVersionMapEnabled() {
        return Boolean.getBoolean("com.quarilix.dmp.locationVersionMap.enabled");
    }

    public static boolean isClassicTreeExcluded() {
        return Boolean.getBoolean("com.quarilix.dmp.classicTree.excluded");
    }

    /** Platform (DMP) mode: the same as isDMPEnabled. */
    public static boolean isDMPMode() {
        return isDMPEnabled();
    }

    public static boolean isDMPPresent() {
        return isDMPEnabled();
    }

    /** Whether a failed data context start stops the caller: system property com.quarilix.dmp.contextFailureFatal. */
    public static boolean isContextFailureFatal() {
        return Boolean.getBoolean("com.quarilix.dmp.contextFailureFatal");
    }

    public static DMPUserPrincipal getDMPUser() {
        return getDmpUser();
    }

    /** Called where the platform's database settings replace the configured ones: true in platform mode. */
    public static boolean bANUKpyN() {
        return isDMPMode();
    }

    /** The platform context whose database settings are used (see getDMPContext). */
    public static NdDMPContext bANUKpyO() {
        return getDMPContext();
    }

    /** The platform component this server runs as: the platform context (none without the platform). */
    public static NdDMPContext getDMPComponent() {
        return getDMPContext();
    }

    public static final String SERVER_CONFIG_FILE = "server-config.json";

    private static final com.fasterxml.jackson.databind.ObjectMapper objectMapper =
        new com.fasterxml.jackson.databind.ObjectMapper();

    /** A platform setting: the system property of that name, else the environment variable. */
    public static String getDmpProperty(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    public static String getEnvProperty(String name) {
        return getDmpProperty(name);
    }

    private static boolean dmpFlag(String name) {
        return Boolean.parseBoolean(getDmpProperty(name));
    }

    public static boolean isRunningInDMP() {
        return isDMPEnabled();
    }

    public static boolean isDMPDeployment() {
        return isDMPEnabled();
    }

    public static boolean isBtmIntegrationEnabled() {
        return dmpFlag("DMP_BTM_INTEGRATION_ENABLED");
    }

    public static boolean isDaasEnabled() {
        return dmpFlag("DMP_DAAS_ENABLED");
    }

    public static boolean isLcmEnabled() {
        return dmpFlag("DMP_LCM_ENABLED");
    }

    public static boolean isRmaxEnabled() {
        return dmpFlag("DMP_RMAX_ENABLED");
    }

    public static boolean isDmpOriginCheckEnabled() {
        return dmpFlag("DMP_ORIGIN_CHECK_ENABLED");
    }

    public static String getDmpEnvironment() {
        return getDmpProperty("DMP_ENVIRONMENT");
    }

    public static boolean isDesignEnvironment() {
        return "design".equals(getDmpEnvironment());
    }

    public static boolean isRuntimeMode() {
        return "runtime".equals(getDmpEnvironment());
    }

    public static boolean isDmpAdminUser() {
        NdDMPContext context = getDMPContext();
        return context != null && context.isUserAdministrator();
    }

    public static NdDMPContext getComponentContext() {
        return getDMPContext();
    }

    /** The platform's data folder: setting DMP_DATA_DIR, else the platform folder (getDmpDirectoryPath). */
    public static String getDataDirPath() {
        String dir = getDmpProperty("DMP_DATA_DIR");
        return dir != null ? dir : getDmpDirectoryPath();
    }

    public static java.io.File getDataDirectory() {
        return new java.io.File(getDataDirPath());
    }

    /** The folder holding the platform's DMP-INF folder: the data folder. */
    public static java.io.File bANUKpyF() {
        return getDataDirectory();
    }

    /** The platform's own folder, which holds its component file (component.json): DMP-INF of its home (DMP_HOME). */
    public static java.io.File getDMPDirectory() {
        return new java.io.File(getDmpHome(), "DMP-INF");
    }

    public static java.io.File getDmpInfDir() {
        return new java.io.File(getDataDirectory(), "DMP-INF");
    }

    public static java.io.File getCacheDirectory() {
        return new java.io.File(getDataDirectory(), "cache");
    }

    public static java.io.File getComponentsFolder() {
        return new java.io.File(getDataDirectory(), "components");
    }

    public static java.io.File getBlazeAppsDirectory() {
        return new java.io.File(getDataDirectory(), "blazeApps");
    }

    public static java.io.File getFunctionsDir() {
        return new java.io.File(getDataDirectory(), "functions");
    }

    public static java.io.File getDeployDirectory() {
        return new java.io.File(String.valueOf(getDmpProperty("DMP_DEPLOY_DIR")));
    }

    /** The component's home folder: the platform home (setting DMP_HOME, see getDMPHome). */
    public static String getComponentHomePath() {
        return getDMPHome();
    }

    public static String getDmpRepoDir() {
        return getDmpProperty("DMP_REPO_DIR");
    }

    public static String getDmpRootDir() {
        return getDmpProperty("DMP_ROOT_DIR");
    }

    public static String getAppServerUrl() {
        return getDmpProperty("APP_SERVER_URL");
    }

    public static String getDefaultOrigin() {
        return getDmpProperty("DMP_DEFAULT_ORIGIN");
    }

    public static String getDMPBaseURL(boolean internal) {
        return getDmpProperty(internal ? "DMP_MANAGER_INTERNAL_URL" : "DMP_MANAGER_URL");
    }

    public static String formatUrl(String pattern, Object... args) {
        return String.format(pattern, args);
    }

    public static String buildDMPUrl(String pattern, Object... args) {
        String base = getDMPBaseURL(true);
        String path = formatUrl(pattern, args);
        return base == null ? path : (base.endsWith("/") ? base + path : base + "/" + path);
    }

    public static org.slf4j.Logger getLogger(Class<?> c) {
        return org.slf4j.LoggerFactory.getLogger(c);
    }

    public static com.fasterxml.jackson.databind.ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    public static com.fasterxml.jackson.databind.ObjectMapper getJsonMapper() {
        return objectMapper;
    }

    public static com.fasterxml.jackson.databind.ObjectMapper getJsonOptions() {
        return objectMapper;
    }
    /** Whether this component is the platform manager itself: setting IS_DMP_MANAGER. */
    public static boolean isDMPManager() {
        return dmpFlag("IS_DMP_MANAGER");
    }

    /** A platform setting by name (see getDmpProperty). */
    public static String getValue(String name) {
        return getDmpProperty(name);
    }

    /** Event logging settings of the platform: an event type is logged when setting DMP_EVENT_LOGGING lists it. */
    public static class EventLoggingSettings {
        public boolean isFunctionEventLoggingEnabled(String eventType, Object loggingContext) {
            String types = getDmpProperty("DMP_EVENT_LOGGING");
            return types != null && java.util.Arrays.asList(types.split(",")).contains(eventType);
        }
    }

    /** The solution this component belongs to. */
    public static class SolutionInfo {
        public String getSolutionUUID() {
            return getDmpProperty("DMP_SOLUTION_UUID");
        }
    }

    public static EventLoggingSettings getEventLoggingSettings() {
        return new EventLoggingSettings();
    }

    public static SolutionInfo getSolutionInfo() {
        return new SolutionInfo();
    }

    public static String getSolutionId() {
        return getDmpProperty("DMP_SOLUTION_UUID");
    }

    public static String getEnvironmentId() {
        return getDmpProperty("DMP_ENVIRONMENT_ID");
    }

    public static String getDMNamespace() {
        return getDmpProperty("DMP_DM_NAMESPACE");
    }

    public static String getDMNamespacePrefix() {
        return getDmpProperty("DMP_DM_NAMESPACE_PREFIX");
    }

    public static boolean isDMNamespaceRegistrationEnabled() {
        return dmpFlag("DMP_DM_NAMESPACE_REGISTRATION_ENABLED");
    }

    public static String getDMPBaseUrl() {
        return getDMPBaseURL(false);
    }

    /** The platform home folder: setting DMP_HOME. */
    public static String getDMPHome() {
        return getDmpProperty("DMP_HOME");
    }

    public static String getDmpHome() {
        return getDMPHome();
    }

    public static String getDMPRootDir() {
        return getDmpRootDir();
    }

    /** The platform's base folder, the one holding DMP-INF: the data folder (setting DMP_DATA_DIR). */
    public static String getDmpBasePath() {
        return getDmpProperty("DMP_DATA_DIR");
    }

    public static String getDefaultTargetOrigin() {
        return getDefaultOrigin();
    }

    public static NdDMPContext getDmpContext() {
        return getDMPContext();
    }

    public static java.io.File getDeploymentsDirectory() {
        return new java.io.File(getDataDirectory(), "deployments");
    }

    public static java.io.File getProjectsDir() {
        return new java.io.File(getDataDirectory(), "projects");
    }

    /** The folder the rule service (BKM) functions are persisted in: the functions folder. */
    public static java.io.File getBKMFunctionsDir() {
        return getFunctionsDir();
    }

    public static boolean getProjectInfoOptions() {
        return getProjectInfoContext();
    }

    public static boolean isDMPRuntime() {
        return isRuntimeMode();
    }

    public static boolean isDebug() {
        return dmpFlag("DMP_DEBUG");
    }

    public static boolean isDmWorkspaceEnabled() {
        return dmpFlag("DMP_DM_WORKSPACE_ENABLED");
    }

    public static boolean isDmpAdmin() {
        return isDmpAdminUser();
    }

    public static boolean isMultiTenant() {
        return dmpFlag("DMP_MULTI_TENANT");
    }

    public static boolean isProjectPermissionCheckEnabled() {
        return dmpFlag("DMP_PROJECT_PERMISSION_CHECK_ENABLED");
    }

    public static boolean isServerlessExecutionSupported() {
        return dmpFlag("DMP_SERVERLESS_EXECUTION_SUPPORTED");
    }

    public static boolean isSystemRepoDirEnabled() {
        return dmpFlag("DMP_SYSTEM_REPO_DIR_ENABLED");
    }

    /** The workspace is pristine while the data folder holds no workspace folder. */
    public static boolean isWorkspacePristine() {
        java.io.File ws = new java.io.File(getDataDirectory(), "workspace");
        String[] names = ws.list();
        return names == null || names.length == 0;
    }

    public static boolean usesRepoDir() {
        return getDmpRepoDir() != null;
    }

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("com.quarilix.dmp.debug");
    }

    public static NdDMPContext getDMPContext(boolean create) {
        return getDMPContext();
    }

    public static boolean isLCMEnabledInDMP() {
        return isRunningInDMP() && isLcmEnabled();
    }

    public static boolean isLCMAvailable() {
        return isLcmEnabled();
    }

    public static String getComponentId() {
        return getDmpProperty("DMP_COMPONENT_ID");
    }

    public static String getComponentDir() {
        return getComponentHomePath();
    }

    public static boolean isSingleProjectMode() {
        return dmpFlag("DMP_SINGLE_PROJECT_MODE");
    }

    public static boolean isBTLSyncEnabled() {
        return dmpFlag("DMP_BTL_SYNC_ENABLED");
    }

    public static boolean showBusinessUserProjects() {
        return dmpFlag("DMP_SHOW_BUSINESS_USER_PROJECTS");
    }

    public static String getReferrerOrigin() {
        return getDefaultOrigin();
    }

    /** Whether project information gets the platform defaults: only on the platform. */
    public static boolean getProjectInfoDefaults() {
        return isDMPEnabled();
    }

    /** The platform context, or none outside the platform (the flag asks for it to be created: nothing to create here). */
    public static NdDMPContext findContext(boolean create) {
        return getDMPContext();
    }

    /** The component's folder: its home folder (see getComponentHomePath). */
    public static java.io.File getComponentDirectory() {
        return new java.io.File(String.valueOf(getComponentHomePath()));
    }

    /** The folder of the security policy sources: DMP-INF/policy/source under the data folder. */
    public static java.io.File getSourceDir() {
        return new java.io.File(getDmpInfDir(), "policy/source");
    }

    /** The folder of the security policy in force: DMP-INF/policy/active under the data folder. */
    public static java.io.File getActiveDir() {
        return new java.io.File(getDmpInfDir(), "policy/active");
    }

    /** Whether the JVM runs with a security manager. */
    @SuppressWarnings("removal")
    public static boolean isSecurityManagerEnabled() {
        return System.getSecurityManager() != null;
    }

    public static boolean isAdvisorDMPDeployment() {
        return isDMPEnabled() && dmpFlag("DMP_ADVISOR_DEPLOYMENT");
    }

    /** The folder of the rules server component: platform setting DMP_ADVISOR_SERVER_DIR. */
    public static java.io.File getAdvisorServerLocation() {
        return new java.io.File(String.valueOf(getDmpProperty("DMP_ADVISOR_SERVER_DIR")));
    }

    /** The value of the system property, or null. */
    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    // ---- platform folders, flags and URLs used by the project and platform endpoints ----

    /** The platform's data folder (see getDataDirectory). */
    public static java.io.File getDataDir() {
        return getDataDirectory();
    }

    /** The repository folder: setting DMP_REPO_DIR, else "repository" in the data folder. */
    public static java.io.File getRepositoryDir() {
        String dir = getDmpRepoDir();
        return dir != null ? new java.io.File(dir) : new java.io.File(getDataDirectory(), "repository");
    }

    public static java.io.File getComponentDataDir() {
        return getDataDirectory();
    }

    public static java.io.File getDeployCacheFolder() {
        return new java.io.File(getDataDirectory(), "deployCache");
    }

    public static java.io.File getStagedProjectsFolder() {
        return new java.io.File(getDataDirectory(), "stagedProjects");
    }

    public static java.io.File getFunctionsGenFolder() {
        return new java.io.File(getDataDirectory(), "functionsGen");
    }

    public static java.io.File getFunctionsDeployCacheFolder() {
        return new java.io.File(getDataDirectory(), "functionsDeployCache");
    }

    public static java.io.File getWarsFolder() {
        return new java.io.File(getDataDirectory(), "wars");
    }

    public static java.io.File getProjectsFolder() {
        return getProjectsDir();
    }

    public static java.io.File getStagingDir() {
        return new java.io.File(getDataDirectory(), "staging");
    }

    public static java.io.File getPendingDir() {
        return new java.io.File(getDataDirectory(), "pending");
    }

    public static java.io.File getDeploymentsDir() {
        return getDeploymentsDirectory();
    }

    public static java.io.File getDeploymentStatusDir() {
        return new java.io.File(getDataDirectory(), "deploymentStatus");
    }

    public static java.io.File getDeployedContentFolder() {
        return new java.io.File(getDataDirectory(), "deployedContent");
    }

    public static java.io.File getDMPWorkFolder() {
        return new java.io.File(getDataDirectory(), "work");
    }

    /** The folder of the projects' compiled .adb files, one folder a project id: the platform's cache. */
    public static java.io.File getAdbDir() {
        return getCacheDirectory();
    }


    /** The platform root folder: setting DMP_ROOT_DIR, else the data folder. */
    public static String getDMPRootPath() {
        String dir = getDmpRootDir();
        return dir != null ? dir : getDataDirectory().getPath();
    }

    public static String getTempFolderPath() {
        return System.getProperty("java.io.tmpdir");
    }

    public static boolean isDecisionModelerMode() {
        return dmpFlag("DMP_DECISION_MODELER_MODE");
    }

    public static boolean isDMPProvisioned() {
        return isDMPEnabled() && dmpFlag("DMP_PROVISIONED");
    }

    public static boolean isDesignTime() {
        return isDesignEnvironment();
    }

    public static boolean isADMRegistrationEnabled() {
        return dmpFlag("DMP_ADM_REGISTRATION_ENABLED");
    }

    public static boolean isADMFeatureAvailable() {
        return dmpFlag("DMP_ADM_FEATURE_AVAILABLE");
    }

    public static boolean isAdmSupported() {
        return dmpFlag("DMP_ADM_SUPPORTED");
    }

    public static boolean isComponentConfigEnabled() {
        return dmpFlag("DMP_COMPONENT_CONFIG_ENABLED");
    }


    public static boolean isVersioningEnabled() {
        return dmpFlag("DMP_VERSIONING_ENABLED");
    }

    public static boolean isSelfApproveEnabled() {
        return dmpFlag("DMP_SELF_APPROVE_ENABLED");
    }


    public static boolean isSecurityEventLoggingEnabled() {
        return dmpFlag("DMP_SECURITY_EVENT_LOGGING_ENABLED");
    }

    public static boolean isInternalRESTEnabled() {
        return dmpFlag("DMP_INTERNAL_REST_ENABLED");
    }

    public static boolean isDecisionStatusFromFiles() {
        return dmpFlag("DMP_DECISION_STATUS_FROM_FILES");
    }

    public static boolean isDataAccessorEnabled() {
        return dmpFlag("DMP_DATA_ACCESSOR_ENABLED");
    }

    /** The one lifecycle action running in this component, and who started it (kept in memory). */
    private static volatile boolean lifecycleInProgress;
    private static volatile String lifecycleInProgressUser;

    public static boolean isLifecycleInProgress() {
        return lifecycleInProgress;
    }

    public static void markLifecycleInProgress() {
        lifecycleInProgress = true;
    }

    public static void clearLifecycleInProgress() throws java.io.IOException {
        lifecycleInProgress = false;
        lifecycleInProgressUser = null;
    }

    public static void setLifecycleInProgressUser(String user) {
        lifecycleInProgressUser = user;
    }

    public static String getLifecycleInProgressUser() {
        return lifecycleInProgressUser;
    }

    /** A platform manager URL: the internal base URL followed by the formatted path. */
    public static String formatDMPUrl(String pattern, Object[] args) {
        return buildDMPUrl(pattern, args);
    }

    public static String buildUrl(String pattern, Object[] args) {
        return buildDMPUrl(pattern, args);
    }

    /** A platform manager REST path, relative (see formatUrl). */
    public static String formatRestPath(String pattern, Object[] args) {
        return formatUrl(pattern, args);
    }

    public static String getDmpRestUrl() {
        return getDMPBaseURL(true);
    }

    public static String getADMUrl() {
        return getDmpProperty("DMP_ADM_URL");
    }

    public static String getComponentName() {
        return getDmpProperty("DMP_COMPONENT_NAME");
    }

    public static NdDMPContext getContext() {
        return getDMPContext();
    }

    public static NdDMPContext getCurrentContext() {
        return getDMPContext();
    }


    private static final NdDMPUtil instance = new NdDMPUtil();

    public static NdDMPUtil getInstance() {
        return instance;
    }

    /** Service URLs and properties of the drive service instances: settings of those names. */
    public String getFicoDriveServiceInstanceURL() {
        return getDmpProperty("DMP_DRIVE_SERVICE_INSTANCE_URL");
    }

    public String getURLForSharedServiceInstanceCredentials() {
        return getDmpProperty("DMP_SHARED_SERVICE_INSTANCE_CREDENTIALS_URL");
    }

    /** The drive properties (bucketName, resourceFolder, url): settings DMP_DRIVE_BUCKET_NAME, DMP_DRIVE_RESOURCE_FOLDER, DMP_DRIVE_URL. */
    public java.util.HashMap<String, Object> getFicoDriveProperties() {
        return driveProperties("DMP_DRIVE_");
    }

    /** The shared drive's properties: settings DMP_SHARED_DRIVE_BUCKET_NAME, ..._RESOURCE_FOLDER, ..._URL. */
    public java.util.HashMap<String, Object> getSharedServiceInstanceResourceProperties() {
        return driveProperties("DMP_SHARED_DRIVE_");
    }

    private static java.util.HashMap<String, Object> driveProperties(String prefix) {
        java.util.HashMap<String, Object> properties = new java.util.HashMap<String, Object>();
        String[][] names = { { "bucketName", "BUCKET_NAME" }, { "resourceFolder", "RESOURCE_FOLDER" }, { "url", "URL" } };
        for (String[] n : names) {
            String value = getDmpProperty(prefix + n[1]);
            if (value != null) {
                properties.put(n[0], value);
            }
        }
        return properties.isEmpty() ? null : properties;
    }
}
