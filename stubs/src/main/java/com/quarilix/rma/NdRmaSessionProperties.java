/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdRmaSessionProperties, which is not available to this build.
 * A plain stand-in: it keeps each setting a caller stores and gives it back (booleans not set read as false,
 * numbers not set as 0), and keeps named session properties (the model size limits are kept there, under the
 * names their callers read: MAX_PMML_MINING_MODEL_SIZE, ...).
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public class NdRmaSessionProperties {

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, Object> sessionProperties = new HashMap<String, Object>();
    private boolean initialized;
    private List configuredRMAProjectList;

    /** A copy holding the same settings, for a cloned session. */
    NdRmaSessionProperties copy() {
        NdRmaSessionProperties copy = new NdRmaSessionProperties();
        copy.properties.putAll(properties);
        copy.sessionProperties.putAll(sessionProperties);
        copy.initialized = initialized;
        copy.configuredRMAProjectList = configuredRMAProjectList == null ? null : new ArrayList(configuredRMAProjectList);
        return copy;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized() {
        initialized = true;
    }

    public Object getSessionProperty(String name) {
        return sessionProperties.get(name);
    }

    public void setSessionProperty(String name, Object value) throws NdRMAException {
        sessionProperties.put(name, value);
    }

    public void removeSessionProperty(String name) {
        sessionProperties.remove(name);
    }

    public List getConfiguredRMAProjectList() {
        return configuredRMAProjectList;
    }

    public void setConfiguredRMAProjectList(List projects) {
        configuredRMAProjectList = projects;
    }

    /** True when the session was opened for the rules execution host. */
    public boolean isRmaxSession() {
        return Boolean.TRUE.equals(properties.get("RmaxSession"));
    }

    public void setAllowMoveUpDown(Boolean value) {
        properties.put("AllowMoveUpDown", value);
    }

    public void setAllowOverrideHttpConfiguration(Boolean value) {
        properties.put("AllowOverrideHttpConfiguration", value);
    }

    public void setAllowTableSorting(Boolean value) {
        properties.put("AllowTableSorting", value);
    }

    public void setAllowValidationWhenOpenInstance(Boolean value) {
        properties.put("AllowValidationWhenOpenInstance", value);
    }

    public boolean isValidationAllowedWhenOpenInstance() {
        return Boolean.TRUE.equals(properties.get("AllowValidationWhenOpenInstance"));
    }

    public void setAppletCharacterSet(String value) {
        properties.put("AppletCharacterSet", value);
    }

    public String getAppletCharacterSet() {
        return (String) properties.get("AppletCharacterSet");
    }

    public void setAppletObjectClassId(String value) {
        properties.put("AppletObjectClassId", value);
    }

    public String getAppletObjectClassId() {
        return (String) properties.get("AppletObjectClassId");
    }

    public void setAppletObjectCodebase(String value) {
        properties.put("AppletObjectCodebase", value);
    }

    public String getAppletObjectCodebase() {
        return (String) properties.get("AppletObjectCodebase");
    }

    public void setAppletObjectType(String value) {
        properties.put("AppletObjectType", value);
    }

    public String getAppletObjectType() {
        return (String) properties.get("AppletObjectType");
    }

    public void setAppletPropertyNames(String value) {
        properties.put("AppletPropertyNames", value);
    }

    public String getAppletPropertyNames() {
        return (String) properties.get("AppletPropertyNames");
    }

    public void setApplicationContextName(String value) {
        properties.put("ApplicationContextName", value);
    }

    public String getApplicationContextName() {
        return (String) properties.get("ApplicationContextName");
    }

    public void setApplicationContextRoot(String value) {
        properties.put("ApplicationContextRoot", value);
    }

    public String getApplicationContextRoot() {
        return (String) properties.get("ApplicationContextRoot");
    }

    public void setApplicationTitle(String value) {
        properties.put("ApplicationTitle", value);
    }

    public void setApplicationType(String value) {
        properties.put("ApplicationType", value);
    }

    public String getApplicationType() {
        return (String) properties.get("ApplicationType");
    }

    public void setAuditLogsEnabled(Boolean value) {
        properties.put("AuditLogsEnabled", value);
    }

    public boolean isAuditLogsEnabled() {
        return Boolean.TRUE.equals(properties.get("AuditLogsEnabled"));
    }

    public void setAuthorizationEnabled(Boolean value) {
        properties.put("AuthorizationEnabled", value);
    }

    public boolean isAuthorizationEnabled() {
        return Boolean.TRUE.equals(properties.get("AuthorizationEnabled"));
    }

    public void setAuthorizationManagerClass(String value) {
        properties.put("AuthorizationManagerClass", value);
    }

    public String getAuthorizationManagerClass() {
        return (String) properties.get("AuthorizationManagerClass");
    }

    public void setBKMHostEnabled(Boolean value) {
        properties.put("BKMHostEnabled", value);
    }

    public boolean isBKMHostEnabled() {
        return Boolean.TRUE.equals(properties.get("BKMHostEnabled"));
    }

    public void setBusinessTermsManagement(Boolean value) {
        properties.put("BusinessTermsManagement", value);
    }

    public void setCompileForPublish(Boolean value) {
        properties.put("CompileForPublish", value);
    }

    public boolean isCompileEnabledForPublish() {
        return Boolean.TRUE.equals(properties.get("CompileForPublish"));
    }

    public void setConfigureProjectCommand(Boolean value) {
        properties.put("ConfigureProjectCommand", value);
    }

    public void setCreateProjectCommand(Boolean value) {
        properties.put("CreateProjectCommand", value);
    }

    public void setCurrentIDEUserAsAdmin(Boolean value) {
        properties.put("CurrentIDEUserAsAdmin", value);
    }

    public boolean isCurrentIDEUserAsAdmin() {
        return Boolean.TRUE.equals(properties.get("CurrentIDEUserAsAdmin"));
    }

    public void setCurrentIDEUserInfo(String value) {
        properties.put("CurrentIDEUserInfo", value);
    }

    public String getCurrentIDEUserInfo() {
        return (String) properties.get("CurrentIDEUserInfo");
    }

    public void setDaaSEnabled(Boolean value) {
        properties.put("DaaSEnabled", value);
    }

    public boolean isDaaSEnabled() {
        return Boolean.TRUE.equals(properties.get("DaaSEnabled"));
    }

    public void setDecTableFilterCaseSensitive(Boolean value) {
        properties.put("DecTableFilterCaseSensitive", value);
    }

    public boolean isDecTableFilterCaseSensitive() {
        return Boolean.TRUE.equals(properties.get("DecTableFilterCaseSensitive"));
    }

    public void setDecisionFlowEnabled(Boolean value) {
        properties.put("DecisionFlowEnabled", value);
    }

    public void setDecisionModelEnabled(Boolean value) {
        properties.put("DecisionModelEnabled", value);
    }

    public void setDecisionTableEnabled(Boolean value) {
        properties.put("DecisionTableEnabled", value);
    }

    public void setDecisionTestEnabled(Boolean value) {
        properties.put("DecisionTestEnabled", value);
    }

    public void setDecisionTreeEnabled(Boolean value) {
        properties.put("DecisionTreeEnabled", value);
    }

    public void setDeleteFileCommand(Boolean value) {
        properties.put("DeleteFileCommand", value);
    }

    public void setDeployRuleServiceEnabled(Boolean value) {
        properties.put("DeployRuleServiceEnabled", value);
    }

    public void setEditEachSubProjectSeparately(Boolean value) {
        properties.put("EditEachSubProjectSeparately", value);
    }

    public boolean isEditEachSubProjectSeparately() {
        return Boolean.TRUE.equals(properties.get("EditEachSubProjectSeparately"));
    }

    public void setEditUploadBKMEnabled(Boolean value) {
        properties.put("EditUploadBKMEnabled", value);
    }

    public void setEnableExternalAuthentication(Boolean value) {
        properties.put("EnableExternalAuthentication", value);
    }

    public boolean isExternalAuthenticationEnabled() {
        return Boolean.TRUE.equals(properties.get("EnableExternalAuthentication"));
    }

    public void setEnableManageLcmStatePage(Boolean value) {
        properties.put("EnableManageLcmStatePage", value);
    }

    public void setExcludedEntryPaths(Vector value) {
        properties.put("ExcludedEntryPaths", value);
    }

    public void setExportWorkspaceCommand(Boolean value) {
        properties.put("ExportWorkspaceCommand", value);
    }

    public boolean hasExportWorkspaceCommand() {
        return Boolean.TRUE.equals(properties.get("ExportWorkspaceCommand"));
    }

    public void setFileStorageLocation(String value) {
        properties.put("FileStorageLocation", value);
    }

    public String getFileStorageLocation() {
        return (String) properties.get("FileStorageLocation");
    }

    public void setFunctionEnabled(Boolean value) {
        properties.put("FunctionEnabled", value);
    }

    public void setHelpCommand(Boolean value) {
        properties.put("HelpCommand", value);
    }

    public void setImportAnalyticModels(Boolean value) {
        properties.put("ImportAnalyticModels", value);
    }

    public void setImportPMMLExecutorModels(Boolean value) {
        properties.put("ImportPMMLExecutorModels", value);
    }

    public void setInMemoryIndexingEnabled(Boolean value) {
        properties.put("InMemoryIndexingEnabled", value);
    }

    public void setIncludeSystemDirectories(Boolean value) {
        properties.put("IncludeSystemDirectories", value);
    }

    public boolean shouldIncludeSystemDirectories() {
        return Boolean.TRUE.equals(properties.get("IncludeSystemDirectories"));
    }

    public void setIncludeToc(Boolean value) {
        properties.put("IncludeToc", value);
    }

    public void setIndexStorageLocation(String value) {
        properties.put("IndexStorageLocation", value);
    }

    public void setLCMEnabled(Boolean value) {
        properties.put("LCMEnabled", value);
    }

    public boolean isLCMEnabled() {
        return Boolean.TRUE.equals(properties.get("LCMEnabled"));
    }

    public void setLoggedInSinceTimestamp(long value) {
        properties.put("LoggedInSinceTimestamp", value);
    }

    public long getLoggedInSinceTimestamp() {
        Long value = (Long) properties.get("LoggedInSinceTimestamp");
        return value == null ? 0L : value.longValue();
    }

    public void setMaxAllowedProjectCreations(Integer value) {
        properties.put("MaxAllowedProjectCreations", value);
    }

    public void setMaxAllowedRecentlyVisitedEntries(Integer value) {
        properties.put("MaxAllowedRecentlyVisitedEntries", value);
    }

    public int getMaxAllowedRecentlyVisitedEntries() {
        Integer value = (Integer) properties.get("MaxAllowedRecentlyVisitedEntries");
        return value == null ? 0 : value.intValue();
    }

    public void setMaxAllowedTaskEntries(Integer value) {
        properties.put("MaxAllowedTaskEntries", value);
    }

    public int getMaxAllowedTaskEntries() {
        Integer value = (Integer) properties.get("MaxAllowedTaskEntries");
        return value == null ? 0 : value.intValue();
    }

    public void setMaxFSMLModelSize(Integer value) {
        sessionProperties.put("MAX_FSML_MODEL_SIZE", value);
    }

    public void setMaxInactiveTimeOutInterval(int value) {
        properties.put("MaxInactiveTimeOutInterval", value);
    }

    public int getMaxInactiveTimeOutInterval() {
        Integer value = (Integer) properties.get("MaxInactiveTimeOutInterval");
        return value == null ? 0 : value.intValue();
    }

    public void setMaxPMMLExecutorModelSize(Integer value) {
        sessionProperties.put("MAX_PMML_EXECUTOR_MODEL_SIZE", value);
    }

    public void setMaxPMMLMiningModelSize(Integer value) {
        sessionProperties.put("MAX_PMML_MINING_MODEL_SIZE", value);
    }

    public void setMaxPMMLScorecardModelSize(Integer value) {
        sessionProperties.put("MAX_PMML_SCORECARD_MODEL_SIZE", value);
    }

    public void setMaxRecursiveLevel(Integer value) {
        properties.put("MaxRecursiveLevel", value);
    }

    public void setMaxSASProgramSize(Integer value) {
        sessionProperties.put("MAX_SAS_PROGRAM_SIZE", value);
    }

    public void setMultiProjectEnvironment(Boolean value) {
        properties.put("MultiProjectEnvironment", value);
    }

    public boolean isMultiProjectEnvironment() {
        return Boolean.TRUE.equals(properties.get("MultiProjectEnvironment"));
    }

    public void setNativeSessionId(String value) {
        properties.put("NativeSessionId", value);
    }

    public String getNativeSessionId() {
        return (String) properties.get("NativeSessionId");
    }

    public void setNewFileCommand(Boolean value) {
        properties.put("NewFileCommand", value);
    }

    public void setNewFilterCommand(Boolean value) {
        properties.put("NewFilterCommand", value);
    }

    public void setOpenInReadOnlyMode(Boolean value) {
        properties.put("OpenInReadOnlyMode", value);
    }

    public void setPrivateWorkspaceUsed(Boolean value) {
        properties.put("PrivateWorkspaceUsed", value);
    }

    public boolean isPrivateWorkspaceUsed() {
        return Boolean.TRUE.equals(properties.get("PrivateWorkspaceUsed"));
    }

    public void setProductionPublicationType(String value) {
        properties.put("ProductionPublicationType", value);
    }

    public String getProductionPublicationType() {
        return (String) properties.get("ProductionPublicationType");
    }

    public void setProductionPublishActiveConfigEnabled(Boolean value) {
        properties.put("ProductionPublishActiveConfigEnabled", value);
    }

    public boolean isProductionPublishActiveConfigEnabled() {
        return Boolean.TRUE.equals(properties.get("ProductionPublishActiveConfigEnabled"));
    }

    public void setProductionPublishFilter(String value) {
        properties.put("ProductionPublishFilter", value);
    }

    public String getProductionPublishFilter() {
        return (String) properties.get("ProductionPublishFilter");
    }

    public void setProductionPublishProjectName(String value) {
        properties.put("ProductionPublishProjectName", value);
    }

    public String getProductionPublishProjectName() {
        return (String) properties.get("ProductionPublishProjectName");
    }

    public void setProductionPublishTargetFolder(String value) {
        properties.put("ProductionPublishTargetFolder", value);
    }

    public String getProductionPublishTargetFolder() {
        return (String) properties.get("ProductionPublishTargetFolder");
    }

    public void setProjectLocationAsString(String value) {
        properties.put("ProjectLocationAsString", value);
    }

    public String getProjectLocationAsString() {
        return (String) properties.get("ProjectLocationAsString");
    }

    public void setReasonCodeListEnabled(Boolean value) {
        properties.put("ReasonCodeListEnabled", value);
    }

    public void setRulesetEnabled(Boolean value) {
        properties.put("RulesetEnabled", value);
    }

    public void setSaveAsCommand(Boolean value) {
        properties.put("SaveAsCommand", value);
    }

    public void setSaveCommand(Boolean value) {
        properties.put("SaveCommand", value);
    }

    public void setScoremodelEnabled(Boolean value) {
        properties.put("ScoremodelEnabled", value);
    }

    public void setSessionSignInPage(Boolean value) {
        properties.put("SessionSignInPage", value);
    }

    public void setShowAllInstanceFiles(Boolean value) {
        properties.put("ShowAllInstanceFiles", value);
    }

    public boolean shouldShowAllInstanceFiles() {
        return Boolean.TRUE.equals(properties.get("ShowAllInstanceFiles"));
    }

    public void setShowDashboardCommand(Boolean value) {
        properties.put("ShowDashboardCommand", value);
    }

    public void setShowResources(Boolean value) {
        properties.put("ShowResources", value);
    }

    public void setShowTemplateFiles(Boolean value) {
        properties.put("ShowTemplateFiles", value);
    }

    public boolean shouldShowTemplateFiles() {
        return Boolean.TRUE.equals(properties.get("ShowTemplateFiles"));
    }

    public void setSignOutCommand(Boolean value) {
        properties.put("SignOutCommand", value);
    }

    public void setStorePassword(Boolean value) {
        properties.put("StorePassword", value);
    }

    public boolean shouldStorePassword() {
        return Boolean.TRUE.equals(properties.get("StorePassword"));
    }

    public void setSubinstanceVersioningOperationsMode(Integer value) {
        properties.put("SubinstanceVersioningOperationsMode", value);
    }

    public void setTocExpansionLevels(String value) {
        properties.put("TocExpansionLevels", value);
    }

    public void setTocWidth(String value) {
        properties.put("TocWidth", value);
    }

    public void setUatPublicationType(String value) {
        properties.put("UatPublicationType", value);
    }

    public String getUatPublicationType() {
        return (String) properties.get("UatPublicationType");
    }

    public void setUatPublishActiveConfigEnabled(Boolean value) {
        properties.put("UatPublishActiveConfigEnabled", value);
    }

    public boolean isUatPublishActiveConfigEnabled() {
        return Boolean.TRUE.equals(properties.get("UatPublishActiveConfigEnabled"));
    }

    public void setUatPublishFilter(String value) {
        properties.put("UatPublishFilter", value);
    }

    public String getUatPublishFilter() {
        return (String) properties.get("UatPublishFilter");
    }

    public void setUatPublishProjectName(String value) {
        properties.put("UatPublishProjectName", value);
    }

    public String getUatPublishProjectName() {
        return (String) properties.get("UatPublishProjectName");
    }

    public void setUatPublishTargetFolder(String value) {
        properties.put("UatPublishTargetFolder", value);
    }

    public String getUatPublishTargetFolder() {
        return (String) properties.get("UatPublishTargetFolder");
    }

    public void setUnitTestingAllowed(Boolean value) {
        properties.put("UnitTestingAllowed", value);
    }

    public void setUpdateWorkspaceCommand(Boolean value) {
        properties.put("UpdateWorkspaceCommand", value);
    }

    public boolean hasUpdateWorkspaceCommand() {
        return Boolean.TRUE.equals(properties.get("UpdateWorkspaceCommand"));
    }

    public void setUrlOverwriteRequired(Boolean value) {
        properties.put("UrlOverwriteRequired", value);
    }

    public boolean isUrlOverwriteRequired() {
        return Boolean.TRUE.equals(properties.get("UrlOverwriteRequired"));
    }

    public void setUserLocale(Locale value) {
        properties.put("UserLocale", value);
    }

    public Locale getUserLocale() {
        return (Locale) properties.get("UserLocale");
    }

    public void setUserNameConnectionArgPropertyName(String value) {
        properties.put("UserNameConnectionArgPropertyName", value);
    }

    public String getUserNameConnectionArgPropertyName() {
        return (String) properties.get("UserNameConnectionArgPropertyName");
    }

    public void setUserTimeZone(TimeZone value) {
        properties.put("UserTimeZone", value);
    }

    public TimeZone getUserTimeZone() {
        return (TimeZone) properties.get("UserTimeZone");
    }

    public void setVersioningCommands(Boolean value) {
        properties.put("VersioningCommands", value);
    }

    public boolean hasVersioningCommands() {
        return Boolean.TRUE.equals(properties.get("VersioningCommands"));
    }
}
