/*
 * Handles three actions for an RMA session: init_repository logs in, update_all_projects updates
 * the versioned projects, and get_all_projects lists projects. Login builds a repository
 * connection from init parameters, a connections file and the request's override configuration,
 * authenticates, connects, opens a fresh view, may update a private workspace, then works out
 * which projects the user may see and opens a default one. Project lists are parsed from XML
 * configuration, cached in servlet context attributes, narrowed by override settings, existence
 * and authorization checks, and kept in session properties for later calls. Login ends with an
 * audit record and a response that carries login info and, when a repository is connected, the
 * system template version.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMACredentialsProvider;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthenticationRequiredException;
import com.quarilix.rma.NdRmaEntryExcludedPathsFilter;
import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectInfo;
import com.quarilix.rma.NdRmaProjectInfoFactory;
import com.quarilix.rma.NdRmaProjectVersioningOperations;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaRepositoryConnection;
import com.quarilix.rma.NdRmaRepositoryVersioningOperations;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdReleaseAction;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.admin.page.NdRmaAdminUserPageHandler;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadProjectsInProgressException;
import com.quarilix.rmaserver.handlers.daas.config.NdUploadRulesInProgressException;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.rmaserver.search.NdSearchUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthenticationManager;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthorizationManager;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.security.admin.auth.NdRmaAuthenticationManagerFactory;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;
import com.quarilix.rmaserver.util.NdRmaDbScriptGenerator;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdJavaUtil;
import com.quarilix.util.NdLicenseException;
import com.quarilix.util.NdLicenseSupport;
import com.quarilix.util.NdNameValuePair;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.CryptoUtil;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionManager;
import com.quarilix.util.logging.NdBlazeLicenseLogger;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.web.NdHttpServletContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Action handler that keeps no per-user state in its own fields. User data lives in session
 * properties, and the parsed project configuration is cached in servlet context attributes.
 */
public class NdInitRepositoryHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants
{
    /**
     * Session property key under which getCredentialsProvider keeps one credentials provider per
     * session, so repeated logins in the same session reuse it.
     */
    private final String sessionCredentialsProviderKey = "SESSION_CREDENTIALS_PROVIDER";
    /**
     * Init-parameter suffix. With the "_@cm_" prefix it names the repository folder connection
     * argument, which initRepository copies into the session properties and buildProjectListXml
     * reads back for LCM publish lookups.
     */
    private static final String repositoryFolderKey = "com_quarilix_repository_repositoryfolder";
    /**
     * License feature ids passed to NdLicenseSupport.registerFeature by initLicenseLogging;
     * execute registers them only while a DMP context is set.
     */
    private static final int licenseFeatureId3 = 3;
    private static final int licenseFeatureId5 = 5;
    private static final int licenseFeatureId12 = 12;
    private static final int licenseFeatureId16 = 16;
    
    private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());
    
    /**
     * Checks that the session exists before doing anything; if it does not, the action's default
     * response is returned and no repository work is done. When a DMP context is present, license
     * features are registered before dispatch. The action id then chooses init, update-all or
     * list, and the resulting document has a trailing password value node stripped before it is
     * returned.
     */
    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException
    {
        NdRmaSession rmaSession = getRmaSession(request);
        NdAction action = request.getAction();
        Document responseDoc = null;
        if (!isSessionCreated(request, rmaSession))
        {
            return action.getDocumentForResponse();
        }
        
        if (NdDMPUtil.getDMPContext() != null)
        {
            initLicenseLogging();
        }        		
        
        if (NdDMPUtil.isDebugEnabled())
        {
            System.out.println("NdInitRepositoryHandler called for action: " + action.getId() + " " + rmaSession.hasRepository());
        }
        if (action.getId().equals("init_repository"))
        {
            responseDoc = initRepository(rmaSession, request);
        }
        else if (action.getId().equals("update_all_projects"))
        {
            responseDoc = updateAllProjects(rmaSession, request);
        }
        else if (action.getId().equals("get_all_projects"))
        {
            responseDoc = getAllProjects(rmaSession, request);
        }
        if (NdDMPUtil.isDebugEnabled())
        {
            NdRmaProject currentProject = rmaSession.getProject();
            System.out.println("NdInitRepositoryHandler current project: "
                    + (currentProject != null ? currentProject.getLocation().toString() : null));
        }
        // remove password if exists in response
        Node response = responseDoc.getFirstChild();
        // Walks a fixed shape: the document's first child, that node's first child, and that
        // node's last child. The value node is removed only when the last node's first child has
        // the text elm_password. For example, with children [name "elm_password", value "secret"]
        // the value node is removed and the name stays; any other shape leaves the document
        // unchanged.
        if (null != response)
        {
            Node response_info = response.getFirstChild();
            if (null != response_info)
            {
                Node elm_password = response_info.getLastChild();
                if (null != elm_password)
                {
                    Node elm_passwordAttr = elm_password.getFirstChild();
                    Node password_setValue = elm_password.getLastChild();
                    if (null != password_setValue
                            && null != elm_passwordAttr
                            && elm_passwordAttr.getTextContent().equals("elm_password"))
                    {
                        password_setValue.getParentNode().removeChild(password_setValue);
                    }
                }
            }
        }
        return responseDoc;
    }
    
    /**
     * Stops early if a rules or projects upload is in progress. It builds and connects a
     * repository only when the session has none; on every call it closes all views, opens one new
     * view, refreshes the allowed project list and may update the workspace. The status becomes
     * success only when no response exceptions were recorded. The caught exceptions become
     * response exceptions, and all but the license and upload ones also disconnect the repository
     * so the next call starts from a fresh connection.
     */
    private Document initRepository(NdRmaSession rmaSession, NdActionRequest request) throws NdRmaServerException
    {
        String username = null;
        // Stays failure unless the success status is set below. writeAuditLog is reached only when
        // nothing was thrown, so the exception branches write no audit record.
        String logStatus = NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE;
        NdAction action = request.getAction();
        try
        {
            NdHttpServletContext servlet = request.getServletContext();
            // check that no "upload rule set" action is in progress
            NdUploadRulesInProgressException.checkUploadInProgress(servlet);
            // Both upload checks throw their own exception types, which are caught below and
            // reported with code ERR_0X07; the repository is not disconnected on those paths.
            NdUploadProjectsInProgressException.checkUploadInProgress(servlet);
            
            NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
            NdRmaRepository rmaRepository = rmaSession.getRepository();
            // The connection setup below runs once per session. A session that already holds a
            // repository reuses it and goes straight to view and project handling.
            if (!rmaSession.hasRepository())
            {
                NdRmaRepositoryConnection rmaRepositoryConnection = new NdRmaRepositoryConnection();
                if (rmaSession.getGlobalClassLoadingContext() != null)
                {
                    rmaRepositoryConnection.setGlobalClassLoadingContext(rmaSession.getGlobalClassLoadingContext());
                }
                // Runs first. In DMP mode it can switch session authorization off, and it stores
                // the userObject session property that getAllProjects later reads to detect the
                // no-access permission set.
                configureAuthorization(rmaRepositoryConnection, rmaSession, request);
                // Throws when the applicationRoot init parameter is missing, which aborts the
                // login before any connection file is read.
                configureConnectToCurrentWorkspace(rmaRepositoryConnection);
                disableUpdateWorkspaceOnConnect(rmaRepositoryConnection, rmaSession, request);
                
                // configure rma user
                username = getRmaUserName(request);
                // A null name passes. Names containing path-like characters or starting with a dot
                // raise an NdRMAException, which the catch below turns into a response error and a
                // disconnect.
                validateRmaUser(username);
                String password = getRmaPassword(request);
                // Loads the connection definition and applies the request's user and plain-text
                // password to it. Encryption, if configured, happens after this.
                loadRepositoryConnection(rmaRepositoryConnection, request, username, password);
                
                // When an encryption manager class is configured, the password is encrypted and
                // the encrypted form replaces the local value, so configureRmaUser receives the
                // encrypted password rather than the typed one.
                Hashtable initParameterHashtable = getInitParameters();
                if (initParameterHashtable.get("com.quarilix.repository.encryption.manager.class") != null)
                {
                    password = configureEncryptionManager(rmaRepositoryConnection, initParameterHashtable, password);
                }
                configureRmaUser(rmaRepositoryConnection, rmaSession, request, initParameterHashtable, username, password);
                
                // Reads the repository connection that loadRepositoryConnection installed, both to
                // check its type and to write _@cm_ connection args into it, so it depends on that
                // call having run.
                configureWorkspace(rmaRepositoryConnection, rmaSession, request);
                
                // Requires no earlier credentials step. It looks up or creates the session's
                // credentials provider and fills it from the request only when the provider
                // reports that credentials are required.
                configureCredentialsProvider(rmaRepositoryConnection, rmaSession, request);
                try
                {
                    // When the connection carries a repository folder arg, for example one written
                    // by configureWorkspace, it is mirrored into the session properties under the
                    // same key.
                    if(rmaRepositoryConnection.getRepositoryConnection().getConnectionArgs().get("_@cm_" + repositoryFolderKey) != null)
                    {
                    	rmaSession.getSessionProperties().setSessionProperty("_@cm_" + repositoryFolderKey, rmaRepositoryConnection.getRepositoryConnection().getConnectionArgs().get("_@cm_" + repositoryFolderKey));
                    }
                    //Passing the Value of variable isConnectToCurrentWorkspaceForCurrentUser to rmaSession
                    rmaSession.getSessionProperties().setSessionProperty("isConnectToCurrentWorkspaceForCurrentUser", new Boolean(rmaRepositoryConnection.isConnectToCurrentWorkspaceForCurrentUser()));
                    // The default user is the repository user name chosen in configureRmaUser from
                    // the init parameters. It is stored only when one of the three keys produced a
                    // value.
                    if (rmaRepositoryConnection.getDefaultRmaUser() != null)
                    {
                        rmaSession.getSessionProperties().setSessionProperty("default_user", rmaRepositoryConnection.getDefaultRmaUser());
                    } 
                    // Any NdRmaAuthenticationRequiredException raised in this block is answered
                    // with a credentials request instead of an error, and the session keeps no
                    // repository.
                    rmaRepository = rmaRepositoryConnection.connectToRepository(request.getServletContext());
                    // Reaches the internal workspace through the repository's connection context.
                    // A failure to get its lightweight project manager replaces the action's
                    // response exceptions with that one error but does not stop the login; it does
                    // later prevent the success status.
                    NdInternalWorkspace workspace = (NdInternalWorkspace) ((NdRmaRepository2) rmaRepository).getConnectionContext().getWorkspace();
                    try
                    {
                        workspace.getLightweightProjectManager();
                    }
                    catch (NdRepositoryException e)
                    {
                        action.setResponseExceptions(new Exception[] { e });
                    }
                    // With case-preserving user names enabled, a typed name that differs only in
                    // case from the connection's RMA user name is replaced in the session by the
                    // connection's spelling. For example, typed "admin" against stored "Admin"
                    // stores "Admin".
                    if (NdRmaServiceSupport.isValueSignificant(username) && NdSystemProperties.useRMACasePersistiveUserNames() && username.equalsIgnoreCase(rmaRepositoryConnection.getRmaUserName()))
                    {
                        rmaSession.getSessionProperties().setUserNameConnectionArgPropertyName(rmaRepositoryConnection.getRmaUserName());
                    }
                    
                }
                catch (NdRmaAuthenticationRequiredException e)
                {
                    // Builds the credentials prompt from the provider's flags and returns status
                    // mode_info_required at once. This path skips the view, project, audit and
                    // system template version steps.
                    Element credentialsDoc = buildCredentialsXml(rmaRepositoryConnection);
                    action.setResponseData(credentialsDoc);
                    action.setResponseStatus("mode_info_required");
                    return action.getDocumentForResponse();
                }
                
                // The projectLocation init parameter becomes the repository's project location
                // before the repository is stored in the session.
                String location = (String) getInitParameter("projectLocation");
                ((NdRmaRepository2) rmaRepository).setProjectLocation(NdLocationFactory.createLocation(location));
                
                // From here on the session counts as connected, so later calls to initRepository
                // skip the connection block above.
                rmaSession.setRepository(rmaRepository);

                // creates backend resource manager specific to this user
                NdRmaResourceManagerFactory resourceManagerFactory = new NdRmaResourceManagerFactory(rmaSession);
                // Creates a resource manager bound to this session and stores it as the
                // RMA_RESOURCE_MANAGER session property.
                resourceManagerFactory.init();
                rmaSession.getSessionProperties().setSessionProperty("RMA_RESOURCE_MANAGER", resourceManagerFactory);
                
                // Replaces the session binding listener request attribute with one that holds the
                // new repository and session.
                bindSessionListener(request);
                
                // Records the login time in milliseconds since the epoch in the session
                // properties.
                sessionProperties.setLoggedInSinceTimestamp(System.currentTimeMillis());
                logger.info("RMA user logged in: " + username);
                logger.info("Blaze repositoryinfo:   Repository location:" + rmaRepository.getRepositoryLocation() + ", Repository Name:" + rmaRepository.getRepositoryConnection().getRepositoryName() + ", Repository Type:"+NdRmaSessionSupport.getRepositoryTypeName(rmaRepository));
            }
            
            // The new view created below becomes the action's view id. It maps whatever project
            // the session holds at this moment, which is before updateConfiguredProjectList may
            // open or swap the project.
            NdRmaView[] views = rmaSession.getAllViews();
            NdRmaView existingView = null;
            for (int k = 0; k < views.length; k++)
            {
                existingView = views[k];
                // always close views - never reuse
                if (existingView != null)
                    logger.info("Closing view " + existingView.getViewId());
                if (existingView != null)
                    rmaSession.closeView(existingView.getViewId());
            }
            
            /*
             * Create a view ID for the front end to use.
             */
            action.setViewId(createAndOpenView(rmaSession));

            // determine if updateing the projects in the workspace needs to
            // occur
            
            boolean shouldUpdate = false;
            // Without a private workspace no update happens. With one, an override refresh flag
            // decides both whether to update and whether a failed update clears that flag; with no
            // flag, the workspace is updated unless the session already has an update workspace
            // command. For example, override true means update, and any response exception
            // afterwards resets the flag to null; override false means no update.
            boolean updateFailedOnLogin = false;
            if (rmaSession.getSessionProperties().isPrivateWorkspaceUsed())
            {
                // update local workspace when establishing connection, unless
                // an override configuration says otherwise or an explicit
                // update command was issued
                Boolean override = null;
                NdRmaHttpConfiguration config = request.getOverrideConfiguration();
                if (config != null)
                {
                    override = config.getRefreshWorkspace();
                }
                if (override != null)
                {
                    shouldUpdate = Boolean.TRUE.equals(override);
                    updateFailedOnLogin = shouldUpdate;
                }
                else
                {
                    if (!sessionProperties.hasUpdateWorkspaceCommand())
                    {
                        shouldUpdate = true;
                    }
                }
            }
            
            // shouldUpdate is passed as skipProjectOpen. When an update is coming, the default
            // project is not opened yet; updateVersionedProjects reloads the list with opening
            // enabled after the update, so the project opens from the updated workspace.
            updateConfiguredProjectList(rmaSession, request, shouldUpdate); 
            
            logConfiguredProjects(rmaSession);
            
            // Collects only version-name conflicts from the update. These are reported in the
            // loginInfo errors element instead of as response exceptions, so they do not block the
            // success status.
            Vector exceptions = new Vector(10);
            if (shouldUpdate)
            {
                // update projects with options that require update to refresh
                // workspace latest
                updateVersionedProjects(rmaSession, request, exceptions);
                // hasResponseExceptions counts every exception recorded during this login, not
                // only those from the update, so an earlier lightweight project manager failure
                // also clears the refresh flag.
                if (updateFailedOnLogin && request.getAction().hasResponseExceptions())
                {
                    request.getOverrideConfiguration().setRefreshWorkspace(null);
                }
            }
            
            // The loginInfo element carries the session preferences and any collected version-name
            // conflicts; it becomes the response data even when the status is not success.
            Element responseInfo = buildLoginInfoXml(request, exceptions);
            
            action.setResponseData(responseInfo);
            if (!action.hasResponseExceptions())
            {
                action.setResponseStatus("success");
                logStatus = NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS;
            }
            
            // Written for both success and failure status. writeAuditLog itself returns without
            // writing when the user name is null or blank.
            writeAuditLog(request, username, logStatus);
            //Run search indexing
            if (!rmaSession.getSessionProperties().isBKMHostEnabled())
            {
               // Indexing is started only when the BKM host mode is off, after the audit record
               // has been written.
               runSearchIndexing(rmaSession);
            }
        }
        catch (NdLicenseException e)
        {        	
            // A license problem becomes a localized warning. The repository stays connected, but
            // the status is not set to success.
            action.addResponseException(new LicenseWarningException(NdStrings.getString("AdvisorLicenseWarning")));
        }
        
        catch (NdUploadRulesInProgressException rulesException)
        {
            // Upload in progress is reported with code ERR_0X07 and leaves any existing repository
            // connection in place.
            action.addResponseException(rulesException, "ERR_0X07");
        }
        catch (NdUploadProjectsInProgressException projectsException)
        {
            action.addResponseException(projectsException, "ERR_0X07");
        }
        catch (NdRMAException e)
        {
            NdRMAException exception = e;
            Throwable throwable = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
            // The root cause's message is searched for the text svn: E155010. When it is found,
            // the original exception is logged and replaced by the localized ProjectCheckIn
            // message followed by <BR/> and the root message.
            if ((throwable != null) && (throwable.getMessage() != null) && (throwable.getMessage().indexOf("svn: E155010") > -1))
            {
                action.log(e.getMessage(), e);
                exception = new NdRMAException(NdStrings.getString("ProjectCheckIn") + "<BR/>" + throwable.getMessage());
            }
            action.addResponseException(exception);
            // Disconnecting clears the session repository, so a retry of init_repository rebuilds
            // the whole connection.
            disconnectRepository(rmaSession);
        }
        catch (NdRepositoryException e)
        {
            action.addResponseException(e);
            disconnectRepository(rmaSession);
        }
        catch (NdEncryptionCipherException e)
        {
            action.addResponseException(e);
            disconnectRepository(rmaSession);
        }
        catch (NdXPathException e)
        {
            action.addResponseException(e);
            disconnectRepository(rmaSession);
        }
        catch (IOException e)
        {
            action.addResponseException(e);
            disconnectRepository(rmaSession);
        }
        catch (NdWrappedRuntimeException e)
        {
            // Reports the innermost cause instead of the wrapper exception.
            action.addResponseException(NdWrappedExceptionSupport.getOriginalSourceThrowable(e));
            disconnectRepository(rmaSession);
        }
        catch (NdProjectConfigurationException e)
        {
            action.addResponseException(e);
            disconnectRepository(rmaSession);
        }
        // Reached on every path except the authentication-required return. After a disconnect the
        // session repository was set to null, so the lookup below passes null.
        Document returnVal = action.getDocumentForResponse();
        // Add SystemTemplateVersion
        try
        {
            // A failure to read the version escapes as NdRmaServerException, so the caller gets an
            // exception instead of the built response.
            return addSystemTemplateVersion(returnVal, rmaSession.getRepository());
        }
        catch (NdXPathException e1)
        {
            throw new NdRmaServerException(e1);
        }
    }
    
    /**
     * Accepts null. Otherwise it rejects any name that contains one of / : * ? " \ < > | anywhere,
     * or that starts with a dot. For example "a:b" and ".cfg" are rejected, while "a.b" passes.
     */
    protected void validateRmaUser(String username) throws NdRMAException
    {
        if (username == null)
            return;
        
        // else throw RMA Exception if user name has invalid chars
        String invalidChars = "/:*?\"\\\\<>|";
        boolean isInvalid = username.matches(".*[" + invalidChars + "]+.*");
        isInvalid |= username.startsWith(".");
        if (isInvalid)
        {
            throw new NdRMAException(NdStrings.formatWithOne("ProvideValidName", username));
        }
    }
    
    /**
     * Starts indexing for the workspace path that NdSearchUtils derives from the session. The
     * outcome of the indexing task is not checked here.
     */
    private void runSearchIndexing(NdRmaSession rmaSession)
    {
        String wspaceId = NdSearchUtils.getWorkSpacePath(rmaSession);
        new NdRmaSearchHelper(rmaSession).executeIndexingTask(wspaceId, 1);
        
    }//end runSearchIndexing
    
    /**
     * Passes a null conflict vector, so version-name conflicts become ordinary response
     * exceptions. It then returns the same project list response as get_all_projects.
     */
    private Document updateAllProjects(NdRmaSession rmaSession, NdActionRequest request) throws NdRmaServerException
    {
        updateVersionedProjects(rmaSession, request, null);
        return getAllProjects(rmaSession, request);
    }
    
    /**
     * Lists the configured projects stored by the last updateConfiguredProjectList. With
     * authorization on, a user whose only authorization uses the Default_NoAccess permission set
     * gets an empty list. Configuration, XPath and RMA failures are added as response exceptions,
     * and the action document is returned either way.
     */
    private Document getAllProjects(NdRmaSession rmaSession, NdActionRequest request) throws NdRmaServerException
    {
        NdAction action = request.getAction();
        try
        {
            List projList = rmaSession.getSessionProperties().getConfiguredRMAProjectList();
            if (rmaSession.getSessionProperties().isAuthorizationEnabled())
            {
                NdIRmaUser userObject = (NdIRmaUser) rmaSession.getSessionProperties().getSessionProperty("userObject");
                if (userObject != null)
                {
                    // Only an exact count of one authorization is checked. A user with that
                    // permission set plus any other authorization still sees the full list.
                    Set authorizations = userObject.getNativeBeanUserObject().getSecrtyAuthorizations();
                    if (authorizations != null && authorizations.size() == 1)
                    {
                        NdSecrtyAuthorization secrtyAuthorization = (NdSecrtyAuthorization) authorizations.iterator()
                                .next();
                        if (secrtyAuthorization != null && secrtyAuthorization.getSecrtyPermissionSet() != null &&
                        		"Default_NoAccess".equals(secrtyAuthorization.getSecrtyPermissionSet().getPermissionSetName()))
                        {
                            projList = new ArrayList();
                        }
                    }                   
                }
            }
            
            Element projectListXml = buildProjectListXml(projList, rmaSession);
            
            action.setResponseData(projectListXml);
            if (!action.hasResponseExceptions())
            {
                action.setResponseStatus("success");
            }
        }
        catch (NdXPathException e)
        {
            action.addResponseException(e);
        }
        catch (NdProjectConfigurationException e)
        {
            action.addResponseException(e);
        }
        catch (NdRMAException e)
        {
            // there might be a case when user is not allowed any access
            action.addResponseException(e);
        }
        return action.getDocumentForResponse();
    }
    
    /**
     * Returns a mutable list of allowed projects and, unless skipProjectOpen is set, opens a
     * default project. The default is the override's project path; otherwise it is the single
     * project, when exactly one is allowed and opening is not disabled. An authorization failure
     * while opening empties the list instead of failing. When the BKM host mode is off, business
     * user projects are appended afterwards, and authorization failures there are ignored.
     */
    private List loadAllowedProjects(NdRmaSession rmaSession, NdActionRequest request, boolean skipProjectOpen)
            throws NdRmaServerException, NdRMAException
    {
        // The repository needs the session's global class loading context before projects are
        // opened; the step is skipped when none is set.
        if (rmaSession.getGlobalClassLoadingContext() != null)
        {
            ((NdRmaRepository2) rmaSession.getRepository()).setGlobalClassLoadingContext(rmaSession
                    .getGlobalClassLoadingContext());
        }
        
        List projects = getAllowedProjects(request);
        String defaultProjectLocation = null;
        
        if (!skipProjectOpen)
        {
            // With an override, the project path wins. Without a path, a lone allowed project is
            // opened unless the override disables opening; with several projects nothing is
            // opened.
            if (request.getOverrideConfiguration() != null)
            {
                NdRmaHttpConfiguration configuration = request.getOverrideConfiguration();
                defaultProjectLocation = configuration.getProjectPath();
                if (defaultProjectLocation == null && !configuration.isOpenProjectDisabled())
                {
                    if (projects.size() == 1)
                    {
                        defaultProjectLocation = ((NdProjectInfo) projects.get(0)).getLocation();
                    }
                }
            }
            else
            {
                // Without an override, one project is opened. With several, the first one's
                // location is recorded as the last opened location but nothing is opened, so the
                // current project stays as it was.
                if (projects.size() == 1)
                {
                    defaultProjectLocation = ((NdProjectInfo) projects.get(0)).getLocation();
                }
                else if (projects.size() > 1)
                {
                    String firstProjectLocation = ((NdProjectInfo) projects.get(0)).getLocation();
                    // If there are multiple projects then set the first project
                    // as last opened project
                    rmaSession.getSessionProperties().setProjectLocationAsString(firstProjectLocation);
                }
            }
        }
        
        if (defaultProjectLocation != null)
        {
            try
            {
                // openProject may replace the allowed list with sub-project entries when
                // sub-projects are edited separately.
                openProject(rmaSession, projects, defaultProjectLocation);
            }
            catch (NdRMAException e)
            {
                // An authorization failure clears the list rather than failing the login; business
                // user projects can still be added below.
                if (e.getSourceThrowable() instanceof NdPromAuthorizationException)
                {
                    projects.clear();
                }
                else
                {
                    throw e;
                }
            }
            catch (NdRomRuntimeException e)
            {
                if (e.getException() instanceof NdPromAuthorizationException)
                {
                    projects.clear();
                }
                else
                {
                    throw e;
                }
            }
        }
        if (!rmaSession.getSessionProperties().isBKMHostEnabled())
        {
            try
            {
                // Adds business user projects to the list even when the list was cleared above.
                addBusinessUserProjects(rmaSession, projects);
            }
            catch (NdRMAException e)
            {
                if (e.getSourceThrowable() instanceof NdPromAuthorizationException)
                {
                    // ignore security exceptions here
                }
                else
                {
                    throw e;
                }
            }
        }
        
        return projects;
    }
    
    /**
     * Appends an entry of type RMA for each business user project location the repository reports
     * that is not already in the list, matched by exact location string. Existing entries keep
     * their configured name and exclusion list; the new ones get a localized display name and no
     * exclusion list.
     */
    private void addBusinessUserProjects(NdRmaSession rmaSession, List projects) throws NdRMAException
    {
        NdRmaRepository rmaRepository = rmaSession.getRepository();
        NdLocation[] bupLocations = rmaRepository.getBusinessUserProjectLocations();
        NdProjectInfo pInfo = null;
        for (int i = 0; i < bupLocations.length; i++)
        {
            String location = bupLocations[i].toString();
            String type = "RMA"; // fix if other types of projects are
            // available
            boolean containsLocation = containsProjectLocation(location, projects);
            if (!containsLocation)
            {
                String displayName = NdRmaSessionSupport.getLocalizedProjectName(rmaSession, location);
                pInfo = new NdProjectInfo(displayName, location, type, null);
                projects.add(pInfo);
            }
        }
    }
    
    /**
     * Linear search comparing location strings exactly. For example "/A" does not match "/A/" or
     * "/a".
     */
    private boolean containsProjectLocation(String projLocation, List projects)
    {
        if (projects.isEmpty())
        {
            return false;
        }
        
        NdProjectInfo info = null;
        for (Iterator iter = projects.iterator(); iter.hasNext();)
        {
            info = (NdProjectInfo) iter.next();
            if (info.getLocation().equals(projLocation))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only when the session edits each sub-project separately and the project is a multi-project
     * with at least one sub-project, the whole list is replaced by one entry per sub-project, with
     * display name and location from the sub-project and project type copied from the entry at
     * index. For example, a list [M with subs S1 and S2, B] becomes [S1, S2], and B is dropped.
     */
    private void expandSubProjects(NdRmaSession rmaSession, NdRmaProject currentProject, List projects, int index)
            throws NdRMAException
    {
        // expand set multiproject entry into entries of subprojects
        if (rmaSession.getSessionProperties().isEditEachSubProjectSeparately())
        {
            if (currentProject.isMultiProject())
            {
                if (currentProject.getSubProjects().length > 0)
                {
                    NdProjectInfo pInfo = (NdProjectInfo) projects.get(index);
                    projects.clear();
                    NdRmaSubProject[] subProjects = currentProject.getSubProjects();
                    for (int i = 0; i < subProjects.length; i++)
                    {
                        NdProjectInfo tmpPInfo = new NdProjectInfo();
                        tmpPInfo.setDisplayName(subProjects[i].getDisplayName());
                        tmpPInfo.setLocation(subProjects[i].getLocation().toString());
                        tmpPInfo.setProjectType(pInfo.getProjectType());
                        projects.add(tmpPInfo);
                    }
                }
            }
        }
    }
    
    /**
     * Creates a view, registers it with the session, and maps the session's current project,
     * possibly null, at the view's root. It returns the id the front end uses for later calls.
     */
    private String createAndOpenView(NdRmaSession rmaSession)
    {
        NdRmaView view = NdRmaViewFactory.createView(rmaSession);
        rmaSession.openView(view);
        view.setViewEntry(rmaSession.getProject()); // maps project into tree
        // at root
        return view.getViewId();
    }
    
    /**
     * The repository user comes from the workspace user init parameter, then the username one,
     * then the _@cm_ username one, and is stored as the default RMA user. A non-blank request user
     * becomes the RMA user and the session's user name. Otherwise, only for DaaS with an override
     * configuration, the repository user becomes both the RMA user and the connection user. A
     * non-blank password, possibly already encrypted, becomes the RMA password.
     */
    private void configureRmaUser(NdRmaRepositoryConnection rmaRepositoryConnection, NdRmaSession session,
            NdActionRequest request, Hashtable initParameterHashtable, String username, String password)
    {
        // configure rma user
        String repositoryUserName = (String) initParameterHashtable.get("com_quarilix_repository_workspaceuser");
        if (repositoryUserName == null)
            repositoryUserName = (String) initParameterHashtable.get("com_quarilix_repository_username");
        if (repositoryUserName == null)
            repositoryUserName = (String) initParameterHashtable.get("_@cm_com_quarilix_repository_username");
        
        rmaRepositoryConnection.setDefaultRmaUser(repositoryUserName);
        if (username != null && username.trim().length() > 0)
        {
            rmaRepositoryConnection.setRmaUserName(username);
            // store the real user name here.
            session.getSessionProperties().setUserNameConnectionArgPropertyName(username);
        }
        // check if project / user / pwd as override configuration
        // and if pwd is not provided then only in the case of DaaS, set
        // rma user as repository user name
        else if ((request.getOverrideConfiguration() != null) && session.getSessionProperties().isDaaSEnabled()
                && repositoryUserName != null && repositoryUserName.trim().length() > 0)
        {
            rmaRepositoryConnection.setRmaUserName(repositoryUserName);
            rmaRepositoryConnection.getRepositoryConnection().setUser(repositoryUserName);
        }
        if (password != null && password.trim().length() > 0)
        {
            rmaRepositoryConnection.setRmaPassword(password);
        }
    }
    
    /**
     * Gets the session's single credentials provider. When it reports that credentials are
     * required, it fills in any non-blank user and password from the request, preferring override
     * values, and always attaches the provider to the connection, even if nothing was filled.
     */
    private void configureCredentialsProvider(NdRmaRepositoryConnection rmaRepositoryConnection,
            NdRmaSession rmaSession, NdActionRequest request) throws NdRMAException, NdRmaServerException
    {
        
        boolean fileRepository = (rmaRepositoryConnection.getRepositoryConnection() instanceof NdFileRepositoryConnection);
        boolean isPrivateWorkspace = rmaRepositoryConnection.isPrivateWorkspaceSupported();
        NdRMACredentialsProvider credentialsProvider = getCredentialsProvider(rmaSession, isPrivateWorkspace,
                fileRepository);
        if (credentialsProvider != null && credentialsProvider.isCredentialsRequired())
        {
            String user = getCredentialUserName(request);
            String pass = getCredentialPassword(request);
            if (user != null && user.trim().length() > 0)
            {
                credentialsProvider.setUser(user);
            }
            
            if (pass != null && pass.trim().length() > 0)
            {
                credentialsProvider.setPassword(pass);
            }
        }
        
        rmaRepositoryConnection.setRmaCredentialsProvider(credentialsProvider);
    }
    
    /**
     * A missing isConnectToCurrentWorkspaceForCurrentUser parameter parses as false with
     * Boolean.valueOf. A missing applicationRoot parameter throws instead of continuing.
     */
    private void configureConnectToCurrentWorkspace(NdRmaRepositoryConnection rmaRepositoryConnection)
            throws NdRMAException
    {
        rmaRepositoryConnection
                .setConnectToCurrentWorkspaceForCurrentUser(Boolean.valueOf((String) getInitParameter("isConnectToCurrentWorkspaceForCurrentUser")));
        String appRoot = (String) getInitParameter("applicationRoot");
        if (appRoot == null)
        {
            throw new NdRMAException(NdStrings.getString("NeedsAbsPathForCVSRootWhenInWar"));
        }
        rmaRepositoryConnection.setAppContextRootDir(appRoot);
    }
    
    /**
     * Builds the encryption manager from the configured manager class and a cipher made from the
     * cipher name, parameter factory and provider parameters. The manager is set on the
     * connection's credentials when present and on the RMA connection. A non-blank password is
     * encrypted, written to the repository connection and returned; a blank or null password is
     * returned unchanged.
     */
    private String configureEncryptionManager(NdRmaRepositoryConnection rmaRepositoryConnection,
            Hashtable initParameterHashtable, String password) throws NdEncryptionCipherException, NdRepositoryException
    {
        String encryptionManagerClassName = (String) initParameterHashtable.get("com.quarilix.repository.encryption.manager.class");
        String cipherName = (String) initParameterHashtable.get("com.quarilix.repository.encryption.cipher");
        String cipherParameterFactory = (String) initParameterHashtable.get("com.quarilix.repository.encryption.cipher.parameter.factory");
        String cipherProvider = (String) initParameterHashtable.get("com.quarilix.repository.encryption.cipher.provider");
        NdEncryptionManager encryptionManager = new NdRepositoryEncryptionManagerFactory(encryptionManagerClassName)
                .newRepositoryEncryptionManager(CryptoUtil.createCipher(cipherName, cipherParameterFactory, cipherProvider));
        NdBaseUserPasswordCredentials credentials = (NdBaseUserPasswordCredentials) rmaRepositoryConnection.getRepositoryConnection().getCredentials();
        if (credentials != null)
        {
            credentials.setEncryptionManager(encryptionManager);
        }
        rmaRepositoryConnection.setConfiguredEncryptionManager(encryptionManager);
        if (password != null && password.trim().length() > 0)
        {
            password = CryptoUtil.encryptPassword(encryptionManager, password);
            rmaRepositoryConnection.getRepositoryConnection().setPassword(password);
        }
        return password;
    }
    
    /**
     * The user name must be non-blank. The password is checked only when checkPassword is true;
     * for example, a blank password with checkPassword false passes.
     */
    private void validateCredentials(String userName, String password, boolean checkPassword) throws NdRMAException
    {
        String emptyVal = "";
        if (userName == null || emptyVal.equals(userName.trim()))
        {
            throw new NdRMAException(NdStrings.getString("EmptyUserName"));
        }
        if (checkPassword && (password == null || emptyVal.equals(password.trim())))
        {
            throw new NdRMAException(NdStrings.getString("EmptyPassword"));
        }
    }
    
    /**
     * Decides how the user is authenticated and which authorization manager the connection uses,
     * and stores the resulting user object in the session as userObject.
     */
    private void configureAuthorization(NdRmaRepositoryConnection rmaRepositoryConnection, NdRmaSession rmaSession,
            NdActionRequest request) throws NdRmaServerException, NdRMAException
    {
        // get user name password
        String username = getRmaUserName(request);
        String password = getRmaPassword(request);
        // enabling security handshake with repository
        boolean isAuthorizationEnabled = rmaSession.getSessionProperties().isAuthorizationEnabled();
        // disable rma authorization in case of DMP
        NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
        // In DMP mode, authorization is switched off for the session when any of these holds: the
        // DMP context has no user, the request user is null or blank, or the database is not
        // available. Because && binds tighter than ||, the context check applies only when the
        // context is non-null.
        if (NdDMPUtil.isDMPEnabled() && isAuthorizationEnabled
                && (dmpContext != null && dmpContext.getUserName() == null || (username == null) || ("".equals(username.trim())) || !(NdRmaDbScriptGenerator.isDbAvailable())))
        {
            isAuthorizationEnabled = false;
            rmaSession.getSessionProperties().setAuthorizationEnabled(false);
        }
        boolean externalAuthenticationEnabled = rmaSession.getSessionProperties().isExternalAuthenticationEnabled();
        if (isAuthorizationEnabled || externalAuthenticationEnabled)
        { // enable repository
            // authorization
            // examine username PW against authenication plugin
            NdIRmaAuthenticationManager authManager = NdRmaAuthenticationManagerFactory.getAuthenticationManager();
            Collection dmUserRoles = new ArrayList();
            NdIRmaUser rmaUserObject = null;
            // In the DMP case the user is looked up from a generated DMP user without
            // authentication, and the role collection stays empty.
            if(NdDMPUtil.isDMPEnabled() && isAuthorizationEnabled)
            {
            	rmaUserObject = authManager.getRmaUser(NdRmaAdminUserPageHandler.createDMPUser(username), dmUserRoles);
            }
            else
            {
            	try
            	{
            		// Any failure while creating the admin user for the IDE user is logged and
            		// ignored, so login continues.
            		if(isAuthorizationEnabled && rmaSession.getSessionProperties().isCurrentIDEUserAsAdmin())
            		{
            			addRmaAdminUser(request, rmaSession);
            		}
            	}
            	catch (Exception e)
            	{
            		logger.info(e.getMessage());
            	}
            	boolean isPasswordRequired = rmaSession.getSessionProperties().shouldStorePassword();
            	// Authentication happens only when passwords are stored or external authentication
            	// is on. In that case a blank password is rejected only if passwords are stored,
            	// and a null role result becomes an empty list.
            	if (isPasswordRequired || externalAuthenticationEnabled)
            	{
            		validateCredentials(username, password, isPasswordRequired);
            		dmUserRoles = authManager.authenticate(username, password);
            		if (dmUserRoles == null)
            			dmUserRoles = new ArrayList();
            	}
            	// External authentication without authorization builds a fresh user object from
            	// the credentials; every other case looks the user up with the roles collected so
            	// far.
            	if (externalAuthenticationEnabled && !isAuthorizationEnabled)
            	{
            		rmaUserObject = authManager.createRmaUserObject(username, password, dmUserRoles);
            	}
            	else
            	{
            		rmaUserObject = authManager.getRmaUser(username, dmUserRoles);
            	}
            }
            rmaSession.getSessionProperties().setSessionProperty("userObject", rmaUserObject);
            // Only with authorization still enabled does the connection get the session's
            // authorization manager class and have authorization turned on.
            if (isAuthorizationEnabled)
            {
                rmaRepositoryConnection.setAuthorizationManagerClassName(rmaSession.getSessionProperties().getAuthorizationManagerClass());
                rmaRepositoryConnection.setAuthorizationEnabled(true);
            }
            
        }
        // In DMP mode the manager class is set again, overriding any class set above. The BKM host
        // mode uses the BKM manager except for REST API calls, which then keep any earlier class.
        // Otherwise the default manager is used with authorization, and the DM manager without it.
        if (NdDMPUtil.isDMPEnabled())
        {
            boolean isRestApi = Boolean.parseBoolean((String) request.getParameter("isRestApi"));
            
            if (rmaSession.getSessionProperties().isBKMHostEnabled())
            {
                // If it is not from Rest API, then we need to pass BKM Auth
                // Manager.
                if (!isRestApi)
                {
                    rmaRepositoryConnection.setAuthorizationManagerClassName("com.quarilix.rmaserver.security.admin.auth.NdBKMAuthorizationManager");
                }
            }
            else if (isAuthorizationEnabled)
            {
                rmaRepositoryConnection.setAuthorizationManagerClassName("com.quarilix.rmaserver.security.admin.auth.NdDefaultAuthorizationManager");
            }
            else
            {
                rmaRepositoryConnection.setAuthorizationManagerClassName("com.quarilix.rmaserver.security.admin.auth.NdDMAuthorizationManager");
            }
            // REST API calls leave connection authorization as set above; all other DMP calls turn
            // it on.
            if (!isRestApi)
            {
                rmaRepositoryConnection.setAuthorizationEnabled(true);
            }
        }
    }
    
    /**
     * Resolves root plus file name, for example "/cfg" and "/conn.xml" give "/cfg/conn.xml". It
     * reads that path from disk when the file exists, otherwise as a request resource. It parses
     * it with the default connection loader, applies any non-blank user and password, installs the
     * result on the RMA connection and returns it. The stream is closed in finally, and a close
     * failure is rethrown as NdWrappedRuntimeException.
     */
    private NdRepositoryConnection loadRepositoryConnection(NdRmaRepositoryConnection rmaRepositoryConnection,
            NdActionRequest request, String username, String password) throws NdRMAException, FileNotFoundException,
            NdRepositoryException
    {
        // configure connection info
        String rootDir = getConnectionsRoot(request);
        if (rootDir == null)
        {
            throw new NdRMAException(NdStrings.getString("NeedsAbsPathForConnRootWhenInWar"));
        }
        rmaRepositoryConnection.setConnectionRootDir(rootDir);
        String fileName = getConnectionsFile(request);
        NdRepositoryConnection repositoryConnection;
        InputStream is = null;
        try
        {
            String fullPathName = rootDir + fileName;
            File fileRep = new File(fullPathName);
            if (fileRep.exists())
            {
                is = new FileInputStream(rootDir + fileName);
            }
            else
            {
                is = request.getResourceAsStream(fullPathName);
            }
            repositoryConnection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(is);
            if (username != null && username.trim().length() > 0)
            {
                
                repositoryConnection.setUser(username);
            }
            if (password != null && password.trim().length() > 0)
            {
                repositoryConnection.setPassword(password);
            }
            rmaRepositoryConnection.setRepositoryConnection(repositoryConnection);
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    throw new NdWrappedRuntimeException(e);
                }
            }
        }
        return repositoryConnection;
    }
    
    /**
     * Stores the isPrivateWorkspaceSupported init parameter, which defaults to false when missing,
     * on both the connection and the session. For a private workspace, a file repository needs a
     * workspaces root and a remote one needs a non-blank base name, otherwise an exception is
     * thrown. Then every init parameter whose key starts with _@cm_ is copied into the connection
     * args.
     */
    private void configureWorkspace(NdRmaRepositoryConnection rmaRepositoryConnection, NdRmaSession rmaSession,
            NdActionRequest request) throws NdRMAException
    {
        
        NdRepositoryConnection repositoryConnection = rmaRepositoryConnection.getRepositoryConnection();
        boolean fileRepository = (rmaRepositoryConnection.getRepositoryConnection() instanceof NdFileRepositoryConnection);
        boolean isPrivateWorkspace = Boolean.valueOf((String) getInitParameter("isPrivateWorkspaceSupported")).booleanValue();
        // configure private workspace
        rmaRepositoryConnection.setPrivateWorkspaceSupported(isPrivateWorkspace);
        rmaSession.getSessionProperties().setPrivateWorkspaceUsed(isPrivateWorkspace);
        // workspace configuration info
        if (isPrivateWorkspace)
        {
            // if this is a file based repository, specify workspace root
            if (fileRepository)
            {
                String workspacesRootDir = getWorkspaceRoot(request);
                if(workspacesRootDir == null)
                {
                	throw new NdRMAException(NdStrings.getString("NeedsAbsPathForWSRoottWhenInWar"));
                }
                rmaRepositoryConnection.setWorkspaceDir(workspacesRootDir);
            }
            // else if a remote repository, specify workspace base name
            else
            {
                String baseName = getWorkspaceBaseName(request);
                if (baseName == null || baseName.trim().length() < 1)
                {
                    throw new NdRMAException(NdStrings.getString("NeedsWorkspaceBaseNameCannotBeEmpty"));
                }
                rmaRepositoryConnection.setWorkspaceBaseName(baseName);
            }
            // copy every init parameter starting with "_@cm_" into the
            // connection args; repository folder and name come from the
            // request when it provides them
            Enumeration propKeys = this.getInitParameters().keys();
            
            while (propKeys.hasMoreElements())
            {
            	String key = (String) propKeys.nextElement();
            	if (key.startsWith("_@cm_"))
            	{
            		String param = null;
            		// The repository folder and repository name args take the request's value,
            		// which falls back to the init parameter. Any other _@cm_ key, or one whose
            		// resolved value is null, is copied straight from the init parameters.
            		if (key.equals("_@cm_" + repositoryFolderKey))
            		{
            			param = getRepositoryFolder(request);
            		}
            		else if (key.equals("_@cm_com_quarilix_repository_repositoryname"))
            		{
            			param = getRepositoryName(request);
            		}
            		if (param != null)
            		{
            			repositoryConnection.getConnectionArgs().put(key, param);
            		}
            		else
            		{
            			repositoryConnection.getConnectionArgs().put(key, this.getInitParameters().get(key));
            		}
            	}
            }	
        }
    }
    
    /**
     * The connection never updates the workspace by itself on connect; updates happen only through
     * updateVersionedProjects after login decides they are needed.
     */
    private void disableUpdateWorkspaceOnConnect(NdRmaRepositoryConnection rmaRepositoryConnection,
            NdRmaSession rmaSession, NdActionRequest request) throws NdRmaServerException, NdRMAException
    {
        // disable workspace update on connect since RMA handles updates
        // manually after connecting
        rmaRepositoryConnection.setUpdateWorkspaceOnConnect(false);
    }
    
    /**
     * Finds the entry whose location equals the requested one and throws ProjectNotAvailableToOpen
     * when there is none. If a different project is open, it is disposed, ignoring errors, and
     * cleared from the session. When no project is open, the requested one is opened, its location
     * and multi-project flag are recorded, and its entry exclusion filter is set. Sub-project
     * expansion then runs whether or not a new project was opened.
     */
    private void openProject(NdRmaSession rmaSession, List projects, String defaultProjectLocation)
            throws NdRMAException
    {
        NdRmaRepository rmaRepository = rmaSession.getRepository();
        NdRmaSessionProperties sessionProperties = rmaSession.getSessionProperties();
        NdRmaProject currentProject = rmaSession.getProject();
        
        NdProjectInfo currentProjectInfo = null;
        int index = -1;
        for (int i = 0; i < projects.size(); i++)
        {
            if (defaultProjectLocation.equals(((NdProjectInfo) projects.get(i)).getLocation()))
            {
                currentProjectInfo = ((NdProjectInfo) projects.get(i));
                index = i;
                break;
            }
        }
        
        if (index < 0)
        {
            throw new NdRMAException(NdStrings.formatWithOne("ProjectNotAvailableToOpen",
                    defaultProjectLocation));
        }
        
        String loc = currentProjectInfo.getLocation();
        NdLocation projLocation = NdLocationFactory.createLocation(loc);
        // Comparing location strings means that reopening the same project keeps the open instance
        // and skips the exclusion filter setup.
        if (currentProject != null && !currentProject.getLocation().toString().equals(loc))
        {
            try
            {
                currentProject.dispose();
            }
            catch (NdRMAException e1)
            {
                // Ignore
            }
            currentProject = null;
            sessionProperties.setProjectLocationAsString("");
            rmaSession.setProject(null);
        }
        
        if (currentProject == null)
        {
            currentProject = rmaRepository.openProject(projLocation);
            logger.info("Opened project: "+currentProject.getDisplayName()+" ("+projLocation+")");
            sessionProperties.setProjectLocationAsString(loc);
            sessionProperties.setMultiProjectEnvironment(currentProject.isMultiProject());
            // RMA Authorization check start
            NdRmaInternalProject internalRmaProject = (NdRmaInternalProject) currentProject;
            
            NdPromAuthorizationManager authManager = internalRmaProject.getInternalPromProject()
                    .getRomConnectionContext().getPromAuthorizationManager();
            NdIRmaAuthorizationManager rmaAuthorizationManager = null;
            try
            {
                // Authorization checks are paused only when the project's manager is an RMA
                // authorization manager, so that computing excluded paths is not blocked for this
                // user. finally turns them back on only if they are still off, so a failure cannot
                // leave them disabled.
                if (authManager instanceof NdIRmaAuthorizationManager)
                {
                    rmaAuthorizationManager = ((NdIRmaAuthorizationManager) authManager);
                    rmaAuthorizationManager.disableAuthorizationChecks();
                }
                try
                {
                    // update project exclusion list
                    Vector exclFilter = currentProjectInfo.getExclusionList();
                    
                    // Merges the configured exclusion list with the project's own excluded paths;
                    // the DaaS flag and the trailing true are passed through to that calculation.
                    Vector projectExclPath = getUpdatedExcludedPaths(currentProject, exclFilter, rmaSession.getSessionProperties()
                            .isDaaSEnabled(), true);
                    
                    NdRmaEntryExcludedPathsFilter exclPathsFilter = new NdRmaEntryExcludedPathsFilter(
                            projectExclPath, sessionProperties.isDaaSEnabled(),
                            sessionProperties.isBKMHostEnabled());
                   
                    currentProject.getEntryFilterManager().setEntryExclusionFilter(exclPathsFilter);
                }
                catch (NdRmaServerException e)
                {
                    throw new NdRMAException(e);
                }
            }
            finally
            {
                if (rmaAuthorizationManager != null && (!rmaAuthorizationManager.isAuthorizationChecksEnabled()))
                {
                    rmaAuthorizationManager.enableAuthorizationChecks();
                }
            }
            
            // RMA authorization check end
            rmaSession.setProject(currentProject);
        }
        
        expandSubProjects(rmaSession, currentProject, projects, index);
        
    }
    
    /**
     * Only for a version-controlled repository, and in this order: the current project's
     * auto-update setting, project templates, the other configured projects, the business user
     * projects root, then a reload of the project list with opening enabled. Each step records its
     * own failures instead of stopping the rest. A repository that is not versioned gets a
     * NotVersioned response exception.
     */
    private void updateVersionedProjects(NdRmaSession rmaSession, NdActionRequest request, Vector exceptions)
            throws NdRmaServerException
    {
        NdAction action = request.getAction();
        if (rmaSession.getRepository().isVersionControlled())
        {
            List projList = rmaSession.getSessionProperties().getConfiguredRMAProjectList();
            updateVersioningOperations(rmaSession, request, exceptions);
            updateProjectTemplates(rmaSession, request);
            updateProjects(rmaSession, projList, request, exceptions);
            updateBusinessUserProjectsRoot(rmaSession, request, exceptions);
            try
            {
                updateConfiguredProjectList(rmaSession, request, false);
            }
            catch (NdRMAException e)
            {
                action.addResponseException(e);
            }
            if (!action.hasResponseExceptions())
            {
                action.setResponseStatus("success");
            }
        }
        else
        {
            action.addResponseException(new NdRMAException(NdStrings.getString("NotVersioned")));
        }
    }
    
    /**
     * Logs the configured locations joined by "  ,", and drops only the final comma. For example
     * ["/A", "/B"] logs "/A  ,/B  ", and an empty or null list logs nothing after the prefix.
     */
    private void logConfiguredProjects(NdRmaSession rmaSession)
    {
        List list = rmaSession.getSessionProperties().getConfiguredRMAProjectList();
        StringBuffer logMessage = new StringBuffer(100);
        for (int i = 0; list != null && i < list.size(); i++)
        {
            logMessage.append(((NdProjectInfo) list.get(i)).getLocation());
            logMessage.append("  ,");
        }
        if (logMessage.length() > 0)
        {
            logMessage.setLength(logMessage.length() - 1);
        }
        logger.info("Project Configured: " + logMessage);
    }
    
    /**
     * Loads the allowed projects and filters a copy, dropping business user projects that no
     * longer exist and, with authorization on, projects the user may not access. The copy is
     * stored as the session's configured list. finally makes sure the session never holds a null
     * list, even when loading throws.
     */
    private void updateConfiguredProjectList(NdRmaSession rmaSession, NdActionRequest request, boolean skipProjectOpen)
            throws NdRmaServerException, NdRMAException
    {
        try
        {
            NdAction action = request.getAction();
            List projList = loadAllowedProjects(rmaSession, request, skipProjectOpen);
            // Clone the List to allow other implementations (configured project Xml file )
            List projListClone = new ArrayList(projList); // DaaS
            removeNonExistingProjects(rmaSession.getRepository(), projListClone);
            if (rmaSession.getSessionProperties().isAuthorizationEnabled())
            {
                filterAuthorizedProjects(projListClone, rmaSession); // DM entitlements
            }
            rmaSession.getSessionProperties().setConfiguredRMAProjectList(projListClone);
        }
        finally
        {
            // never leave the configured project list unset
            if(rmaSession.getSessionProperties().getConfiguredRMAProjectList() == null)
            {
                rmaSession.getSessionProperties().setConfiguredRMAProjectList(new ArrayList());
            }
        }
    }
    
    /**
     * Updates the workspace entry at the given location through the repository's connection
     * context, passing true through to NdRmaServiceSupport.updateEntry.
     */
    private void updateEntryAtLocation(NdRmaSession rmaSession, NdLocation entryLocation) throws NdRomException,
            NdRepositoryException
    {
        NdRmaServiceSupport.updateEntry(entryLocation, ((NdRmaRepository2) rmaSession.getRepository())
                .getConnectionContext(), true);
    }
    
    /**
     * Returns without change when there is no current project or the project was created locally
     * by this user. In the BKM host mode, a business user project first has its parent folder
     * updated and is refreshed. Auto update is then enabled exactly when the BKM host mode is off.
     * Authorization failures are ignored. Version-name conflicts go to the conflict vector when
     * one was given, and every other error becomes a response exception.
     */
    private void updateVersioningOperations(NdRmaSession rmaSession, NdActionRequest request, Vector exceptions)
            throws NdRmaServerException
    {
        NdRmaProject currentProject = rmaSession.getProject();
        try
        {
            if (currentProject == null)
            {
                return;
            }
            
            if (NdRmaSessionSupport.isLocallyCreatedByThisUser(currentProject))
            {
                return;
            }
            
            if ((rmaSession.getSessionProperties().isBKMHostEnabled()) && (isBusinessUserProject(currentProject.getLocation())))
            {
                updateEntryAtLocation(rmaSession, currentProject.getLocation().removeLastExternalComponent());
                currentProject.refresh();
            }
            boolean updateWhenInvalid = !rmaSession.getSessionProperties().isBKMHostEnabled();
            NdRmaProjectVersioningOperations projectVersioningOps = (NdRmaProjectVersioningOperations) currentProject
                    .getVersioningOperations();
            projectVersioningOps.setAutoUpdateEnabled(updateWhenInvalid);
        }
        catch (NdRMAException e)
        {
            if (!(e.getSourceThrowable() instanceof NdPromAuthorizationException))
            {
                if (exceptions != null && isVersionNameConflict(e))
                {
                    exceptions.addElement(e);
                    request.getServletContext().log(null, e);
                }
                else
                {
                    request.getAction().addResponseException(e);
                }
            }
            // else ignore this as current project cannot be updated by the user anyhow
        }
        catch (NdRomRuntimeException e)
        {
            if (!(e.getException() instanceof NdPromAuthorizationException))
            {
                if (exceptions != null && isVersionNameConflict(e))
                {
                    exceptions.addElement(e);
                    request.getServletContext().log(null, e);
                }
                else
                {
                    request.getAction().addResponseException(e);
                }
            }
            // else ignore this as current project cannot be updated by the user anyhow
        }
        catch (Throwable e)
        {
            request.getAction().addResponseException(e);
        }
    }
    
    /**
     * The current project is skipped, since its updates come from auto update in
     * updateVersioningOperations. Business user projects are skipped entirely unless the BKM host
     * mode is on; then their parent folder is updated first. Each remaining project that exists is
     * updated through repository versioning, and errors are sorted per project like in
     * updateVersioningOperations.
     */
    private void updateProjects(NdRmaSession rmaSession, List projList, NdActionRequest request, Vector exceptions)
            throws NdRmaServerException
    {
        NdRmaProject currentProject = rmaSession.getProject();
        String projLocation = rmaSession.getSessionProperties().getProjectLocationAsString();
        
        for (int i = 0; projList != null && i < projList.size(); i++)
        {
            NdProjectInfo pInfo = (NdProjectInfo) projList.get(i);
            try
            {
                String location = pInfo.getLocation();
                NdLocation loc = NdLocationFactory.createLocation(location);
                // A project counts as current by comparing its location with the session's
                // recorded project location string, and only while a project is open.
                boolean isCurrentProject = currentProject != null && location.equals(projLocation);
                
                if (isBusinessUserProject(loc))
                {
                    if (!rmaSession.getSessionProperties().isBKMHostEnabled())
                    {
                        continue;
                    }
                    if (!isCurrentProject && rmaSession.getRepository().isExistingProjectLocation(loc))
                    {
                        updateEntryAtLocation(rmaSession, loc.removeLastExternalComponent());
                    }
                }
                if (!isCurrentProject && rmaSession.getRepository().isExistingProjectLocation(loc))
                {
                    NdRmaRepositoryVersioningOperations versioningOperations = rmaSession.getRepository()
                            .getVersioningOperations();
                    boolean updateWhenInvalid = !rmaSession.getSessionProperties().isBKMHostEnabled();
                    versioningOperations.update(new NdLocation[] { loc }, updateWhenInvalid);
                }
            }
            catch (NdRMAException e)
            {
                if (!(e.getSourceThrowable() instanceof NdPromAuthorizationException))
                {
                    if (exceptions != null && isVersionNameConflict(e))
                    {
                        exceptions.addElement(e);
                        request.getServletContext().log(null, e);
                    }
                    else
                    {
                        request.getAction().addResponseException(e);
                    }
                }
                // else ignore this as current project cannot be updated by the user anyhow
            }
            catch (NdRomRuntimeException e)
            {
                if (!(e.getException() instanceof NdPromAuthorizationException))
                {
                    if (exceptions != null && isVersionNameConflict(e))
                    {
                        exceptions.addElement(e);
                        request.getServletContext().log(null, e);
                    }
                    else
                    {
                        request.getAction().addResponseException(e);
                    }
                }
                // else ignore this as current project cannot be updated by the user anyhow
            }
            catch (Throwable e)
            {
                request.getAction().addResponseException(e);
            }
        }
    }
    
    /**
     * In the BKM host mode, the Business User Projects root is updated only when no project is
     * open and the configured list is empty. Otherwise it is updated whenever it is versioned,
     * followed by the Common DM Project Folder when that entry exists in the workspace. Conflicts
     * go to the vector when one is given; other failures become response exceptions.
     */
    private void updateBusinessUserProjectsRoot(NdRmaSession rmaSession, NdActionRequest request, Vector exceptions)
            throws NdRmaServerException
    {
        NdLocation buProjectsLoc = NdLocationFactory.createLocation("/Business User Projects");
        NdRomConnectionContext connectionContext = null;
        try
        {
            if (rmaSession.getSessionProperties().isBKMHostEnabled())
            {
                List projList = rmaSession.getSessionProperties().getConfiguredRMAProjectList();
                if (rmaSession.getProject() == null && projList.size() == 0)
                {
                    connectionContext = ((NdRmaRepository2) rmaSession.getRepository()).getConnectionContext();
                    if (connectionContext.getWorkspace().getWorkspaceVersionManager().isVersioned(buProjectsLoc, true))
                    {
                        NdRmaServiceSupport.updateEntry(buProjectsLoc, connectionContext, true);
                    }
                }
            }
            else
            {
                connectionContext = ((NdRmaRepository2) rmaSession.getRepository()).getConnectionContext();
                if (connectionContext.getWorkspace().getWorkspaceVersionManager().isVersioned(buProjectsLoc, true))
                {
                    NdRmaServiceSupport.updateEntry(buProjectsLoc, connectionContext, true);
                    
                    NdLocation cdmProjectLoc = NdLocationFactory.createLocation("/Common DM Project Folder");
                    
                    if (NdRepositorySupport.lookupWorkspaceEntry(
                            (NdWorkspace) (connectionContext.getRoot().getWorkspaceEntry()), cdmProjectLoc) != null)
                    {
                        NdRmaServiceSupport.updateEntry(cdmProjectLoc, connectionContext, true);
                    }
                }
            }
            
        }
        catch (NdRomException e)
        {
            if (exceptions != null && isVersionNameConflict(e))
            {
                exceptions.addElement(e);
                request.getServletContext().log(null, e);
            }
            else
            {
                request.getAction().addResponseException(e);
            }
        }
        catch (NdRepositoryException e)
        {
            if (exceptions != null && isVersionNameConflict(e))
            {
                exceptions.addElement(e);
                request.getServletContext().log(null, e);
            }
            else
            {
                request.getAction().addResponseException(e);
            }
        }
    }
    
    /**
     * Runs only when the BKM host mode or DaaS is enabled, and then updates the Project Templates
     * folder if it is versioned. Failures are logged and added as response exceptions and are
     * never treated as conflicts.
     */
    private void updateProjectTemplates(NdRmaSession rmaSession, NdActionRequest request) throws NdRmaServerException
    {
        if (!rmaSession.getSessionProperties().isBKMHostEnabled() && !rmaSession.getSessionProperties().isDaaSEnabled())
            return;
        NdLocation projectTemplatesLoc = NdLocationFactory.createLocation("/Project Templates");
        NdRomConnectionContext connectionContext = null;
        try
        {
            connectionContext = ((NdRmaRepository2) rmaSession.getRepository()).getConnectionContext();
            if (connectionContext.getWorkspace().getWorkspaceVersionManager().isVersioned(projectTemplatesLoc, true))
            {
                NdRmaServiceSupport.updateEntry(projectTemplatesLoc, connectionContext, true);
            }
        }
        catch (NdRomException e)
        {
            request.getServletContext().log(null, e);
            request.getAction().addResponseException(e);
        }
        catch (NdRepositoryException e)
        {
            request.getServletContext().log(null, e);
            request.getAction().addResponseException(e);
        }
    }
    
    /**
     * True when the first path component is Business User Projects. For example "/Business User
     * Projects/Loans" is true, while "/Loans" and a location with no components are false.
     */
    private boolean isBusinessUserProject(NdLocation projLoc)
    {
        if (projLoc == null)
            return false;
        if (projLoc.getComponents().length == 0)
            return false;
        return projLoc.getComponents()[0].equals("Business User Projects");
    }
    
    /**
     * Removes only business user project entries whose location no longer exists in the
     * repository; every other entry is kept without checking. Removal goes through the iterator so
     * the loop continues over the remaining entries.
     */
    private void removeNonExistingProjects(NdRmaRepository rmaRepository, List projList)
    {
        if (rmaRepository == null || projList.isEmpty())
            return;
        NdProjectInfo pInfo = null;
        for (Iterator iter = projList.iterator(); iter.hasNext();)
        {
            pInfo = (NdProjectInfo) iter.next();
            String location = pInfo.getLocation();
            NdLocation loc = NdLocationFactory.createLocation(location);
            if (isBusinessUserProject(loc))
            {
                if (!rmaRepository.isExistingProjectLocation(loc))
                {
                    iter.remove();
                }
            }
        }
    }
    
    /**
     * Synchronized on this handler so that concurrent logins do not parse and store the cache at
     * the same time. The cached list is rebuilt when it is missing, when the summed modification
     * time of the two configuration files differs from the cached value, or when applicationRoot
     * is not configured. It throws when neither configuration document can be loaded.
     */
    private synchronized List getProjectInfoList(NdActionRequest request) throws NdXPathException,
            NdProjectConfigurationException
    {
        List projectList = (List) request.getContextAttribute("contextAttrProjectList");
        long lastModified = this.getConfigLastModified();
        String str = (String) request.getContextAttribute("contextAttrProjectConfigLastModified");
        long cachedLastModified = 0;
        if (str != null)
            cachedLastModified = Long.parseLong(str);
        
        if (projectList == null || lastModified != cachedLastModified
                || getInitParameter("applicationRoot") == null)
        {
            Document rmaProjectConfigDoc = loadRmaProjectConfigDocument(request);
            Document projectConfigDoc = loadProjectConfigDocument(request);
            if (rmaProjectConfigDoc == null && projectConfigDoc == null)
                throw new NdProjectConfigurationException(NdStrings.getString("NoProjectConfigurationFound"));
            
            ArrayList rmaProjectInfoList = parseProjectList(rmaProjectConfigDoc);
            ArrayList projectInfoList = parseProjectList(projectConfigDoc);
            projectList = new ArrayList();
            // RMA configuration entries come first, followed by the generic configuration entries,
            // which is the order that single-project and first-project choices depend on.
            projectList.addAll(rmaProjectInfoList);
            projectList.addAll(projectInfoList);
            request.setContextAttribute("contextAttrProjectList", projectList);
            request.setContextAttribute("contextAttrProjectConfigLastModified", String.valueOf(lastModified));
        }
        // Returns a new list but shares the cached entries, so callers may add or remove entries
        // but replace them rather than change them.
        return new ArrayList(projectList); // return a copy so callers can modify it
    }
    
    /**
     * Returns null when no file name is configured or the resource is missing. A parse failure
     * raised as RuntimeException becomes NdProjectConfigurationException naming the file, and the
     * stream is always closed.
     */
    private Document loadProjectConfigDocument(NdActionRequest request) throws NdProjectConfigurationException
    {
        Document doc = null;
        String xmlFileName = getProjectConfigurationFile();
        if (xmlFileName == null)
            return doc;
        InputStream is = request.getResourceAsStream(xmlFileName);
        if (is == null)
            return doc;
        try
        {
            doc = NdXMLParserFactory.getDOMDocument(new InputSource(is));
        }
        catch (RuntimeException e)
        {
            throw new NdProjectConfigurationException(NdStrings.formatWithOne("UnableToParseConfig", xmlFileName));
        }
        finally
        {
            NdIOUtil.closeSafely(is);
        }
        return doc;
    }
    
    /**
     * Same loading rules as loadProjectConfigDocument, applied to the RMA project configuration
     * file.
     */
    private Document loadRmaProjectConfigDocument(NdActionRequest request) throws NdProjectConfigurationException
    {
        Document doc = null;
        String xmlFileName = getRmaProjectConfigurationFile();
        if (xmlFileName == null)
            return doc;
        InputStream is = request.getResourceAsStream(xmlFileName);
        if (is == null)
            return doc;
        try
        {
            doc = NdXMLParserFactory.getDOMDocument(new InputSource(is));
        }
        catch (RuntimeException e)
        {
            throw new NdProjectConfigurationException(NdStrings.formatWithOne("UnableToParseConfig",
                    xmlFileName));
        }
        finally
        {
            NdIOUtil.closeSafely(is);
        }
        return doc;
    }
    
    /**
     * Resolves the path under the applicationRoot init parameter. File.lastModified gives 0 when
     * the file does not exist.
     */
    private long lastModifiedOf(String pathInApp)
    {
        return new File(getInitParameter("applicationRoot")
                + "/" + pathInApp).lastModified();
    }
    
    /**
     * The sum serves as a cache key. For example, times 1000 and 0 give 1000, and a change to
     * either file normally changes the sum.
     */
    private long getConfigLastModified()
    {
        long modified = 0;
        modified += lastModifiedOf(getRmaProjectConfigurationFile());
        modified += lastModifiedOf(getProjectConfigurationFile());
        return modified;
    }
    
    /**
     * Reads the type attribute of the project-configuration root only when at least one project
     * node exists. Each project takes its display-name and location child values, and all projects
     * in one document share the same exclusion Vector built from the exclusions list. A null
     * document gives an empty list.
     */
    private ArrayList parseProjectList(Document configDoc) throws NdXPathException,
            NdProjectConfigurationException
    {
        ArrayList projectList = new ArrayList();
        if (configDoc != null)
        {
            Element[] nodes = NdXPathUtils.getNodeList(configDoc, "/project-configuration/project");
            if (nodes != null && nodes.length > 0)
            {
                String projectType = NdXPathUtils.selectSingleNode(configDoc, "/project-configuration")
                        .getAttributes().getNamedItem("type").getNodeValue();
                
                Element[] nodeExcls = NdXPathUtils.getNodeList(configDoc, "/project-configuration/exclusions/exclusion");
                Vector exclTmp = new Vector();
                for (int i = 0; nodeExcls != null && i < nodeExcls.length; i++)
                {
                    exclTmp.addElement(nodeExcls[i].getTextContent());
                }
                for (int i = 0; nodes != null && i < nodes.length; i++)
                {
                    Element projectNode = nodes[i];
                    String displayNameNodePath = "display-name";
                    String displayName = NdXPathUtils.getPathNodeValue(projectNode, displayNameNodePath);
                    String locationNodePath = "location";
                    String location = NdXPathUtils.getPathNodeValue(projectNode, locationNodePath);
                    
                    projectList.add(new NdProjectInfo(displayName, location, projectType, exclTmp));
                }
            }
        }
        return projectList;
    }
    
    /**
     * Subclasses may return a second configuration path; null means only the RMA configuration is
     * used.
     */
    protected String getProjectConfigurationFile()
    {
        return null;
    }
    
    protected String getRmaProjectConfigurationFile()
    {
        return PROJECT_CONFIG_FILE;
    }
    
    /**
     * An override naming allowed projects or a project path returns only those. A path alone
     * becomes one entry of type RMA that uses the path as both name and location. Their exclusions
     * come from the override, or else from the first configured project. In the BKM host mode with
     * opening disabled, an override gives an empty list. Otherwise the configured projects are
     * returned, with the override exclusion list applied.
     */
    protected List getAllowedProjects(NdActionRequest request) throws NdRmaServerException
    {
        
        try
        {
            List projects = getProjectInfoList(request);
            Vector exclusionList = getExclusionList(request);
            if (request.getOverrideConfiguration() != null)
            {
                NdRmaSession rmaSession = getRmaSession(request);
                if (request.getOverrideConfiguration().getAllowedProjects() != null || request.getOverrideConfiguration().getProjectPath() != null)
                {
                    List allowedProjects = null;
                    if (request.getOverrideConfiguration().getAllowedProjects() != null)
                        allowedProjects = request.getOverrideConfiguration().getAllowedProjects();
                    else
                    {
                        String projectLocation = request.getOverrideConfiguration().getProjectPath();
                        allowedProjects = new ArrayList();
                        allowedProjects.add(new NdProjectInfo(projectLocation, projectLocation, "RMA", null));
                    }
                    if (allowedProjects.size() > 0)
                    {
                        if (exclusionList != null)
                        {
                            for (int i = 0; i < allowedProjects.size(); i++)
                            {
                                ((NdProjectInfo) allowedProjects.get(i)).setExclusionList(exclusionList);
                            }
                        }
                        else if (projects.size() > 0)
                        {
                            Vector excl = ((NdProjectInfo) projects.get(0)).getExclusionList();
                            if (excl != null)
                            {
                                for (int i = 0; i < allowedProjects.size(); i++)
                                {
                                    ((NdProjectInfo) allowedProjects.get(i)).setExclusionList(excl);
                                }
                            }
                        }
                    }
                    return new ArrayList(allowedProjects);
                }
                else if (rmaSession.getSessionProperties().isBKMHostEnabled()
                        && request.getOverrideConfiguration().isOpenProjectDisabled())
                {
                    return new ArrayList();
                }
            }
            if (exclusionList != null)
            {
                for (int i = 0; i < projects.size(); i++)
                {
                    NdProjectInfo cachedInfo = (NdProjectInfo) projects.get(i);
                    // Builds new entries instead of calling setExclusionList, which leaves the
                    // entries shared with the cached context list unchanged.
                    projects.set(i, new NdProjectInfo(cachedInfo.getDisplayName(), cachedInfo.getLocation(),
                            cachedInfo.getProjectType(), exclusionList));
                }
            }
            return projects;
        }
        catch (NdProjectConfigurationException e)
        {
            throw new NdRmaServerException(e);
        }
        catch (NdXPathException e)
        {
            throw new NdRmaServerException(e);
        }
    }
    
    /**
     * Only an override can supply an exclusion list; null means each project keeps the one from
     * its configuration.
     */
    protected Vector getExclusionList(NdActionRequest request) throws NdRmaServerException
    {
        if (request.getOverrideConfiguration() != null
                && request.getOverrideConfiguration().getExclusionlList() != null)
            return request.getOverrideConfiguration().getExclusionlList();
        return null;
    }
    
    /**
     * Drops entries the user is not authorized to access. The open project is never checked, so it
     * stays in the list.
     */
    private void filterAuthorizedProjects(List configuredProjectList, NdRmaSession rmaSession) throws NdRMAException
    {
        NdLocation projectLocation = null;
        NdRmaProject currentProject = rmaSession.getProject();
        String currentProjectLocation = currentProject != null ? currentProject.getLocation().toString() : "";
        NdProjectInfo info;
        for (int i = 0; configuredProjectList != null && i < configuredProjectList.size(); i++)
        {
            info = ((NdProjectInfo) configuredProjectList.get(i));
            String loc = info.getLocation();
            if (!(currentProjectLocation.equals(loc)))
            {
                projectLocation = NdLocationFactory.createLocation(loc);
                if (!NdRmaServiceSupport.isProjectAccessAuthorized(rmaSession.getRepository(),
                        projectLocation))
                {
                    // The post-decrement makes the loop look at the same index again after a
                    // removal. For example, removing index 1 of [A, B, C] checks C next at index
                    // 1.
                    configuredProjectList.remove(i--);
                }
            }
        }
    }
    
    /**
     * Builds one project element per entry with a localized name, type, description, last modified
     * time, status flags, LCM publish state and the location as text. The open project's status
     * comes from the loaded instance and other projects' status from project info lookups. An
     * entry whose lookup fails authorization is left out, and any other failure propagates.
     */
    private Element buildProjectListXml(List projList, NdRmaSession rmaSession) throws NdXPathException,
            NdProjectConfigurationException, NdRMAException
    {
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element rootNode = doc.createElement("project-list");
        NdRmaRepository rmaRepository = rmaSession.getRepository();
        boolean isVersionControlled = rmaRepository.isVersionControlled();
        String repositoryFolder = (String)rmaRepository.getRepositoryConnection().getConnectionArgs().get("_@cm_" + repositoryFolderKey);
        NdILcmDao ndILcmDao = null;
        if (NdLcmHelper.isLCMEnabled(rmaSession))
        {
            ndILcmDao = NdDataAccessorFactory.getLCMDao();
        }

        NdRmaProject currentProject = rmaSession.getProject();
        NdLocation currentLoc = null;
        if (currentProject != null)
        {
            currentLoc = currentProject.getLocation();
        }
        
        for (int i = 0; projList != null && i < projList.size(); i++)
        {
            NdProjectInfo pInfo = (NdProjectInfo) projList.get(i);
            Element projNode = doc.createElement("project");
            // getting the project name
            String loc = pInfo.getLocation();
            NdLocation projLocation = NdLocationFactory.createLocation(loc);            
            String projName = pInfo.getDisplayName();
            String description = "";
            String lastModifiedTimeStamp = "";
            boolean isLocallyCreated = false;
            boolean isUptoDate = false;
            boolean isUpdated = false;
            boolean isRmaCreated = false;
            boolean isValid = true;
            boolean isCompositeBKM = false;
            String lcmState = "";
            
            try
            {
                projName = NdRmaSessionSupport.getLocalizedProjectName(rmaSession, pInfo.getLocation());
            }
            catch (NdRMAException e)
            {
                // ignore, use display name in project configuration
            }
            // With LCM enabled, the first publish record returned for the location and repository
            // folder gives a PublishedBy text built from its end time and the releasing user's
            // name; when there is no record the state stays empty.
            if (NdLcmHelper.isLCMEnabled(rmaSession))
            {
                List sessionList = ndILcmDao.getProjetPublishStatus(pInfo.getLocation(), repositoryFolder);
                if(sessionList != null && !sessionList.isEmpty())
                {
                    NdReleaseAction releaseAction = (NdReleaseAction)sessionList.get(0);
                    NdSecrtyUser releaserUser = (NdSecrtyUser)ndILcmDao.get(NdSecrtyUser.class, releaseAction.getUserId());
                    lcmState = NdStrings.formatWithTwo("PublishedBy", NdLcmUtils.formatDate(releaseAction.getEndTime()), releaserUser.getUserName());                    	
                	
                }
                                
            }
            // Without the BKM host mode, business user projects are flagged as RMA-created, except
            // the open project when DaaS is on. With the BKM host mode the flag stays false.
            if (!rmaSession.getSessionProperties().isBKMHostEnabled())
            {
            	if (rmaSession.getSessionProperties().isDaaSEnabled() && projLocation.equals(currentLoc))
            		isRmaCreated = false;
            	else
            		isRmaCreated = isBusinessUserProject(projLocation);
            	
            }
            try
            {
                // If its already in edit mode it won't be any old revision.
                if (projLocation.equals(currentLoc) && rmaSession.getProject() != null)
                {
                    description = currentProject.getDescription();
                    lastModifiedTimeStamp = NdLcmUtils.formatDate(currentProject.getLastModifiedDate(),NdThreadLocalLocale.getCurrentLocale());
                    if (isVersionControlled)
                    {
                        isLocallyCreated = NdRmaSessionSupport.isLocallyCreatedByThisUser(currentProject);
                        isUptoDate = NdRmaSessionSupport.isUpToDate(currentProject);
                        isUpdated = NdRmaSessionSupport.isUpdateNeeded(currentProject);
                    }
                }
                else
                {
                    NdRmaProjectInfo projectInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(rmaRepository,
                            projLocation, NdDMPUtil.getProjectInfoDefaults());
                    // An invalid location keeps the empty description and timestamp and false
                    // flags instead of failing.
                    if (projectInfo.isProjectLocationValid())
                    {
                        description = projectInfo.getDescription();
                        lastModifiedTimeStamp = NdLcmUtils.formatDate(projectInfo.getLastModifiedDate(),NdThreadLocalLocale.getCurrentLocale());
                        isLocallyCreated = projectInfo.isLocallyCreatedByThisUser();
                        isUpdated = projectInfo.isUpdateNeeded();
                        isUptoDate = projectInfo.isUpToDate();
                    }
                }
                if (rmaSession.getSessionProperties().isBKMHostEnabled())
                {
                    // Drops the leading character, assumed to be the slash, before comparing. For
                    // example "/Decision Executor" is marked as a composite BKM project.
                    String projectName = loc.substring(1);
                    if ("Decision Executor".equals(projectName) || "Basic Decision Service Folder/Basic Decision Service".equals(projectName)) {    	
                    	isCompositeBKM = true;
                    }
                }
            }
            catch (NdRMAException e)
            {
                if (e.getSourceThrowable() instanceof NdPromAuthorizationException)
                    continue;
                
                throw e;
            }
            catch (NdRomRuntimeException e)
            {
                if (e.getException() instanceof NdPromAuthorizationException)
                    continue;
                
                throw e;
            }
          
            projNode.setAttribute("name", projName);
            // getting the project type
            projNode.setAttribute("type", pInfo.getProjectType());
            // getting the project description
            projNode.setAttribute("description", description);
            // getting the last modified time stamp
            projNode.setAttribute("lastModified", lastModifiedTimeStamp);
            // getting the isNew value
            projNode.setAttribute("isNew", Boolean.toString(isLocallyCreated));
            // getting the isUptoDate value
            projNode.setAttribute("isUpToDate", Boolean.toString(isUptoDate));
            // getting the isUpdated value
            projNode.setAttribute("isUpdateNeeded", Boolean.toString(isUpdated));
            // getting the isCreated value
            projNode.setAttribute("isRmaCreated", Boolean.toString(isRmaCreated));
            // project summary info
            projNode.setAttribute("lcmState", lcmState);
            
            if (rmaSession.getSessionProperties().isBKMHostEnabled())
            	projNode.setAttribute("isCompositeBKM", Boolean.toString(isCompositeBKM));
            // Added check for invalid location
            projNode.setAttribute("isValid", String.valueOf(isValid));
            // getting the project location
            NdXPathUtils.setNodeValue(projNode, loc);
            rootNode.appendChild(projNode);
        }
        return rootNode;
    }
    
    /**
     * Only when auditing is enabled and the user name is not blank, it writes a session start
     * record with an id made of the native session id, an underscore and the login time in
     * milliseconds. Unless DaaS is on, it also writes a login record that holds the repository
     * location and the error messages found in the response document.
     */
    private void writeAuditLog(NdActionRequest request, String userId, String logStatus) throws NdRmaServerException
    {
        NdRmaSession rmaSession = getRmaSession(request);
        NdAction action = request.getAction();
        if (NdAuditHelper.isAuditEnabled(rmaSession))
        {
            
            // do not log login into audit if no user detail passed to call in
            // DM case
            if (userId == null || userId.trim().length() <= 0)
                return;
            Date loginDate = new Date();
            String sessionId = rmaSession.getSessionProperties().getNativeSessionId() + "_"
                    + loginDate.getTime();
            NdAuditLogSession startSessionRecord = new NdAuditLogSession();
            startSessionRecord.setAuditLogSessionId(sessionId);
            String remoteAddr = request.getRemoteAddr();
            // The IPv6 loopback form of the remote address is recorded as localhost; any other
            // address is stored as given.
            if (remoteAddr.equals("0:0:0:0:0:0:0:1"))
            {
                startSessionRecord.setAuditLogSessionIpAddress("localhost");
            }
            else
            {
                startSessionRecord.setAuditLogSessionIpAddress(request.getRemoteAddr());
            }
            startSessionRecord.setAuditLogSessionStartTime(NdLcmUtils.getCurrentDateInGMT());
            startSessionRecord.setAuditLogSessionEndTime(null);
            startSessionRecord.setAuditLogSessionUserId(userId);
            startSessionRecord.setAuditLogSessionStatus(logStatus);
            try
            {
                // The start record is kept in the session so it can be found later; a failure to
                // store it is ignored and the record is still written.
                rmaSession.getSessionProperties().setSessionProperty(
                        "AUDIT_LOG_SESSION_START_BEAN", startSessionRecord);
            }
            catch (NdRMAException e)
            {
                // Do nothing
            }
            // save a session component
            NdAuditLogFactory.getAuditLogger().writeLog(startSessionRecord);
            if (!(rmaSession.getSessionProperties().isDaaSEnabled()))
            {
                NdAuditLog sessionDetails = new NdAuditLog();
                sessionDetails.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
                sessionDetails.setAuditLogSession(startSessionRecord);
                sessionDetails.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_SESSION_ID);
                sessionDetails
                        .setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_LOGIN);
                sessionDetails.setAuditLogStatus(logStatus);
                sessionDetails.setAuditLogProjectName(null);
                NdAuditLogAttribute projectAttribute = new NdAuditLogAttribute();
                if (rmaSession.hasRepository())
                {
                    projectAttribute
                            .setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_REPOSITORY_LOCATION);
                    String repositoryLocation = rmaSession.getRepository().getRawRepositoryLocation();
                    sessionDetails.setAuditLogRepository(repositoryLocation);
                    projectAttribute.setAuditLogAttributeCurrentValue(repositoryLocation);
                    
                    sessionDetails.getAuditLogsAttributes().add(projectAttribute);
                }
                if (action.hasResponseExceptions())
                {
                    Element[] exceptionNodeElement;
                    try
                    {
                        // getting exception message from doc
                        exceptionNodeElement = NdXPathUtils.getNodeList(action.getDocument(false),
                                "/rma-action/action-response/errors/error-node/error-msg");
                        Element tempNode = null;
                        for (int j = 0; j < exceptionNodeElement.length; j++)
                        {
                            tempNode = exceptionNodeElement[j];
                            String errorMessage = tempNode.getFirstChild().getNodeValue();
                            NdAuditLogAttribute exceptionAttribute = new NdAuditLogAttribute();
                            exceptionAttribute
                                    .setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ERROR_EXCEPTION_MSG);
                            exceptionAttribute.setAuditLogAttributeCurrentValue(errorMessage);
                            sessionDetails.getAuditLogsAttributes().add(exceptionAttribute);
                        }
                        
                    }
                    catch (NdXPathException e1)
                    {
                        // ignore
                    }
                }     
                
                
                NdAuditLogFactory.getAuditLogger().writeLog(sessionDetails);
            }
        }
        
    }// end writeAuditLog
    
    /**
     * The IDE user info holds a user name and a password separated by __ND_SEP__. For example
     * "admin__ND_SEP__secret" splits into "admin" and "secret". The admin user is created only
     * when that name matches the request user ignoring case. A non-empty password is decrypted
     * with the default encryption manager first. Info without the separator is ignored.
     */
    protected void addRmaAdminUser(NdActionRequest request, NdRmaSession rmaSession) throws NdRmaServerException,
            NdRMAException
    {
        String currentUserObject = rmaSession.getSessionProperties().getCurrentIDEUserInfo();
        int userObjectSepIndex = currentUserObject.indexOf("__ND_SEP__");
        if (userObjectSepIndex > -1)
        {
            boolean storePassword = rmaSession.getSessionProperties().shouldStorePassword();
            String ideUser = currentUserObject.substring(0, userObjectSepIndex);
            String idePass = currentUserObject.substring(userObjectSepIndex
                    + "__ND_SEP__".length(), currentUserObject
                    .length());
            String userName = getRmaUserName(request);
            if (ideUser.equalsIgnoreCase(userName))
            {
                if (!"".equals(idePass))
                {
                    idePass = NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(idePass);
                }
                NdRmaAdminUserPageHandler.createAdminUserForIDEUser(ideUser, idePass, storePassword);
            }
        }
    }
    
    /**
     * Reads the credentials user request parameter; an override repository user name, when set,
     * takes its place.
     */
    protected String getCredentialUserName(NdActionRequest request) throws NdRmaServerException
    {
        
        String username = request.getAction().getRequestParameter("elm_credentials_user");
        // check if project / user / pwd as override configuration
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getRepositoryUserName() != null)
        {
            username = request.getOverrideConfiguration().getRepositoryUserName();
        }
        return username;
    }
    
    /**
     * Reads the credentials password request parameter; an override password, when set, takes its
     * place.
     */
    protected String getCredentialPassword(NdActionRequest request) throws NdRmaServerException
    {
        
        String password = request.getAction().getRequestParameter("elm_credentials_password");
        // check if project / user / pwd as override configuration
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getPassword() != null)
        {
            password = request.getOverrideConfiguration().getPassword();
        }
        return password;
    }
    
    /**
     * The override connection root, when set, replaces the connectionRoot init parameter; null
     * means no root is configured.
     */
    protected String getConnectionsRoot(NdActionRequest request)
    {
        String rootDir = (String) getInitParameter("connectionRoot");
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getConnectionRoot() != null)
            rootDir = request.getOverrideConfiguration().getConnectionRoot();
        return rootDir;
    }
    
    /**
     * The override file name, when set, replaces the repository_connection init parameter, and a
     * leading slash is added when missing. For example "conn.xml" becomes "/conn.xml" so it can be
     * appended to the root directory.
     */
    protected String getConnectionsFile(NdActionRequest request)
    {
        String fileName = (String) getInitParameter("repository_connection");
        
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getConnectionFile() != null)
            fileName = request.getOverrideConfiguration().getConnectionFile();
        if (!(fileName.startsWith("/")))
        {
            fileName = "/" + fileName;
        }
        return fileName;
    }
    
    /**
     * Precedence runs from the override workspaces root, to the file workspaces directory
     * parameter, to defaultWorkspacesRoot.
     */
    protected String getWorkspaceRoot(NdActionRequest request)
    {
        String rootDir = (String) getInitParameter("com.quarilix.repository.file.workspacesdirectory");
        // fall back to the default workspaces root
        if (rootDir == null)
        {
            rootDir = (String) getInitParameter("defaultWorkspacesRoot");
        }
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getWorkspacesRoot() != null)
            rootDir = request.getOverrideConfiguration().getWorkspacesRoot();
        return rootDir;
    }
    
    /**
     * The override base name, when set, replaces the workspaceBaseName init parameter;
     * configureWorkspace rejects a null or blank result.
     */
    protected String getWorkspaceBaseName(NdActionRequest request)
    {
        String baseName = (String) getInitParameter("com.quarilix.repository.workspaceBaseName");
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getWorkspaceBaseName() != null)
        {
            baseName = request.getOverrideConfiguration().getWorkspaceBaseName();
        }
        return baseName;
    }
    
    /**
     * The override folder, when set, replaces the _@cm_ repository folder init parameter.
     */
    protected String getRepositoryFolder(NdActionRequest request)
    {
        String repositoryFolder = (String) getInitParameter("_@cm_" + repositoryFolderKey);
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getRepositoryFolder() != null)
        {
        	repositoryFolder = request.getOverrideConfiguration().getRepositoryFolder();
        }
        return repositoryFolder;
    }
    
    /**
     * The override name, when set, replaces the _@cm_ repository name init parameter.
     */
    protected String getRepositoryName(NdActionRequest request)
    {
        String repositoryName = (String) getInitParameter("_@cm_com_quarilix_repository_repositoryname");
        if (request.getOverrideConfiguration() != null && request.getOverrideConfiguration().getRepositoryName() != null)
        {
            repositoryName = request.getOverrideConfiguration().getRepositoryName();
        }
        return repositoryName;
    }

    /**
     * Ignores disconnect errors and always clears the session repository, so the next
     * init_repository builds a new connection.
     */
    private void disconnectRepository(NdRmaSession rmaSession)
    {
        if (rmaSession.hasRepository())
        {
            NdRmaRepository rmaRepository = rmaSession.getRepository();
            try
            {
                rmaRepository.disconnect();
            }
            catch (NdRMAException e1)
            {
                // Ignore
            }
            rmaSession.setRepository(null);
        }
    }
    
    /**
     * Any existing binding listener attribute is cleared before a new one is set for the current
     * repository and session.
     */
    private void bindSessionListener(NdActionRequest request)
    {
        NdRmaSession rmaSession = getRmaSession(request);

        if (request.getAttribute("com.quarilix.session.bindingListener") != null)
            request.setAttribute("com.quarilix.session.bindingListener", null);
        request.setAttribute("com.quarilix.session.bindingListener", new NdHttpSessionBindingAction(
                rmaSession.getRepository(), rmaSession));
    }
    
    /**
     * Copies the credentials provider's four flags into boolean attributes of a credentials
     * element. A credentail_prompt child element is added only when the prompt text is
     * significant.
     */
    private Element buildCredentialsXml(NdRmaRepositoryConnection rmaRepositoryConnection) throws NdXPathException, NdRMAException
    {
        NdRMACredentialsProvider credentialsProvider = rmaRepositoryConnection.getRmaCredentialsProvider();
        boolean userRequired = credentialsProvider.isUserRequired();
        boolean passwordRequired = credentialsProvider.isPasswordRequired();
        boolean requestAdminCredentials = credentialsProvider.isRequestingAdminCredentials();
        boolean requestWorkspaceCredentials = credentialsProvider.isRequestingWorkspaceCredentials();
        String credentialsPrompt = credentialsProvider.getRequestCredentialsPrompt();
        
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element rootNode = doc.createElement("credentials");
        doc.appendChild(rootNode);
        
        rootNode.setAttribute("userRequired", new Boolean(userRequired)
                .toString());
        rootNode.setAttribute("passRequired", new Boolean(passwordRequired)
                .toString());
        rootNode.setAttribute("isRequestingAdminCredentials", new Boolean(
                requestAdminCredentials).toString());
        rootNode.setAttribute("isRequestingWorkspaceCredentials", new Boolean(
                requestWorkspaceCredentials).toString());
        
        if (NdRmaServiceSupport.isValueSignificant(credentialsPrompt))
        {
            Element credentialPromptNode = doc.createElement("credentail_prompt");
            doc.getDocumentElement().appendChild(credentialPromptNode);
            NdXPathUtils.setNodeValue(credentialPromptNode, credentialsPrompt);
        }
        return doc.getDocumentElement();
    }

    /**
     * Adds one preference element for each login preference whose name is significant and whose
     * value is non-null, using the value's toString as text. An errors element is appended only
     * when conflicts were collected.
     */
    private Element buildLoginInfoXml(NdActionRequest request, Vector exceptions) throws NdXPathException, NdRMAException,
            NdProjectConfigurationException
    {
        NdRmaSession rmaSession = getRmaSession(request);        
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element rootNode = doc.createElement("loginInfo");
        doc.appendChild(rootNode);

        Element preferencesNode = doc.createElement("preferences");
        rootNode.appendChild(preferencesNode);

        Element prefElement = null;
        ArrayList preferences = NdRmaInitializationSupport.getRmaSessionPrefsAfterLogin(rmaSession, request.getOverrideConfiguration());
        if (NdJavaUtil.isCollectionSignificant(preferences))
        {
            int prefSize = preferences.size();
            NdNameValuePair nameValuePair = null;
            String name = null;
            Object value = null;
            for (int i = 0; i < prefSize; i++)
            {
                nameValuePair = (NdNameValuePair) preferences.get(i);
                name = nameValuePair.getName();
                value = nameValuePair.getValue();
                if (NdJavaUtil.isValueSignificant(name) && (value != null))
                {
                    prefElement = doc.createElement("preference");
                    prefElement.setAttribute("name", name);
                    preferencesNode.appendChild(prefElement);
                    NdXPathUtils.setNodeValue(prefElement, value.toString());
                }
            }
        }

        Element errorsNode = buildErrorsElement(exceptions, request, doc);
        if (errorsNode != null)
            rootNode.appendChild(errorsNode);
        return doc.getDocumentElement();
    }

    /**
     * Appends two preference elements named USER_ROLES and USER_ROLE_FEATURES, holding the given
     * texts, to the preferences node.
     */
    private void addUserRolePreferences(Document doc, Element preferencesNode, String userRoles,
            String roleFeatureMap)
    {
        Element prefElement;
        prefElement = doc.createElement("preference");
        prefElement.setAttribute("name", "USER_ROLES");
        preferencesNode.appendChild(prefElement);
        NdXPathUtils.setNodeValue(prefElement, userRoles);

        prefElement = doc.createElement("preference");
        prefElement.setAttribute("name", "USER_ROLE_FEATURES");
        preferencesNode.appendChild(prefElement);
        NdXPathUtils.setNodeValue(prefElement, roleFeatureMap);

    }

    /**
     * Returns null when the vector is null or empty. Otherwise each exception becomes an
     * error-node with code ERR_0X00 and its displayable message. If a message cannot be built, the
     * exception being processed is logged and the failure is rethrown.
     */
    private Element buildErrorsElement(Vector exceptions, NdActionRequest request, Document doc) throws NdRMAException
    {
        Element parentEle = null;
        int errSize = exceptions != null ? exceptions.size() : 0;
        if (errSize > 0)
        {
            Exception exception = null;
            try
            {
                parentEle = doc.createElement("errors");
                for (int i = 0; i < errSize; i++)
                {
                    exception = (Exception) exceptions.elementAt(i);
                    Element errorNode = doc.createElement("error-node");
                    Element errorCodeElement = doc.createElement("error-code");
                    NdXPathUtils.setNodeValue(errorCodeElement, "ERR_0X00");
                    Element errorMessageElement = doc.createElement("error-msg");
                    NdXPathUtils.setNodeValue(errorMessageElement, NdRmaServiceSupport
                            .getDisplayableErrorMessage(exception, getRmaSession(request)));
                    errorNode.appendChild(errorCodeElement);
                    errorNode.appendChild(errorMessageElement);
                    parentEle.appendChild(errorNode);
                }
            }
            catch (NdRMAException e)
            {
                request.getServletContext().log(NdStrings.getString("getDisplayMessageFailedForUserFixableExceptionLogMsg"), exception);
                throw e;
            }
        }
        return parentEle;
    }

    /**
     * Creates the provider with the file-repository flag only on the session's first login and
     * stores it under sessionCredentialsProviderKey; later calls return that same instance.
     */
    private NdRMACredentialsProvider getCredentialsProvider(final NdRmaSession rmaSession,
            boolean isPrivateWorkspace, boolean fileRepository) throws NdRMAException
    {
        NdRMACredentialsProvider retCPro = (NdRMACredentialsProvider) rmaSession.getSessionProperties()
                .getSessionProperty(sessionCredentialsProviderKey);
        if (retCPro == null)
        {
            retCPro = new NdRMACredentialsProvider(fileRepository);
            rmaSession.getSessionProperties().setSessionProperty(sessionCredentialsProviderKey, retCPro);
        }
        return retCPro;
    }

    /**
     * Runtime exception that carries the localized license warning text as a response exception.
     */
    private class LicenseWarningException extends NdWrappedRuntimeException
    {
        LicenseWarningException(String warning)
        {
            super(warning);
        }
    }


    /**
     * True only when the original source throwable is a repository version-name conflict, so
     * wrapped conflicts are recognised as well.
     */
    private boolean isVersionNameConflict(Throwable t)
    {
        boolean isConflict = false;
        if (NdWrappedExceptionSupport.getOriginalSourceThrowable(t) instanceof NdRepositoryVersionNameConflictException)
            isConflict = true;

        return isConflict;
    }

    /**
     * With no repository the document is returned as is. Otherwise it reuses or creates a
     * system-template-version element under /rma-action/action-response and sets its text to the
     * repository's version. A read failure is printed and rethrown as NdRmaServerException.
     */
    private Document addSystemTemplateVersion(Document doc, NdRmaRepository rmaRepository) throws NdXPathException,
            NdRmaServerException
    {
        if (rmaRepository != null)
        {
            Node actionResponseNode = NdXPathUtils.selectSingleNode(doc, "/rma-action/action-response");
            String svnVersion = "";
            try
            {
                svnVersion = rmaRepository.getSystemTemplateVersion();
            }
            catch (NdRMAException e)
            {
                System.err.println(e.getMessage());
                throw new NdRmaServerException("System Folder Number Retrieval Error");
            }
            Node createResourcesNode = NdXPathUtils.selectSingleNode(actionResponseNode,
                    "system-template-version");
            if (createResourcesNode == null)
            {
                createResourcesNode = doc.createElement("system-template-version");
                actionResponseNode.appendChild(createResourcesNode);
            }
            NdXPathUtils.setNodeValue(createResourcesNode, svnVersion);
        }
        return doc;
    }

    /**
     * Installs the license logger first, then registers the four feature ids with a null second
     * argument, in ascending order.
     */
    private void initLicenseLogging()
    {
        NdLicenseSupport.setLicenseLogger(new NdBlazeLicenseLogger());
        NdLicenseSupport.registerFeature(licenseFeatureId3, null);
        NdLicenseSupport.registerFeature(licenseFeatureId5, null);
        NdLicenseSupport.registerFeature(licenseFeatureId12, null);
        NdLicenseSupport.registerFeature(licenseFeatureId16, null);
    }
    
}
