/*
 * Publishes a source project to a production or testing target repository in response to two
 * action ids. "publish_preinitialize" reports which target kinds are enabled and the project's
 * storage name. "publish_project" resolves target settings from session properties and opens a
 * target connection from a connection properties file. It optionally compiles, then creates,
 * updates or replaces the target project through the project publication manager and checks in the
 * versioned result. A per-target context attribute, set under a class-level lock, stops a second
 * publish of the same target; instance fields carry request values into the audit, release-action
 * and response helpers.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionUserIdNotFoundException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rma.NdRmaProjectWrapper;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.data.bean.NdReleaseAction;
import com.quarilix.rmaserver.data.bean.NdReleaseDetails;
import com.quarilix.rmaserver.data.bean.NdRmaDBProject;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorUtil;
import com.quarilix.template.repository.impl.NdPromProjectCopierInternalSessionData;
import com.quarilix.template.repository.impl.NdPromProjectReleaseManagerContextFactory;
import com.quarilix.template.repository.impl.NdPromPublishedTargetContextFactory;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdProperties;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionManager;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdRmaPublishProjectHandler
extends NdRmaAdbGenerationHandler
{
    /**
     * Publication type that selects an in-place update of an existing target project, followed by
     * the release and audit status strings the publish flow records.
     */
    private static final String UPDATE_PUBLICATION_TYPE = "Update";
    private static final String SUCCESS_STATUS = "Success";
    private static final String FAILURE_STATUS = "Failure";
    private static final String CHECKIN_FAILED_AFTER_PUBLISH_STATUS = "CHECKIN_FAILED_BUT_AFTER_SUCCESSFUL_PUBLISH";
    private static final String PUBLISH_IN_PROGRESS_STATUS = "PUBLISH_IN_PROGRESS";
    private static final String IN_PROGRESS_STATUS = "IN_PROGRESS";


    /**
     * Per-request publish values; execute reassigns repositoryType, publishComments and
     * releaseLabel2 from the request and nulls the derived ones at the start of every
     * publish_project call, and the audit and response helpers read them afterwards.
     */
    private String repositoryType = null;
    private String publishComments = null;
    private String releaseLabel2 = null;
    private String publishFilter = null;
    private String targetProjectLocation = null;
    private String targetFolder = null;
    private String publishProjectName = null;
    private String targetProjectName = null;
    private String publicationType = null;
    /**
     * Both flags are recomputed from the session on every execute call and steer audit recording,
     * compile extractors and copier options.
     */
    private boolean auditEnabled2 = false;
    private boolean lcmEnabled2 = false;

    /** The work space connection for the target project */
    protected NdWorkspaceConnection targetRepositoryCon = null;

    /** The repository containing the target publish project */
    protected NdRmaRepository _targetRepository = null;
    /**
     * Filled by loadTargetConnection from the connection parameters and stays null until a target
     * connection has been loaded; setConnectionResponseData and the audit log report it.
     */
    private String targetRepositoryName = null;

    /**
     * Dispatches on the action id after session, access and project setup; an id other than the
     * two handled ones returns the response document with nothing further done.
     */
    @Override
    public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {
        NdRmaSession rmaSession = getRmaSession(actionRequest);
        NdAction action = actionRequest.getAction();
        String actionId = actionRequest.getActionId();
        // An invalid session returns at once, before session properties or access checks are
        // touched.
        if (!isSessionValid(actionRequest, rmaSession)) {
            return action.getDocumentForResponse();
        }
        // Session properties are stored first because every later step, including the audit and
        // LCM helpers, reads them through getSessionProperties.
        setSessionProperties(rmaSession.getSessionProperties());
        auditEnabled2 = NdAuditHelper.isAuditEnabled(rmaSession);
        lcmEnabled2 = NdLcmHelper.isLCMEnabled(rmaSession);
        try {
            // Callers lacking "DEPLOYMENT" access get the exception as the response and no publish
            // state is touched.
            checkAccess(actionRequest, "DEPLOYMENT");
        } catch (NdRmaServerException e) {
            action.setResponseExceptions(new Exception[]{e});
            return action.getDocumentForResponse();
        }
        // The session project is later cast to NdRmaProjectWrapper in both branches, so the
        // session must hold that wrapper type.
        setRepository(rmaSession.getRepository());
        setProject(rmaSession.getProject());
        if (actionId.equals("publish_preinitialize")) {
            // With LCM on, this makes sure a database project row exists for the source project,
            // keyed by its location and repository location; the returned row is not used here.
            if (lcmEnabled2) {
                String auditLogRepository = getRepository().getRepositoryLocation();
                this._createOrGetProject(this.getProject().getLocation().toString(), auditLogRepository);
            }
            // Only enabled targets are listed; for example both flags on gives
            // ["Production","Testing"], and both off gives an empty list.
            ArrayList repositoryList = new ArrayList();
            boolean productionActive = this.getSessionProperties().isProductionPublishActiveConfigEnabled();
            boolean testingActive = this.getSessionProperties().isUatPublishActiveConfigEnabled();
            JSONObject respObj = null;
            if (productionActive) {
                repositoryList.add("Production");
            }
            if (testingActive) {
                repositoryList.add("Testing");
            }
            try {
                respObj = new JSONObject();
                respObj.put("repositoryTypes", repositoryList);
                NdRmaProjectWrapper rmaProjectWrapper = (NdRmaProjectWrapper)this.getProject();
                respObj.put("projectName", (Object)rmaProjectWrapper.getPromProject().getStorageName());
            }
            catch (JSONException e) {
                throw new NdRmaServerException((Throwable)e);
            }
            // The JSON text is wrapped in a CDATA section as
            // <data><json-data>{...}</json-data></data>, the same layout the other response
            // helpers build.
            Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element fdsRoot = doc.createElement("data");
            Element jsonTag = doc.createElement("json-data");
            jsonTag.appendChild(doc.createCDATASection(respObj.toString()));
            fdsRoot.appendChild(jsonTag);
            doc.appendChild(fdsRoot);
            action.setResponseData(fdsRoot);
            action.setResponseStatus("success");
        } else if (actionId.equals("publish_project")) {
            repositoryType = action.getRequestParameter("repositoryType");
            publishComments = action.getRequestParameter("publishComments");
            releaseLabel2 = action.getRequestParameter("release_label");
            String ignoreUnapproved = action.getRequestParameter("ignore_unapproved_entities");
            // Derived values are cleared so nothing from an earlier request on this handler
            // survives; if repositoryType matches neither kind they stay null.
            publishFilter = null;
            targetProjectLocation = null;
            targetFolder = null;
            publishProjectName = null;
            targetProjectName = null;
            publicationType = null;
            NdRmaProjectWrapper rmaProjectWrapper = (NdRmaProjectWrapper)this.getProject();
            // The unapproved-entity check runs only when the client sends "false" explicitly; a
            // missing or any other value skips it and publishing continues.
            if (ignoreUnapproved != null && ignoreUnapproved.equalsIgnoreCase("false") && this.containsUnApprovedEntities(rmaSession, lcmEnabled2)) {
                setUnapprovedEntitiesResponse(action);
                return action.getDocumentForResponse();
            }
            // repositoryType comes straight from the request; if the parameter is absent, this
            // call throws NullPointerException.
            if (repositoryType.equalsIgnoreCase("Production")) {
                publishFilter = this.getSessionProperties().getProductionPublishFilter();
                targetFolder = this.getSessionProperties().getProductionPublishTargetFolder();
                // A blank target folder means the repository root; for example "  " becomes "/".
                if (targetFolder != null && targetFolder.trim().equals("")) {
                    targetFolder = "/";
                }
                publishProjectName = this.getSessionProperties().getProductionPublishProjectName();
                publicationType = this.getSessionProperties().getProductionPublicationType();
                // For example storage name "Claims" with publish project name "Prod" gives target
                // project name "Claims-Prod".
                targetProjectName = rmaProjectWrapper.getPromProject().getStorageName() + "-" + publishProjectName;
            } else if (repositoryType.equalsIgnoreCase("Testing")) {
                publishFilter = this.getSessionProperties().getUatPublishFilter();
                targetFolder = this.getSessionProperties().getUatPublishTargetFolder();
                if (targetFolder != null && targetFolder.trim().equals("")) {
                    targetFolder = "/";
                }
                publishProjectName = this.getSessionProperties().getUatPublishProjectName();
                publicationType = this.getSessionProperties().getUatPublicationType();
                targetProjectName = rmaProjectWrapper.getPromProject().getStorageName() + "-" + publishProjectName;
            }
            // The key joins the prefix, target kind and target name, e.g.
            // "PUBLISH_IN_PROGRESSProductionClaims-Prod", so production and testing publishes of
            // one project are tracked separately.
            String publishInProgressContextPropName = "PUBLISH_IN_PROGRESS" + repositoryType + targetProjectName;
            Exception lastException = null;
            NdPromProject targetProject = null;
            try {
                // The target path mirrors the source's parent directory under the target folder;
                // with folder "/pub" and a parent rendered as "/apps" it becomes
                // "/pub/apps/Claims-Prod".
                targetProjectLocation = targetFolder + rmaProjectWrapper.getPromProject().getParentDirectory().getLocation().toString() + "/" + targetProjectName;
                // Opening the connection also sets targetRepositoryName as a side effect, which
                // the audit attributes and response data then use.
                targetRepositoryCon = this.openTargetRepositoryConnection(actionRequest, repositoryType);
            }
            catch (Exception e) {
                // No release action exists yet at this point, so the failure is audited with a
                // null release action and no release state is updated.
                this.logPublishAudit(actionRequest, null, e, "Failure", NdStrings.lookup("targetRepositoryConnectionError"));
                action.addResponseException(e, null, NdStrings.lookup("targetRepositoryConnectionError"), null);
                action.setResponseStatus("FAILED_CONNECTING_TO_TARGET_REPOSITORY");
                return action.getDocumentForResponse();
            }
            finally {
                // Runs whether or not the connection opened, so the response carries
                // repositoryName and projectName; after a failure the repository name can still be
                // null.
                this.setConnectionResponseData(action);
            }
            NdPromDefaultEntityContentExtractor contentExtractor = null;
            NdRomExtractorConfig filterConfig = null;
            try {
                NdPromInstance promInstance;
                NdRmaEntry filterEntry;
                // A filter location that does not resolve leaves filterConfig null without error
                // here; createReleaseManagerContext later resolves the same location and throws
                // FilterNotFound instead.
                if (publishFilter != null && publishFilter.trim() != "" && (filterEntry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(rmaProjectWrapper, NdLocationFactory.createLocation(publishFilter))) != null) {
                    promInstance = ((EntryInstanceProvider)NdRmaSessionSupport.getEntryAsInstance(filterEntry)).getPromInstance();
                    filterConfig = NdRomExtractorUtil.getExtractorConfigFromInstance(rmaProjectWrapper.getPromProject(), promInstance);
                }
            }
            catch (Exception e) {
                this.logPublishAudit(actionRequest, null, e, "Failure", NdStrings.lookup("filterCreationError"));
                action.setResponseExceptions(new Exception[]{new Exception(NdStrings.lookup("filterCreationError") + " " + e.getMessage())});
                action.setResponseStatus("FAILED_TO_CREATE_FILTER");
                return action.getDocumentForResponse();
            }
            NdReleaseAction releaseAction = null;
            Exception compilationExc = null;
            try {
                // The class-level lock makes the read and write of the flag one atomic step across
                // every instance of this handler; a flag of "true" returns "publish_in_progress"
                // without changing it.
                Object contextValue;
                // Only one publish of the same target may run at a time
                synchronized (NdRmaPublishProjectHandler.class) {
                    contextValue = actionRequest.getContextAttribute(publishInProgressContextPropName);
                    if (contextValue != null && contextValue.equals("true")) {
                        action.setResponseStatus("publish_in_progress");
                        return action.getDocumentForResponse();
                    }
                    actionRequest.setContextAttribute(publishInProgressContextPropName, "true");
                }
                // With auditing on, the target project gets a database row keyed by target
                // location and repository name, and a PUBLISH release action is opened for the
                // source project.
                if (auditEnabled2) {
                    NdRmaDBProject dbProject = this._createOrGetProject(targetProjectLocation, targetRepositoryName);
                    releaseAction = this.recordPublishAction(dbProject, repositoryType, "PUBLISH", releaseLabel2, publishComments);
                    // recordPublishAction returns an existing IN_PROGRESS PUBLISH row when one
                    // exists; since the flag showed no running publish, such a row is left over,
                    // so it is closed as Failure and a fresh action is recorded.
                    if ((contextValue == null || contextValue.equals("false")) && !releaseAction.isNew() && releaseAction.getReleaseState().equalsIgnoreCase("IN_PROGRESS")) {
                        releaseAction.setReleaseState("Failure");
                        releaseAction.setEndTime(NdLcmUtils.getCurrentDateInGMT());
                        NdDataAccessorFactory.getLCMDao().saveOrUpdate(releaseAction);
                        releaseAction = this.recordPublishAction(dbProject, repositoryType, "PUBLISH", releaseLabel2, publishComments);
                    }
                }
                // With LCM on, a versioned extractor is always built, using an empty config when
                // there is no filter; without LCM an extractor is built only when a filter exists,
                // otherwise null goes to _compile.
                if (rmaSession.getSessionProperties().isCompileEnabledForPublish()) {
                    if (lcmEnabled2) {
                        contentExtractor = new NdRmaAdbVersionEntityContentExtractor(filterConfig != null ? filterConfig : new NdRomExtractorConfig(), rmaProjectWrapper.getPromProject().getRomConnectionContext(), lcmEnabled2);
                        if (filterConfig != null) {
                            filterConfig.setRomExtractorFactory(new NdRmaAdbGenerationHandler._NdRomAdbVersionedExtractorFactory(lcmEnabled2));
                        }
                    } else if (filterConfig != null) {
                        contentExtractor = new NdRmaAdbGenerationHandler.AdbEntityContentExtractor(filterConfig, rmaProjectWrapper.getPromProject().getRomConnectionContext(), lcmEnabled2);
                    }
                    this._compile(rmaProjectWrapper, contentExtractor);
                }
            }
            catch (NdRMAException e) {
                compilationExc = e;
                this.logPublishAudit(actionRequest, releaseAction, e, "Failure", NdStrings.lookup("compilerErrors"));
                NdRMAException[] ee = rmaProjectWrapper.getProjectExceptions();
                if (ee == null || ee.length <= 0) {
                    action.setResponseExceptions(new Exception[]{e});
                } else {
                    action.setResponseExceptions(ee);
                }
                action.setResponseStatus("COMPILER_ERRORS");
                return action.getDocumentForResponse();
            }
            catch (NdRmaServerException e) {
                compilationExc = e;
                this.logPublishAudit(actionRequest, releaseAction, e, "Failure", NdStrings.lookup("compilerErrors"));
                NdRMAException[] ee = rmaProjectWrapper.getProjectExceptions();
                if (ee == null || ee.length <= 0) {
                    action.setResponseExceptions(new Exception[]{e});
                } else {
                    action.setResponseExceptions(ee);
                }
                action.setResponseStatus("COMPILER_ERRORS");
                return action.getDocumentForResponse();
            }
            catch (Exception e) {
                compilationExc = e;
                this.logPublishAudit(actionRequest, releaseAction, e, "Failure", NdStrings.lookup("compilerErrors"));
                NdRMAException[] ee = rmaProjectWrapper.getProjectExceptions();
                if (ee == null || ee.length <= 0) {
                    action.setResponseExceptions(new Exception[]{new Exception(NdStrings.lookup("compilerErrors") + " " + e.getMessage())});
                } else {
                    action.setResponseExceptions(ee);
                }
                action.setResponseStatus("COMPILER_ERRORS");
                return action.getDocumentForResponse();
            }
            finally {
                // The flag is cleared here only when a compile-phase exception was caught; on
                // success it stays "true" through publish and check-in, which clear it later.
                if (compilationExc != null) {
                    this.clearPublishInProgress(actionRequest, publishInProgressContextPropName);
                }
            }
            NdPromProjectPublicationManager loPublisher = rmaProjectWrapper.getPromProject().getRomConnectionContext().getProjectPublicationManager();
            NdLocation targetLoc = null;
            NdPromProjectCopier loCopier = null;
            try {
                // The release context is built again from the filter location rather than from
                // filterConfig above, with an extractor factory chosen by the LCM flag.
                NdPromProjectReleaseManagerContext releaseManagerContext = this.createReleaseManagerContext(actionRequest, publishFilter);
                targetLoc = NdLocationFactory.createLocation(targetProjectLocation);
                // Fetching also replaces _targetRepository; a null result means no project exists
                // at the target location, so a new one is published under the target folder.
                targetProject = this._fetchTargetProject(targetRepositoryCon, targetLoc);
                if (targetProject == null) {
                    NdLocation targetFolderLoc = NdLocationFactory.createLocation(targetFolder);
                    NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createNewTargetContext(targetRepositoryCon, targetFolderLoc, targetProjectName);
                    targetContext.setProperty("comment", publishComments);
                    // Every publish, update and replace sets "flattened" to false and passes the
                    // publish comments to the target context.
                    targetContext.setProperty("flattened", new Boolean(false));
                    loCopier = this.createPublishCopier(releaseManagerContext, targetContext, lcmEnabled2);
                    loPublisher.publishProject(releaseManagerContext, targetContext, loCopier);
                    if (releaseAction != null) {
                        releaseAction.setPublishType(NdStrings.lookup("PUBLISH"));
                    }
                } else {
                    NdPromPublishedTargetContext existingTargetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext(targetRepositoryCon, targetLoc);
                    existingTargetContext.setProperty("comment", publishComments);
                    existingTargetContext.setProperty("flattened", new Boolean(false));
                    // For an existing target, publication type "Update" (any case) updates it with
                    // subProjectProcess 1; any other value, including null, replaces it with
                    // subProjectProcess 2.
                    if (publicationType != null && publicationType.equalsIgnoreCase("Update")) {
                        existingTargetContext.setProperty("subProjectProcess", new Integer(1));
                        loCopier = this.createUpdateCopier(releaseManagerContext, existingTargetContext, lcmEnabled2);
                        loPublisher.updateProject(releaseManagerContext, existingTargetContext, loCopier);
                        if (releaseAction != null) {
                            releaseAction.setPublishType(NdStrings.lookup("UPDATE"));
                        }
                    } else {
                        existingTargetContext.setProperty("subProjectProcess", new Integer(2));
                        loCopier = this.createReplaceCopier(releaseManagerContext, existingTargetContext, lcmEnabled2);
                        loPublisher.replaceProject(releaseManagerContext, existingTargetContext, loCopier);
                        if (releaseAction != null) {
                            releaseAction.setPublishType(NdStrings.lookup("REPLACE"));
                        }
                    }
                }
                // Success is set and audited before check-in; a later check-in failure overrides
                // the status and audits again.
                action.setResponseStatus("success");
                this.logPublishAudit(actionRequest, releaseAction, null, "Success", "");
            }
            catch (NdRomException ex) {
                lastException = ex;
                // A missing version user id is reported with code "ERR_0X06" and recorded in the
                // release action only; the finally block skips the audit log for this exception
                // type.
                if (ex.getSourceThrowable() instanceof NdRepositoryVersionUserIdNotFoundException) {
                    lastException = (NdRepositoryVersionUserIdNotFoundException)ex.getSourceThrowable();
                    action.addResponseException(ex, "ERR_0X06");
                    this.updateReleaseActionState(actionRequest, releaseAction, lastException, "Failure", null);
                } else {
                    action.setResponseStatus("FAILED_TO_PUBLISH");
                    action.setResponseExceptions(new Exception[]{ex});
                }
            }
            catch (Exception e) {
                // When the caught exception has no message and the copier collected exceptions,
                // their messages are joined, e.g. "a" and "b" give "<br>a<br>b", and the first
                // collected one becomes lastException.
                Vector exceptionList = new Vector();
                if (loCopier != null) {
                    exceptionList = ((NdPromProjectCopierInternalSessionData)loCopier.getSessionData()).getExceptions();
                }
                String errMessage = "";
                if (e.getMessage() == null && exceptionList.size() > 0) {
                    lastException = (Exception)exceptionList.elementAt(0);
                    for (int count = 0; count < exceptionList.size(); ++count) {
                        Exception ee = (Exception)exceptionList.elementAt(count);
                        errMessage = errMessage + "<br>" + ee.getMessage();
                    }
                } else {
                    lastException = e;
                    errMessage = e.getMessage();
                }
                e.printStackTrace();
                action.setResponseExceptions(new Exception[]{new Exception(NdStrings.lookup("publishError") + ": " + errMessage)});
                action.setResponseStatus("FAILED_TO_PUBLISH");
            }
            finally {
                // On failure, checkouts are cancelled only when the target existed before
                // publishing and is versioned; any error during that cancellation is ignored so
                // the audit and flag reset still run.
                if (lastException != null) {
                    try {
                        if (!(targetProject == null || !targetProject.getWorkspace().isVersioned())) {
                            NdPromProject targetTemp = this._fetchTargetProject(targetRepositoryCon, targetLoc);
                            this.cancelCheckOutEntryTree((NdRmaEntry)new NdRmaProjectWrapper(targetTemp, null, _targetRepository));
                        }
                    }
                    catch (Exception exc) {
                    }
                    if (!(lastException instanceof NdRepositoryVersionUserIdNotFoundException)) {
                        this.logPublishAudit(actionRequest, releaseAction, lastException, "Failure", NdStrings.lookup("publishError"));
                    }
                    // Clearing here covers every path that set lastException, so a failed publish
                    // frees the target for the next request.
                    this.clearPublishInProgress(actionRequest, publishInProgressContextPropName);
                }
                // The instance cache is cleared after every publish attempt, successful or not.
                NdRmaAdbSupport.clearInstanceCache();
            }
            // Check-in runs only after a successful publish and refetches the target so it sees
            // the published state, including a project just created.
            if (lastException == null) {
                try {
                    NdPromProject targetProject3 = this._fetchTargetProject(targetRepositoryCon, targetLoc);
                    this._checkInProject(targetProject3, targetRepositoryCon);
                }
                catch (Exception exp) {
                    // The check-in failure is audited with its own status, which updates the same
                    // release action again and overrides the earlier success.
                    this.logPublishAudit(actionRequest, releaseAction, exp, "CHECKIN_FAILED_BUT_AFTER_SUCCESSFUL_PUBLISH", exp.getMessage());
                    action.setResponseStatus("checkin_after_publish_failed");
                    action.setResponseExceptions(new Exception[]{exp});
                    return action.getDocumentForResponse();
                }
                finally {
                    // This is the only place the flag is cleared after a successful publish,
                    // whether check-in succeeds or fails.
                    this.clearPublishInProgress(actionRequest, publishInProgressContextPropName);
                }
            }
        }
        return action.getDocumentForResponse();
    }

    /**
     * Protected copier factories let a subclass supply other copiers; the replace copier includes
     * deleted entries only when LCM is on.
     */
    protected NdPromProjectCopier createReplaceCopier(NdPromProjectReleaseManagerContext releaseManagerContext, NdPromPublishedTargetContext existingTargetContext, boolean isLCMEnabled) {
        NdRmaProjectReplaceApprovedContentCopier copier = new NdRmaProjectReplaceApprovedContentCopier(releaseManagerContext, null, existingTargetContext);
        ((NdRmaProjectReplaceApprovedContentCopier)copier).setIncludeDeleted(isLCMEnabled);
        return copier;
    }

    /**
     * The update copier copies approved content only when LCM is on.
     */
    protected NdPromProjectCopier createUpdateCopier(NdPromProjectReleaseManagerContext releaseManagerContext, NdPromPublishedTargetContext existingTargetContext, boolean isLCMEnabled) {
        NdRmaProjectUpdateApprovedContentCopier copier = new NdRmaProjectUpdateApprovedContentCopier(releaseManagerContext, null, existingTargetContext);
        ((NdRmaProjectUpdateApprovedContentCopier)copier).setApprovedOnly(isLCMEnabled);
        return copier;
    }

    /**
     * Used when no target project exists yet; the copier copies approved content only when LCM is
     * on.
     */
    protected NdPromProjectCopier createPublishCopier(NdPromProjectReleaseManagerContext releaseManagerContext, NdPromPublishedTargetContext targetContext, boolean isLCMEnabled) {
        NdPromProjectInRepositoryApprovedContentCopier copier = new NdPromProjectInRepositoryApprovedContentCopier(releaseManagerContext, null, targetContext);
        ((NdPromProjectInRepositoryApprovedContentCopier)copier).setApprovedOnly(isLCMEnabled);
        return copier;
    }

    /**
     * Check-in applies only to a non-null target in a versioned workspace; otherwise nothing
     * happens.
     */
    protected void _checkInProject(NdPromProject targetProj, NdWorkspaceConnection targetRepoCon) throws NdRomConnectionException, NdRomException, NdRMAException {
        if (targetProj != null && targetProj.getWorkspace().isVersioned()) {
            this.checkInEntryTree((NdRmaEntry)new NdRmaProjectWrapper(targetProj, null, _targetRepository));
        }
    }

    /**
     * Walks the target tree depth-first, checking in entries checked out or created by this user
     * and cancelling checkouts of unchanged ones. A sub-project entry is swapped for the target
     * project it points to, fetched through targetRepositoryCon; its own sub-projects are walked,
     * and the final child walk is skipped for it.
     */
    private void checkInEntryTree(NdRmaEntry entry) throws NdRMAException, NdRomException {
        boolean bIsSubProject = false;
        if (NdRmaSessionSupport.isDirectory((NdRmaEntry)entry) || NdRmaSessionSupport.isFile((NdRmaEntry)entry) || NdRmaSessionSupport.isProject((NdRmaEntry)entry) || NdRmaSessionSupport.isSubProject((NdRmaEntry)entry)) {
            NdRmaSubProject[] subProjects;
            if (NdRmaSessionSupport.isSubProject((NdRmaEntry)entry)) {
                entry = new NdRmaProjectWrapper(this._fetchTargetProject(targetRepositoryCon, entry.getLocation()), null, _targetRepository);
                bIsSubProject = true;
            }
            // Sub-projects are checked in before the project itself, so nested projects finish
            // first.
            if (NdRmaSessionSupport.isProject((NdRmaEntry)entry) && (subProjects = ((NdRmaProject)entry).getSubProjects()) != null) {
                for (int count = 0; count < subProjects.length; ++count) {
                    this.checkInEntryTree((NdRmaEntry)subProjects[count]);
                }
            }
            // Directories are skipped unless they are also projects; an entry not modified locally
            // or otherwise, not newly created and not deleted has its checkout cancelled rather
            // than creating an empty version.
            if ((!NdRmaSessionSupport.isDirectory((NdRmaEntry)entry) || NdRmaSessionSupport.isProject((NdRmaEntry)entry)) && (NdRmaSessionSupport.isLocallyCheckedOutByThisUser((NdRmaEntry)entry) || NdRmaSessionSupport.isLocallyCreatedByThisUser((NdRmaEntry)entry))) {
                if (!NdRmaSessionSupport.isLocallyModifiedByThisUser((NdRmaEntry)entry) && !NdRmaSessionSupport.isModified((NdRmaEntry)entry) && !NdRmaSessionSupport.isLocallyCreatedByThisUser((NdRmaEntry)entry) && !NdRmaSessionSupport.isDeleted((NdRmaEntry)entry)) {
                    entry.getVersioningOperations().cancelCheckOut();
                } else {
                    entry.getVersioningOperations().checkIn(NdStrings.lookup("checkedInAftePublish"));
                }
            }
            // Sub-instances stored in separate files are versioned on their own, so they get the
            // same check-in or cancel rule as their parent instance file.
            if (NdRmaSessionSupport.isInstanceFile((NdRmaEntry)entry)) {
                NdRmaFile[] subInstFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFilesForCheckIn(NdRmaSessionSupport.getEntryAsInstance((NdRmaEntry)entry));
                if (subInstFiles != null && NdRmaServiceSupport.isArraySignificant((Object[])subInstFiles)) {
                    for (int count2 = 0; count2 < subInstFiles.length; ++count2) {
                        NdRmaFile subFile = subInstFiles[count2];
                        if (!NdRmaSessionSupport.isLocallyCheckedOutByThisUser((NdRmaEntry)subFile) && !NdRmaSessionSupport.isLocallyCreatedByThisUser((NdRmaEntry)subFile)) continue;
                        if (!NdRmaSessionSupport.isLocallyModifiedByThisUser((NdRmaEntry)subFile) && !NdRmaSessionSupport.isModified((NdRmaEntry)subFile) && !NdRmaSessionSupport.isLocallyCreatedByThisUser((NdRmaEntry)subFile) && !NdRmaSessionSupport.isDeleted((NdRmaEntry)subFile)) {
                            subFile.getVersioningOperations().cancelCheckOut();
                            continue;
                        }
                        subFile.getVersioningOperations().checkIn(NdStrings.lookup("checkedInAftePublish"));
                    }
                }
            }
        }
        // Children are walked for every entry except sub-projects, which were already handled
        // through their fetched project.
        if (!bIsSubProject && NdRmaSessionSupport.hasChildEntries((NdRmaEntry)entry, true, null)) {
            NdRmaEntry[] children = NdRmaSessionSupport.getChildEntries((NdRmaEntry)entry, true, null);
            if (children != null) {
                for (int count = 0; count < children.length; ++count) {
                    this.checkInEntryTree(children[count]);
                }
            }
        }
    }

    /**
     * Reverts checkouts across the whole tree after a failed publish; each cancel swallows its own
     * exception so one failure does not stop the walk, and sub-projects are treated like any other
     * entry.
     */
    private void cancelCheckOutEntryTree(NdRmaEntry entry) throws NdRMAException {
        if (NdRmaSessionSupport.isDirectory((NdRmaEntry)entry) || NdRmaSessionSupport.isFile((NdRmaEntry)entry) || NdRmaSessionSupport.isProject((NdRmaEntry)entry)) {
            if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser((NdRmaEntry)entry) || NdRmaSessionSupport.isDeleted((NdRmaEntry)entry)) {
                try {
                    entry.getVersioningOperations().cancelCheckOut();
                }
                catch (Exception exc) {
                }
            }
            if (NdRmaSessionSupport.isInstanceFile((NdRmaEntry)entry)) {
                NdRmaFile[] subInstFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFilesForCheckIn(NdRmaSessionSupport.getEntryAsInstance((NdRmaEntry)entry));
                if (subInstFiles != null && NdRmaServiceSupport.isArraySignificant((Object[])subInstFiles)) {
                    for (int count2 = 0; count2 < subInstFiles.length; ++count2) {
                        NdRmaFile subFile = subInstFiles[count2];
                        // A separately stored sub file is cancelled when it is checked out by this
                        // user or when the parent entry is deleted.
                        if (!NdRmaSessionSupport.isLocallyCheckedOutByThisUser((NdRmaEntry)subFile) && !NdRmaSessionSupport.isDeleted((NdRmaEntry)entry)) continue;
                        try {
                            subFile.getVersioningOperations().cancelCheckOut();
                        }
                        catch (Exception exc) {}
                    }
                }
            }
        }
        if (NdRmaSessionSupport.hasChildEntries((NdRmaEntry)entry, true, null)) {
            NdRmaEntry[] children = NdRmaSessionSupport.getChildEntries((NdRmaEntry)entry, true, null);
            if (children != null) {
                for (int count = 0; count < children.length; ++count) {
                    this.cancelCheckOutEntryTree(children[count]);
                }
            }
        }
    }

    /**
     * Finds or creates the in-progress PUBLISH release action for the source project. The source
     * project row is reattached and locked with a pessimistic write lock, so concurrent callers
     * queue on that row before the query runs. An existing IN_PROGRESS row is returned unchanged,
     * with isNew false; otherwise a new row records start time, environment, comments, user,
     * label, target id, JVM and product versions. Any failure is wrapped as NdRmaServerException.
     */
    private NdReleaseAction recordPublishAction(NdRmaDBProject dbProject, String repositoryType, String operationType, String releaseLabel2, String publishComments) throws NdRmaServerException {
        String auditLogRepository = getRepository().getRawRepositoryLocation();
        String auditLogProjectName = this.getProject().getLocation().toString();
        NdIRmaUser rmaUserBean = (NdIRmaUser)this.getSessionProperties().getSessionProperty("userObject");
        NdSecrtyUser nativeBeanUserObject = rmaUserBean.getNativeBeanUserObject();
        NdIDataSession dataSession = null;
        NdReleaseAction releaseAction = null;
        NdRmaDBProject dbProject2 = this._createOrGetProject(auditLogProjectName, auditLogRepository);
        try {
            dataSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
            dataSession.update((Object)dbProject2);
            dataSession.lock((Object)dbProject2, "PESSIMISTIC_WRITE");
            dbProject2.setLastUpdatedDate(NdLcmUtils.getCurrentDateInGMT());
            // The query always filters on release type "PUBLISH", whatever operationType is
            // passed, and uses the first match when several exist.
            NdIQuery query = dataSession.createQuery(new StringBuilder(" from NdReleaseAction action ").append(" where action.srcProjectId = :srcProjectId ").append(" and ").append(" action.releaseState='IN_PROGRESS'").append(" and action.releaseType='").append("PUBLISH").append("' ").toString());
            query.setParameter("srcProjectId", (Object)dbProject2.getRmaProjectId());
            List results = query.list();
            if (results != null && !results.isEmpty()) {
                releaseAction = (NdReleaseAction)results.get(0);
            } else {
                releaseAction = new NdReleaseAction();
                releaseAction.setStartTime(NdLcmUtils.getCurrentDateInGMT());
                releaseAction.setPublishEnvironment(repositoryType);
                releaseAction.setComments(publishComments);
                releaseAction.setReleaseState("IN_PROGRESS");
                releaseAction.setUserId(nativeBeanUserObject.getUserPartyId());
                releaseAction.setSrcProjectId(dbProject2.getRmaProjectId());
                releaseAction.setReleaseLabel(releaseLabel2);
                releaseAction.setNew(true);
                // A null target project leaves the target id unset on the new action.
                if (dbProject != null) {
                    releaseAction.setTargetProjectId(dbProject.getRmaProjectId());
                }
                releaseAction.setReleaseType(operationType);
                String javaVendor = NdSystemProperties.getSystemProperty("java.vendor");
                String javaVersion = NdSystemProperties.getJavaVersion();
                String jvmInfo = javaVendor + " - " + javaVersion;
                NdProductInfo advisorInfo = new NdProductInfo("NdAdvisor");
                String advisorVersion = advisorInfo.getVersion() + " - " + advisorInfo.getBuildNumber();
                releaseAction.setJavaVersion(jvmInfo);
                releaseAction.setAdvisorVersion(advisorVersion);
                dataSession.saveOrUpdate((Object)releaseAction);
            }
            dataSession.flush();
        }
        catch (Exception e) {
            String errMessage = "Couldn't log publish details in db";
            throw new NdRmaServerException(errMessage, e);
        }
        finally {
            // Close errors are ignored so they cannot hide the result or the wrapped exception.
            try {
                dataSession.close();
            }
            catch (Exception e) {
            }
        }
        return releaseAction;
    }

    /**
     * Builds the context that drives what the publication manager extracts. With no filter
     * location, the default extractor config is used. Otherwise an unresolved location throws
     * FilterNotFound, and the filter's entity and item filter configs are copied into a fresh
     * config carrying the versioned or non-versioned extractor factory. With a filter, the first
     * branch applies and passes the filter instance's item content.
     */
    private NdPromProjectReleaseManagerContext createReleaseManagerContext(NdActionRequest actionRequest, String filterLocation) throws NdRmaServerException, NdRomException, NdRMAException {
        NdPromProjectReleaseManagerContext releaseManagerContext = null;
        NdPromInstance srcPromInstance = null;
        NdRomExtractorConfig extractorConfig = null;
        NdRmaProjectWrapper rmaProjectWrapper = (NdRmaProjectWrapper)this.getProject();
        NdRomExtractorConfig filterConfig = null;
        if (filterLocation != null && !"".equals(filterLocation)) {
            NdRmaEntry filterEntry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(rmaProjectWrapper, NdLocationFactory.createLocation(filterLocation));
            if (filterEntry == null) {
                throw new NdRMAException(NdStrings.formatWithArg("FilterNotFound", filterLocation));
            }
            srcPromInstance = ((EntryInstanceProvider)NdRmaSessionSupport.getEntryAsInstance(filterEntry)).getPromInstance();
            filterConfig = NdRomExtractorUtil.getExtractorConfigFromInstance(rmaProjectWrapper.getPromProject(), (NdPromInstance)srcPromInstance.getItem().getItemContent());
        }
        extractorConfig = new NdRomExtractorConfig();
        if (lcmEnabled2) {
            extractorConfig.setRomExtractorFactory(new NdRmaAdbGenerationHandler._NdRomAdbVersionedExtractorFactory(lcmEnabled2));
        } else {
            extractorConfig.setRomExtractorFactory(new NdRmaAdbGenerationHandler.NonVersionedExtractorFactory(lcmEnabled2));
        }
        if (filterConfig != null) {
            extractorConfig.setPromEntityFilterConfig(filterConfig.getPromEntityFilterConfig());
            extractorConfig.setPromItemFilterConfig(filterConfig.getPromItemFilterConfig());
        }
        if (filterConfig != null && extractorConfig != null && srcPromInstance != null) {
            releaseManagerContext = NdPromProjectReleaseManagerContextFactory.newContext(rmaProjectWrapper.getPromProject(), extractorConfig, (NdPromInstance)srcPromInstance.getItem().getItemContent());
        } else if (filterConfig != null && extractorConfig == null && srcPromInstance != null) {
            releaseManagerContext = NdPromProjectReleaseManagerContextFactory.newContext(rmaProjectWrapper.getPromProject(), filterConfig, srcPromInstance);
        } else if (filterConfig == null) {
            releaseManagerContext = NdPromProjectReleaseManagerContextFactory.newContext(rmaProjectWrapper.getPromProject(), extractorConfig);
        }
        return releaseManagerContext;
    }

    /**
     * Loads the raw connection from the properties file, then converts it into the implementation
     * connection through the source project's workspace connection manager.
     */
    private NdWorkspaceConnection openTargetRepositoryConnection(NdActionRequest actionRequest, String repositoryType) throws NdRMAException, NdRomException, NdRmaServerException {
        NdPromProject p = ((NdRmaProjectWrapper)this.getProject()).getInternalPromProject();
        String applicationRoot = (String)this.getInitParameters().get("applicationRoot");
        NdWorkspaceConnection targetCon = this.loadTargetConnection(actionRequest, applicationRoot, repositoryType);
        return p.getWorkspace().getWorkspaceConnectionManager().getImplementationWorkspaceConnection(targetCon);
    }

    /**
     * Reads "<applicationRoot>/connections/prod_publish.connection" for Production and
     * "test_publish.connection" for any other type. For example a null root gives
     * "/connections/test_publish.connection". The file is looked up as a service resource first,
     * then as a request resource.
     */
    private NdWorkspaceConnection loadTargetConnection(NdActionRequest actionRequest, String applicationRoot, String repositoryType) throws NdRomException, NdRmaServerException {
        InputStream inputStream = null;
        NdProperties properties = null;
        NdEncryptionManager encryptionManager = null;
        if (applicationRoot == null) {
            applicationRoot = "";
        }
        // A separator is appended only when absent, so "C:\app" and "C:\app\" both lead to
        // "C:\app" + "/" or the existing backslash before "connections".
        if (!applicationRoot.endsWith("/") && !applicationRoot.endsWith("\\")) {
            applicationRoot = applicationRoot + "/";
        }
        String repositoryFileName = applicationRoot + "connections";
        String resourcePath = "test_publish.connection";
        NdAction action = actionRequest.getAction();
        boolean isCredentialsRequired = new Boolean(action.getRequestParameter("isCredentialsRequired"));
        if (repositoryType.equalsIgnoreCase("Production")) {
            resourcePath = "prod_publish.connection";
        }
        try {
            resourcePath = repositoryFileName + "/" + resourcePath;
            inputStream = NdRmaServiceSupport.getResourceAsStream((String)resourcePath);
            if (inputStream == null) {
                inputStream = actionRequest.getResourceAsStream(resourcePath);
                if (inputStream == null) {
                    String errMessage = "Connection file not found at path" + resourcePath;
                    // Thrown inside the try, so the catch below rewraps it with the message
                    // "Couldn't create connection".
                    throw new NdWrappedRuntimeException((Throwable)new NullPointerException(errMessage));
                }
            }
            properties = new NdProperties();
            properties.load(inputStream);
            // The loaded properties are copied into a plain Hashtable because both the connection
            // factory and the encryption helper take that type.
            Hashtable parameterTable = new Hashtable();
            Enumeration keys = properties.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                parameterTable.put(key, properties.get(key));
            }
            NdWorkspaceConnection connection = NdRomFactory.newWorkspaceConnection((Hashtable)parameterTable);
            try {
                encryptionManager = NdRMAEncryptionUtil.createEncryptionManager(parameterTable);
            }
            catch (NdRepositoryException bre) {
                throw new NdRmaServerException((Throwable)bre);
            }
            catch (NdEncryptionCipherException ece) {
                throw new NdRmaServerException((Throwable)ece);
            }
            // The encryption manager is attached only when both it and the connection's
            // credentials exist.
            if (!(encryptionManager == null || connection.getCredentials() == null)) {
                ((NdBaseUserPasswordCredentials)connection.getCredentials()).setEncryptionManager(encryptionManager);
            }
            // new Boolean(null) is false, so request credentials replace the file's user and
            // password only when the parameter is "true" in any case.
            if (isCredentialsRequired) {
                String password = action.getRequestParameter("password");
                connection.setUser(action.getRequestParameter("userName"));
                connection.setPassword(password);
            }
            targetRepositoryName = NdRmaRepository2.getRepositoryName((Hashtable)parameterTable, (NdWorkspaceConnection)connection);
            return connection;
        }
        catch (IOException e) {
            throw new NdWrappedRuntimeException("Couldn't create connection", (Throwable)e);
        }
        catch (Exception e) {
            throw new NdWrappedRuntimeException("Couldn't create connection", (Throwable)e);
        }
        finally {
            // A close failure is rethrown wrapped and replaces any exception already in flight.
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    throw new NdWrappedRuntimeException((Throwable)e);
                }
            }
        }
    }

    /**
     * Returns the project at the location in the target repository, or null when none exists. Each
     * call opens a new connection manager and replaces _targetRepository, which the check-in and
     * cancel wrappers use. A connection failure becomes NdRomException naming the target
     * repository, and a workspace connection exception is rethrown.
     */
    protected NdPromProject _fetchTargetProject(NdWorkspaceConnection targetCon, NdLocation location) throws NdRomException {
        NdRomConnectionManager conMgr = null;
        try {
            conMgr = NdRomFactory.newRepositoryConnectionManager(targetCon);
            conMgr.connect(1);
        }
        catch (NdRomConnectionException e) {
            throw new NdRomException(NdStrings.lookup("COULD_NOT_CONNECT_TO_TARGET_WS") + targetCon.getRepositoryName());
        }
        NdRomConnectionContext conCtx = null;
        conCtx = conMgr.getConnectionContext();
        NdRepositoryException xex = conCtx.getWorkspace().getConnectionException();
        if (xex != null) {
            throw new NdRomException((Throwable)xex);
        }
        NdRomDirectory root = conCtx.getRoot();
        NdPromProject nppTarget = null;
        // Lookup and refresh run under a lock on the root directory so concurrent fetches do not
        // refresh its entries at the same time.
        synchronized (root) {
            NdRomProject entry = (NdRomProject)root.lookupEntry(location);
            // On a miss, the project entries at that location are refreshed from the repository,
            // ignoring refresh errors, and the lookup is retried once.
            if (entry == null) {
                try {
                    Hashtable targetEntryNamePathToLastDiffVersion = new Hashtable();
                    NdRmaServiceSupport.updateProjectEntries((NdLocation)location, (NdRomConnectionContext)conCtx, targetEntryNamePathToLastDiffVersion);
                }
                catch (NdRomException e) {
                }
                entry = (NdRomProject)root.lookupEntry(location);
            }
            if (entry != null) {
                nppTarget = conCtx.getProjectFactory().createProject((NdRomProject)entry);
            }
            this._targetRepository = new NdRmaRepository2(conCtx);
            return nppTarget;
        }
    }

    /**
     * Writes the publish record and never throws: every exception is swallowed and the cache is
     * cleared at the end. With auditing off, only a log file with the publish comments is written
     * under the file storage location plus the project name. With auditing on, an audit log entry
     * with source, target, repository, comments and label attributes is written and its id is
     * stored on the release action. An error file is written whenever an exception is passed.
     */
    private void logPublishAudit(NdActionRequest actionRequest, NdReleaseAction releaseAction, Exception e, String status, String reasonForFailure) {
        try {
            String prefix = null;
            NdAction action = actionRequest.getAction();
            NdRmaSessionProperties rmaSessionProps = this.getSessionProperties();
            String publishComments = action.getRequestParameter("publishComments");
            String rootPath = actionRequest.getServletContext().getContextRealPath("/");
            prefix = rmaSessionProps.getFileStorageLocation();
            prefix = NdRmaAdbSupport.getFullPath((String)prefix, (String)rootPath);
            String projectName = NdRmaAdbSupport.dropSpecialCharacters((String)this.getProject().getDisplayName());
            // When the display name is non-null, the cleaned name is appended to the storage
            // prefix, giving each project its own log location.
            if (projectName != null && projectName.trim().length() >= 0) {
                prefix = NdRmaAdbSupport.getFullPath((String)(prefix + projectName), (String)rootPath);
            }
            String fullPath = NdRmaAdbSupport.getFullPath((String)prefix, (String)rootPath);
            if (!auditEnabled2) {
                NdRmaAdbSupport.generateAdbLog((String)fullPath, (String)"publishProject_", (String)publishComments);
            } else {
                NdAuditLogAttribute publishAttribute;
                String auditLogProjectName;
                String auditLogRepository;
                NdAuditLogSession auditLogSess;
                // A null status is derived from the exception: Failure when one is given,
                // otherwise Success.
                String status2 = status != null ? status : (e != null ? "Failure" : "Success");
                NdAuditLog auditLog = new NdAuditLog();
                auditLogRepository = getRepository().getRepositoryLocation();
                auditLog.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
                auditLogSess = (NdAuditLogSession)this.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
                auditLog.setAuditLogSession(auditLogSess);
                auditLog.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_PUBLISH_ID);
                auditLog.setAuditLogStatus(status2);
                auditLogProjectName = this.getProject().getLocation().toString();
                auditLog.setAuditLogProjectName(auditLogProjectName);
                auditLog.setAuditLogRepository(getRepository().getRawRepositoryLocation());
                auditLog.setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_PUBLISH_SUB_TYPE_PUBLISH_ID);
                NdAuditLogAttribute migrateProjectLocation = new NdAuditLogAttribute();
                migrateProjectLocation.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_SRC_PROJECT_LOCATION);
                migrateProjectLocation.setAuditLogAttributeCurrentValue(this.getProject().getLocation().toString());
                NdAuditLogAttribute toProjectLocation = new NdAuditLogAttribute();
                toProjectLocation.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_TARGET_PROJECT_LOCATION);
                toProjectLocation.setAuditLogAttributeCurrentValue(targetProjectLocation);
                NdAuditLogAttribute targetRepositoryAttr = new NdAuditLogAttribute();
                targetRepositoryAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_TARGET_REPOSITORY);
                targetRepositoryAttr.setAuditLogAttributeCurrentValue(targetRepositoryName);
                // This local attribute shadows the repositoryType field, so the field is read
                // explicitly through this.repositoryType.
                NdAuditLogAttribute repositoryType = new NdAuditLogAttribute();
                repositoryType.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_REPOSITORY_TYPE);
                repositoryType.setAuditLogAttributeCurrentValue(this.repositoryType);
                NdAuditLogAttribute commentsAttr = new NdAuditLogAttribute();
                commentsAttr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_COMMENTS);
                commentsAttr.setAuditLogAttributeCurrentValue(this.publishComments);
                NdAuditLogAttribute attriSrcRepository = new NdAuditLogAttribute();
                attriSrcRepository.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_SOURCE_REPOSITORY);
                attriSrcRepository.setAuditLogAttributeCurrentValue(auditLogRepository);
                // A null reason omits the reason attribute; success passes an empty string, so
                // that attribute is still added with an empty value.
                if (reasonForFailure != null) {
                    publishAttribute = new NdAuditLogAttribute();
                    publishAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_REASON_FOR_FAILURE);
                    publishAttribute.setAuditLogAttributeCurrentValue(reasonForFailure);
                    auditLog.getAuditLogsAttributes().add(publishAttribute);
                }
                publishAttribute = new NdAuditLogAttribute();
                publishAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_RELEASE_LABEL);
                publishAttribute.setAuditLogAttributeCurrentValue(this.releaseLabel2);
                auditLog.getAuditLogsAttributes().add(migrateProjectLocation);
                auditLog.getAuditLogsAttributes().add(toProjectLocation);
                auditLog.getAuditLogsAttributes().add(targetRepositoryAttr);
                auditLog.getAuditLogsAttributes().add(repositoryType);
                auditLog.getAuditLogsAttributes().add(commentsAttr);
                auditLog.getAuditLogsAttributes().add(attriSrcRepository);
                auditLog.getAuditLogsAttributes().add(publishAttribute);
                NdAuditLogFactory.getAuditLogger().writeLog(auditLog);
                this.updateReleaseActionState(actionRequest, releaseAction, e, status2, auditLog.getAuditLogId());
            }
            if (e != null) {
                NdRmaAdbSupport.logError((String)fullPath, (String)"publishProjectError_", (Exception)e);
            }
        }
        catch (Exception t) {
            return;
        }
        finally {
            NdRmaAdbSupport.clearCache();
        }
    }

    /**
     * With auditing on and a non-null action, sets state, end time and audit log id, then links
     * every release detail from _getReleaseDetails to this action, all in one transaction. The
     * action is flushed before the details loop, which reads its id for each detail. Any failure
     * rolls back and is swallowed.
     */
    private void updateReleaseActionState(NdActionRequest actionRequest, NdReleaseAction releaseAction, Exception e, String status, Long logId) {
        if (auditEnabled2) {
            String status2 = status != null ? status : (e != null ? "Failure" : "Success");
            if (releaseAction != null) {
                NdIDataSession dataSession = null;
                NdIDataTransaction dataTransaction = null;
                try {
                    dataSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
                    dataTransaction = dataSession.beginTransaction();
                    releaseAction.setReleaseState(status2);
                    releaseAction.setEndTime(NdLcmUtils.getCurrentDateInGMT());
                    releaseAction.setAuditLogId(logId);
                    dataSession.saveOrUpdate((Object)releaseAction, false);
                    dataSession.flush();
                    for (NdReleaseDetails details : (Set<NdReleaseDetails>)this._getReleaseDetails()) {
                        details.setReleaseActionId(releaseAction.getReleaseActionId());
                        dataSession.saveOrUpdate((Object)details, false);
                    }
                    dataTransaction.commit();
                }
                catch (Exception ex) {
                    try {
                        dataTransaction.rollback();
                    }
                    catch (Exception e2) {}
                }
                finally {
                    try {
                        dataSession.close();
                    }
                    catch (Exception exc) {}
                }
            }
        }
    }

    /**
     * The flag is set to "false" rather than removed; the check in execute treats "false" like an
     * absent value, and so does the stale-action test.
     */
    private void clearPublishInProgress(NdActionRequest actionRequest, String publishInProgressContextPropName) {
        actionRequest.setContextAttribute(publishInProgressContextPropName, "false");
    }

    /**
     * org.json drops a key whose value is null, so after a failed connection the JSON may lack
     * repositoryName or projectName.
     */
    private void setConnectionResponseData(NdAction action) throws NdRmaServerException {
        JSONObject respObj = null;
        respObj = new JSONObject();
        try {
            respObj.put("repositoryName", (Object)this.targetRepositoryName);
            respObj.put("projectName", (Object)this.targetProjectName);
        }
        catch (JSONException e) {
            throw new NdRmaServerException((Throwable)e);
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element fdsRoot = doc.createElement("data");
        Element jsonTag = doc.createElement("json-data");
        jsonTag.appendChild(doc.createCDATASection(respObj.toString()));
        fdsRoot.appendChild(jsonTag);
        doc.appendChild(fdsRoot);
        action.setResponseData(fdsRoot);
    }

    /**
     * Echoes the target type, comments and label with a warning flag under status
     * "UNAPPROVED_ENTITIES", which are the values a follow-up publish_project request needs.
     */
    private void setUnapprovedEntitiesResponse(NdAction action) throws NdRmaServerException {
        JSONObject respObj = null;
        respObj = new JSONObject();
        try {
            respObj.put("warn_unapproved_entities", true);
            respObj.put("repositoryType", (Object)this.repositoryType);
            respObj.put("publishComments", (Object)this.publishComments);
            respObj.put("release_label", (Object)this.releaseLabel2);
        }
        catch (JSONException e) {
            throw new NdRmaServerException((Throwable)e);
        }
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element fdsRoot = doc.createElement("data");
        Element jsonTag = doc.createElement("json-data");
        jsonTag.appendChild(doc.createCDATASection(respObj.toString()));
        fdsRoot.appendChild(jsonTag);
        doc.appendChild(fdsRoot);
        action.setResponseStatus("UNAPPROVED_ENTITIES");
        action.setResponseData(fdsRoot);
    }
}
