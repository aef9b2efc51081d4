/*
 * Handles release requests for a rules project: compiling it, listing its deployment definitions,
 * and producing ADB output from an uploaded server configuration, from a chosen rule service,
 * deployment and system definition, or straight from the project. execute dispatches on the action
 * id and copies session state into instance fields. The generate_adb path fills further fields
 * (paths, file names, unique id) as it writes configuration files and runs the compiler. It then
 * calls recordRelease, which reads those same fields to write error or ADB logs, or audit and
 * release rows. Entity versions gathered by the nested extractor during compilation become the
 * release detail rows.
 */
package com.quarilix.rmaserver.handlers.release;

import com.quarilix.codegen.NdStandardFileProvider;
import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaCompilableProject;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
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
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCache;
import com.quarilix.rmaserver.handlers.lcm.NdLcmStateManager;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthorizationManager;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.server.java.dmp.NdDMLcmRulesProjectPromInnovatorLoader;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigWriter;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.NdOverrideExecModeRulesProjectPromInnovatorLoader;
import com.quarilix.server.deploy.dmp.NdDMPRulesProjectPromInnovatorLoader;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.tools.NdAdvisorProjectCompiler;
import com.quarilix.server.deploy.tools.NdAdvisorProjectCompilerOptions;
import com.quarilix.server.deploygen.NdConfigDefinitionToQDeployerModelAdapter;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.server.rules.NdRulesProjectInnovatorLoaderFactory;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdDefaultFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilterConfig;
import com.quarilix.template.repository.deploy.NdPromItemFilterConfig;
import com.quarilix.template.repository.deploy.NdPromProjectResourceLoader;
import com.quarilix.template.repository.deploy.NdRomExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorFactory;
import com.quarilix.template.repository.objects.NdPromContentUtil;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromItemContent;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RomEntryLockUtil;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds per-request generation state in instance fields, so within one request execute must fill
 * them before recordRelease and writeAuditLog read them.
 */
public class NdRmaAdbGenerationHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {
    private static final String repositoryFolderKey = "com_quarilix_repository_repositoryfolder";
    protected static final String _TESTING = "Testing";
    protected static final String _PRODUCTION = "Production";
    private static final String successStatus = "Success";
    private static final String failureStatus = "Failure";
    private static final String newline = "\n";
    private static final String entitySeparator = "__ND__";
    private static final String typeSeparator = "__TYPE__";
    /**
     * Filled by the unique id generator during generate_adb; later written to the release row and,
     * for non-server output, to the audit log.
     */
    private String adbUniqueId = null;
    private String releaseLabel = null;
    private String releaseComments = null;
    private String adbFileName = null;
    private String adbOutputPath = null;
    private String adbType = null;
    private String filePath = null;
    private String serverFilePath = null;
    private String deploymentManagerFilePath;
    /**
     * Starts as the request or storage path and is moved to the project's adb folder;
     * recordRelease writes error and log files under it, and the failure audit entry reports it.
     */
    private String adbLocation = null;
    /**
     * For project compilation this is the name plus ".adb"; compileDeployment replaces it with the
     * numbered service file name.
     */
    private String adbFullFileName = null;
    /**
     * Resolved adb output folder; the project-compilation branch rebuilds it only when it is still
     * null or blank.
     */
    private String adbDirectory = null;
    private NdRmaRepository repository = null;
    private NdRmaProject project = null;
    private NdRmaSessionProperties sessionProperties = null;
    private boolean auditEnabled = false;
    private boolean lcmEnabled = false;
    private boolean versionControlled =false;
    /**
     * Compiled server output name built by compileDeployment; reported only in server-type audit
     * entries.
     */
    String serFileName = null;
    /**
     * Static, so it is shared by every handler instance; buildServiceFileName reads it to number
     * the service file.
     */
    private static int serviceCounter = 0;

    public NdRmaAdbGenerationHandler() {
    }

    protected NdRmaSessionProperties getSessionProperties() {
        return this.sessionProperties;
    }

    protected void setSessionProperties(NdRmaSessionProperties v) {
        this.sessionProperties = v;
    }

    protected NdRmaProject getProject() {
        return this.project;
    }

    protected void setProject(NdRmaProject v) {
        this.project = v;
    }

    protected NdRmaRepository getRepository() {
        return this.repository;
    }

    protected void setRepository(NdRmaRepository v) {
        this.repository = v;
    }

    /**
     * Enforced only when the session has authorization enabled; otherwise every operation passes.
     * The user comes from the "userObject" session property, and a denial is thrown as a localized
     * AccessNotAllowed message naming the operation.
     */
    protected void checkAccess(NdActionRequest request, String operationName) throws NdRmaServerException {
        NdRmaSession rmaSession = getRmaSession(request);
        if (rmaSession.getSessionProperties().isAuthorizationEnabled()) {
            NdIRmaUser userObject = (NdIRmaUser)rmaSession.getSessionProperties().
                    getSessionProperty("userObject");
            boolean hasAccess = NdAdminHelper.canAccess(userObject, operationName);
            if (!hasAccess) {
                throw new NdRmaServerException(NdStrings.formatWithArg("AccessNotAllowed", operationName));
            }
        }
    }

    /**
     * Returns the action's response document in every case: early for an invalid session, an
     * access denial or unapproved entities, and otherwise after the branch for the action id has
     * set status, data, exceptions or warnings. Unknown action ids fall through with nothing set.
     */
    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException {

        NdRmaSession rmaSession = getRmaSession(request);
        NdAction action = request.getAction();
        // No session state is copied into the fields when the session is invalid, so later helpers
        // must not be reached on this path.
        if (!isSessionValid(request, rmaSession)) {
            return action.getDocumentForResponse();
        }


        String actionId = request.getActionId();
        NdRmaSessionProperties sProps = rmaSession.getSessionProperties();
        // These fields are read later by recordRelease, writeAuditLog, the extractor factories and
        // containsUnApprovedEntities, so they must be set before any branch runs.
        this.setRepository(rmaSession.getRepository());
        this.setProject(rmaSession.getProject());
        this.setSessionProperties(rmaSession.getSessionProperties());
        this.auditEnabled = NdAuditHelper.isAuditEnabled(rmaSession);
        this.lcmEnabled = rmaSession.getSessionProperties().isLCMEnabled();
        this.versionControlled = rmaSession.getRepository().isVersionControlled();

        // The cast happens before the action id is examined, so every branch assumes the session
        // project is compilable.
        NdRmaCompilableProject compilableProject = (NdRmaCompilableProject)rmaSession.getProject();
        if (actionId.equals("compile_project")) {
            // Compile the project
            try {
                // With no project there is nothing to compile and the action still reports
                // success.
                if (compilableProject != null) {
                    _compile(compilableProject, null);
                }
                action.setResponseStatus("success");
            } catch (NdRMAException rme) {
                // When the project has collected its own errors they replace the caught exception,
                // so the client sees every compile error rather than only the first thrown one.
                NdRMAException[] errors = compilableProject.getCompilationErrors();
                action.setResponseExceptions(errors != null ? errors : new NdRMAException[]{rme}, false);
            } catch (Exception ex) {
                action.setResponseExceptions(new Exception[]{ex});
            } finally
            {
                // Warnings are attached whether compilation succeeded or failed; an assertion
                // failure while reading them is ignored so it cannot hide the real result.
                if (compilableProject != null) {
                    try {
                        action.setResponseWarnings(compilableProject.getCompilationWarnings());
                    } catch (NdAssertionException aex) {
                    }
                }
            }
        } else if (actionId.equals("generate_adb_preinitialize")) {
            try {
                checkAccess(request, "DEPLOYMENT");
                NdDeploymentEntityExtractor extractor =
                    new NdDeploymentEntityExtractor((NdPromRulesProject)compilableProject.getPromProject(), true);
                NdRuleServiceDefinition[] rsdDefs = extractor.getAllRuleServiceDefintions();
                NdDeploymentDefinition[] ddefs = extractor.getAllDeploymentDefintions();
                NdSystemDefinition[] sdDefs = extractor.getAllSystemDefintions();

                String[] rsdNames = null;
                String[] ddNames = null;
                String[] sdrNames = null;


                // Each list ends with an extra localized "None" entry whose index equals the
                // definition count. With two rule service definitions the list is [A, B, None],
                // and choosing None later sends index 2, which fails the range check in
                // generate_adb.
                if (rsdDefs.length > 0) {
                    rsdNames = new String[rsdDefs.length + 1];
                    for (int i = 0; i < rsdDefs.length; i++) {
                        rsdNames[i] = rsdDefs[i].getName();
                    }
                    rsdNames[rsdDefs.length] = NdStrings.lookup("None");
                } else {
                    rsdNames = new String [] {NdStrings.lookup("None")};
                }
                if (ddefs.length > 0) {
                    ddNames = new String[ddefs.length + 1];
                    for (int i = 0; i < ddefs.length; i++) {
                        ddNames[i] = ddefs[i].getName();
                    }
                    ddNames[ddefs.length] = NdStrings.lookup("None");
                } else {
                    ddNames = new String [] {NdStrings.lookup("None")};
                }
                if (sdDefs.length > 0) {
                    sdrNames = new String[sdDefs.length + 1];
                    for (int i = 0; i < sdDefs.length; i++) {
                        sdrNames[i] = sdDefs[i].getName();
                    }
                    sdrNames[sdDefs.length] = NdStrings.lookup("None");
                } else {
                    sdrNames = new String [] {NdStrings.lookup("None")};
                }
                JSONObject definitionsJSON = null;
                try {
                    definitionsJSON = new JSONObject();
                    definitionsJSON.put("RSDNamesList", rsdNames);
                    definitionsJSON.put("DDNamesList", ddNames);
                    definitionsJSON.put("SDNamesList", sdrNames);
                } catch (JSONException jex) {
                    throw new NdRmaServerException(jex);
                }

                // The JSON travels inside a CDATA section under data/json-data, so its quotes and
                // brackets need no XML escaping.
                Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
                Element root = doc.createElement("data");

                Element node = doc.createElement("json-data");
                node.appendChild(doc.createCDATASection(definitionsJSON.toString()));
                root.appendChild(node);

                doc.appendChild(root);
                action.setResponseData(root);
                action.setResponseStatus("success");
            } catch (NdServerException e) {
                Exception ex = new Exception(NdStrings.lookup("DEFINITION_LIST_ERROR"));
                action.setResponseExceptions(new Exception[] {ex});
            } catch (NdRmaServerException e) {
                action.setResponseExceptions(new Exception[] {e});
            }
        } else if (actionId.equals("generate_adb")) {
            String ignoreUnApprovedEntities = null;
            try {
                checkAccess(request, "DEPLOYMENT");
            } catch (NdRmaServerException e) {
                action.setResponseExceptions(new Exception[] {e});
                return action.getDocumentForResponse();
            }
            // Only an explicit "false" (any case) for ignore_unapproved_entities triggers the
            // check; a missing parameter or any other value goes straight on to generation.
            if (lcmEnabled) {
                ignoreUnApprovedEntities = action.getRequestParameter("ignore_unapproved_entities");
                if (ignoreUnApprovedEntities != null) {
                    boolean ignoreUnapproved = ignoreUnApprovedEntities.equalsIgnoreCase("false") ? false : true;
                    if (!ignoreUnapproved) {
                        boolean hasUnApprovedEntities = containsUnApprovedEntities(rmaSession, lcmEnabled);
                        if (hasUnApprovedEntities) {
                           // Instead of generating, the request's options are echoed back with
                           // status UNAPPROVED_ENTITIES so the client can ask the user and
                           // resubmit.
                           writeUnapprovedEntitiesResponse(action, rmaSession);
                           return action.getDocumentForResponse();
                        }
                    }
                }

            }
            // Created before the try so the finally block can clean it up whatever path the
            // generation takes.
            NdRmaAdbUniqueIdGenerator uniqueIdGenerator = new NdRmaAdbUniqueIdGenerator(compilableProject,versionControlled);
            boolean isAuditEnabled = auditEnabled;
            // With auditing on, the project row is made to exist before generation, so
            // recordRelease can link the release to it.
            if (isAuditEnabled) {
                String location = rmaSession.getRepository().getRawRepositoryLocation();
                this._createOrGetProject(rmaSession.getProject().getLocation().toString(), location);
            }
            Document doc = null;
            Element root = null;
            doc = NdXMLParserFactory.getNewInstanceDOMDocument();
            // The response element is named "location" and receives the output folder; it is
            // attached as response data after the finally block, even when generation failed.
            root = doc.createElement("location");


            NdIRmaAuthorizationManager authManager = null;
            try {
                NdPromAuthorizationManager manager = compilableProject.getPromProject().getRomConnectionContext().getPromAuthorizationManager();
                // Repository authorization checks are switched off for the whole generation and
                // switched back on in the finally block below.
                if (manager instanceof NdIRmaAuthorizationManager) {
                    authManager = (NdIRmaAuthorizationManager)manager;
                    authManager.disableAuthorizationChecks();
                }

            
                releaseLabel = action.getRequestParameter("ADBReleaseLabel");
                releaseComments = action.getRequestParameter("ADBReleaseComments");

                adbFileName = action.getRequestParameter("ADBFileName");
                adbOutputPath = "";
                adbType = action.getRequestParameter("ADBType");
                // The display name stripped of special characters becomes the project folder under
                // the storage path.
                String incomingProjName = NdRmaAdbSupport.dropSpecialCharacters(compilableProject.getDisplayName());
                String applicationLocation = (String) getInitParameter("applicationRoot");
                String uploadedFile = (String) sProps.getSessionProperty("UploadedFileName");
                filePath = action.getRequestParameter("ADBFilePath");
                // An empty or literal "null" path parameter falls back to the session's file
                // storage location.
                if ("".equals(filePath) || "null".equals(filePath)) {
                    filePath = rmaSession.getSessionProperties().getFileStorageLocation();
                }
                filePath = NdRmaAdbSupport.addFileSeperator(filePath);
                serverFilePath = filePath;
                adbLocation = filePath;
                char separosChar = File.separatorChar;
                // When the display name is non-null all paths are rebuilt under it. With filePath
                // "/store/", name "Loan" and ADB name "rel1", the server path is "/store/Loan/adb"
                // before getFullPath resolves it against the application root; the upload folder
                // becomes "/store/Loan/upload/".
                if (incomingProjName != null && incomingProjName.trim().length() >= 0) {
                    serverFilePath = serverFilePath + incomingProjName + separosChar + "adb";
                    serverFilePath = NdRmaAdbSupport.getFullPath(serverFilePath, applicationLocation);
                    adbOutputPath = adbDirectory = serverFilePath;
                    NdXPathUtils.setNodeValue(root, adbOutputPath);
                    adbLocation = serverFilePath;
                    deploymentManagerFilePath = serverFilePath;
                    // The file names are appended directly to the resolved folder string, with no
                    // separator added here, giving for example the resolved folder followed by
                    // "rel1.dmanager" and "rel1.server".
                    deploymentManagerFilePath = deploymentManagerFilePath + adbFileName + "." + "dmanager";
                    serverFilePath = serverFilePath + adbFileName + "." + "server";
                    filePath = filePath + incomingProjName + separosChar + "upload" + separosChar;
                }

                filePath = NdRmaAdbSupport.getFullPath(filePath, applicationLocation);
                // The name of the previously uploaded server file is taken from the
                // "UploadedFileName" session property and looked up in the resolved upload folder.
                String uploadedFileLocation = filePath + uploadedFile;

                // The folder holding the server file is created if missing; its canonical path is
                // also the compiler's output folder for both deployment paths.
                File folder = new File((new File(serverFilePath)).getParent());
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                NdClassLoadingContext classloader = getClassLoadingContext2(rmaSession);
                // "server" means an uploaded server configuration: it is loaded, its rules loaders
                // are pointed at this repository, saved under the server path, then compiled
                // without a deployment-manager file.
                if (adbType.equals("server")) {
                    NdServerConfig serverConfig = null;
                    serverConfig = NdServerConfigLoader.getDefaultServerConfigLoader(classloader).load(uploadedFileLocation);
                    // Passing true makes the call throw when no rules loader in the upload could
                    // be configured, so an upload without repository-backed rules services is
                    // rejected before anything is saved.
                    configureServerConfigLoaders(serverConfig, rmaSession.getRepository(), true, this.lcmEnabled);
                    uniqueIdGenerator.generateUniqueIdForADBFile();
                    adbUniqueId = uniqueIdGenerator.getUniqueId();
                    NdServerConfigWriter.getDefaultServerConfigWriter().save(serverFilePath, serverConfig);
                    compileDeployment(adbFileName, serverFilePath, null/*no DM*/, folder.getCanonicalPath(), rmaSession);

                } else {
                    // Holds the chosen rule service, deployment and system definition indexes, in
                    // that order, and stays at zero unless all three kinds exist.
                    int indificies[] = new int[] {0,0,0};
                    NdDeploymentEntityExtractor extractor =
                        new NdDeploymentEntityExtractor((NdPromRulesProject)compilableProject.getPromProject(), true);
                    NdRuleServiceDefinition[] rsdDefs = extractor.getAllRuleServiceDefintions();
                    NdDeploymentDefinition[] ddefs = extractor.getAllDeploymentDefintions();
                    NdSystemDefinition[] sdDefs = extractor.getAllSystemDefintions();
                    // The stored definitions are used only when each kind exists and each
                    // requested index lies in range; the "None" entry's index equals the count and
                    // so selects direct project compilation. A missing or non-numeric index makes
                    // parseInt throw, which the generic catch records as a failure.
                    boolean usingPreCompiledObjects = false;

                    // index 0-RSD index, 1 - deployment index, 2 - system definition index
                    if (rsdDefs.length > 0 && ddefs.length > 0 && sdDefs.length > 0) {
                        indificies[0] = Integer.parseInt(action.getRequestParameter("RSDIndex"));
                        indificies[1] = Integer.parseInt(action.getRequestParameter("DDIndex"));
                        indificies[2] = Integer.parseInt(action.getRequestParameter("SDIndex"));
                        if (indificies[0] < rsdDefs.length && indificies[1] < ddefs.length && indificies[2] < sdDefs.length) {
                            usingPreCompiledObjects = true;
                            // The generator is narrowed to the chosen rule service definition
                            // before the id is generated.
                            uniqueIdGenerator.setRsds(new NdRuleServiceDefinition[] {rsdDefs[indificies[0]]});
                        }
                    }
                    uniqueIdGenerator.generateUniqueIdForADBFile();
                    adbUniqueId = uniqueIdGenerator.getUniqueId();
                    if (usingPreCompiledObjects) {
                        NdConfigDefinitionToQDeployerModelAdapter adapter = createQDeployerAdapter(compilableProject.getPromProject(),
                                                                                                   folder.getCanonicalPath(),
                                                                                                   indificies[0],
                                                                                                   indificies[1],
                                                                                                   indificies[2]
                                                                                                   );
                        NdDeploymentManagerConfig dmConfig = null;
                        NdServerConfig serverConfig2 = null;
                        dmConfig = adapter.getDeploymentManagerConfig();
                        serverConfig2 = adapter.getServerConfig();
                        // The adapter's configurations are written next to each other in the
                        // output folder; the rules loaders are set up with no repository, which
                        // cannot raise the upload error.
                        NdServerConfigWriter.getDefaultServerConfigWriter().save(serverFilePath, (NdDeployRulesServerConfig)serverConfig2);
                        configureServerConfigLoaders(serverConfig2, null, false, this.lcmEnabled);
                        // A deployment-manager file is written and compiled only when the adapter
                        // produced one; otherwise only the server file is compiled.
                        if (dmConfig != null) {
                            configureDeploymentManagerLoaders(dmConfig, lcmEnabled);
                            NdDeploymentManagerConfigWriter dmw = NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter();
                              dmw.save(deploymentManagerFilePath, dmConfig);
                        }
                        compileDeployment(adbFileName, serverFilePath, dmConfig != null ? deploymentManagerFilePath : null, folder.getCanonicalPath(), rmaSession);
                    } else {
                        if (incomingProjName != null && incomingProjName.trim().length() >= 0) {
                            // This rebuild only runs when the earlier path step left adbDirectory
                            // blank; the output file becomes the requested name plus ".adb".
                            if (adbDirectory == null || "".equals(adbDirectory.trim())) {
                                adbDirectory = incomingProjName + separosChar + "adb";
                                adbDirectory = NdRmaAdbSupport.getFullPath(adbDirectory, applicationLocation);
                            }
                            adbLocation = adbDirectory;
                            NdXPathUtils.setNodeValue(root, adbLocation);
                            adbFullFileName = adbFileName + "." + "adb";
                        }
                        // Compiles the project itself into an .adb file in the chosen folder,
                        // using the session-dependent extractor.
                        compileRulesProjectToAdb((NdPromProject)compilableProject.getPromProject(), adbDirectory, rmaSession);

                    }
                }
                // Reached only when every step above returned normally; all failures are recorded
                // through the catch blocks below.
                recordRelease(rmaSession, adbLocation, null /*no error*/, successStatus, true/*Success*/);
                action.setResponseStatus("success");
            } catch (NdRMAException rme) {
                // The thrown exception comes first, followed by the project's collected errors.
                // Two collected errors give an array of three with the thrown one at index 0.
                NdRMAException[] errors = compilableProject.getCompilationErrors();
                NdRMAException[] e = null;
                if (errors != null && errors.length > 0) {
                    e = new NdRMAException[errors.length + 1];
                    e[0] = rme;
                    System.arraycopy(errors, 0, e, 1, errors.length);
                } else {
                    e = new NdRMAException[] {rme};
                }
                action.setResponseExceptions(e);
                recordRelease(rmaSession, adbLocation, rme, rme.getMessage(), false/*failure*/);
            } catch (NdCompilationException ce) {
                ce.printStackTrace();
                // Details are rebuilt from the project's source positions; if the project itself
                // cannot be loaded, the exception's full message is used instead.
                String errorDetails = null;
                try {
                    errorDetails = this.buildCompileErrorDetails(ce, compilableProject.getPromProject());
                } catch (NdRMAException e) {
                    errorDetails = (ce.fullMessage());
                }
                recordRelease(rmaSession, adbLocation, ce, errorDetails, false/*failure*/);
                action.setResponseExceptions(new Exception[] {new Exception(NdStrings.formatWithArg("CompileErrorMessage", (ce.getErrorCount() + "")) +
                                                                         "<BR>\n" + errorDetails + "<BR>\n")});
            } catch (IOException ioe) {
                // Each failure is shown to the client and also recorded with its message as the
                // release comment and failure status.
                action.setResponseExceptions(new Exception[] {ioe});
                recordRelease(rmaSession, adbLocation, ioe, ioe.getMessage(), false/*failure*/);
            } catch (Exception e) {
                action.setResponseExceptions(new Exception[] {e});
                recordRelease(rmaSession, adbLocation, e, e.getMessage(), false/*failure*/);
            } finally {
                try {
                    // Cleanup failures are ignored so they cannot replace the outcome already set
                    // on the action.
                    NdRmaAdbSupport.clearCache();
                    if (uniqueIdGenerator != null) {
                        uniqueIdGenerator.clean();
                    }
                } catch (Exception ex) {
                }
                // Re-enables checks only if this request disabled them and they are still off.
                if (authManager != null && !authManager.isAuthorizationChecksEnabled()) {
                    authManager.enableAuthorizationChecks();
                }
            }
            action.setResponseData(root);
        }
        return action.getDocumentForResponse();
    }

    /**
     * Echoes the request's generation options back as JSON so the same request can be resent;
     * org.json drops any key whose value is null, so absent parameters are simply left out.
     */
    private void writeUnapprovedEntitiesResponse(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
        Document document = null;
        Element root = null;
        JSONObject jOptionMap = new JSONObject();
        try {
            String releaseLabel = action.getRequestParameter("ADBReleaseLabel");
            String releaseComments = action.getRequestParameter("ADBReleaseComments");

            String adbFileName = action.getRequestParameter("ADBFileName");
            String adbType = action.getRequestParameter("ADBType");
            action.getRequestParameter("ADBFilePath");
            // The same empty or "null" fallback to the session storage location as in
            // generate_adb, so the echoed path matches what generation would use.
            String adbFilePath = action.getRequestParameter("ADBFilePath");
            if ("".equals(adbFilePath) || "null".equals(adbFilePath)) {
                adbFilePath = rmaSession.getSessionProperties().getFileStorageLocation();
            }
            String rsdIndex = action.getRequestParameter("RSDIndex");
            String ddIndex = action.getRequestParameter("DDIndex");
            String sdIndex = action.getRequestParameter("SDIndex");

            jOptionMap.put("ADBReleaseLabel", releaseLabel);
            jOptionMap.put("ADBReleaseComments", releaseComments);
            jOptionMap.put("ADBFileName", adbFileName);
            jOptionMap.put("ADBType", adbType);
            jOptionMap.put("ADBFilePath", adbFilePath);
            jOptionMap.put("RSDIndex", rsdIndex);
            jOptionMap.put("SDIndex", sdIndex);
            jOptionMap.put("DDIndex", ddIndex);
        } catch (JSONException e) {
            throw new NdRmaServerException(e);
        }

        document = NdXMLParserFactory.getNewInstanceDOMDocument();
        root = document.createElement("data");

        Element node = document.createElement("json-data");
        node.appendChild(document.createCDATASection(jOptionMap.toString()));
        root.appendChild(node);
        document.appendChild(root);

        // A distinct status string lets the client tell this reply apart from success and from
        // failures carrying exceptions.
        action.setResponseStatus("UNAPPROVED_ENTITIES");
        action.setResponseData(root);

    }

    /**
     * Compiles the project with repository authorization checks turned off and restores them in
     * finally even if compilation throws. A null discrepancy setting counts as false.
     */
    protected void _compile(NdRmaCompilableProject currentProject,
                              NdPromEntityContentExtractor extractor) throws NdRmaServerException,
                                                          NdRMAException {

        NdIRmaAuthorizationManager authManager = null;
        NdPromAuthorizationManager manager = currentProject.getPromProject().getRomConnectionContext().getPromAuthorizationManager();
        try {
            if (manager instanceof NdIRmaAuthorizationManager) {
                authManager = (NdIRmaAuthorizationManager)manager;
                authManager.disableAuthorizationChecks();
            }
            Boolean warnOnDiscrepancies =  DmpUploadChecks.getWarnOnDiscrepancies(currentProject.getPromProject());
            currentProject.compile(extractor, warnOnDiscrepancies == null? false : warnOnDiscrepancies.booleanValue());

        } finally {
            if (authManager != null && !authManager.isAuthorizationChecksEnabled()) {
                authManager.enableAuthorizationChecks();
            }
        }
    }

    /**
     * Loads the project's resources through the chosen extractor, then writes the compiled project
     * to a buffered file stream that is always closed in finally. Compile errors become a plain
     * Exception carrying the formatted details; other expected failures keep only their messages.
     */
    private void compileRulesProjectToAdb(NdPromProject project, String adbPath,
                                          NdRmaSession rmaSession) throws NdWrappedException, NdWrappedRuntimeException,
                                                                          IOException, Exception {
        String outputFileName = null;
        // The output name is built only when the folder path has no ".adb" in it, as adbPath plus
        // the ADB name plus ".adb".
        if (adbPath.indexOf(".adb") ==-1) {
            outputFileName = adbPath + adbFileName + "." + "adb";
        }
        OutputStream outputStream = null;
        try {
            File folder = new File(adbPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            NdClassLoadingContext classloader = getClassLoadingContext2(rmaSession);
            NdProjectResource projectResource = null;
            // Execution-mode overrides, when the project needs them, are applied while loading so
            // the compiled output reflects them.
            NdExecutionModeOptions execModeOptions =
                NdOverrideExecModeRulesProjectPromInnovatorLoader.createOverrideExecutionModeOptionsIfNeeded((NdPromRulesProject)project);
            NdPromProjectResourceLoader projectLoader =
                new NdPromProjectResourceLoader(project, (NdClassLoadingContext)classloader, 2,
                                                        execModeOptions);

            // The extractor records each entity's version while the project is loaded;
            // _getReleaseDetails later turns those records into release details.
            NdPromEntityContentExtractor extractor = this._getRequiredExtractor(project, rmaSession);
            projectResource =
                    projectLoader.loadProjectResource((NdPromRulesProject)project, project.getStorageName(), (NdPromEntityContentExtractor)extractor);

            outputStream = new BufferedOutputStream( new FileOutputStream(outputFileName) );
            boolean useSystemScript = true;
            boolean removeUnusedExternalClasses = false;
            boolean keepUnusedExplicitImports = true;
            NdAdvisorProjectCompiler compiler =
                this.createAdvisorCompiler(rmaSession, useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);

            compiler.setClassLoadingContext(classloader);
            // Project compilation keeps unused explicit imports and does not remove unused
            // external classes, the reverse of compileDeployment.
            compiler.compileAdvisorProject(outputFileName, projectResource, outputStream,
                                           1, useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);

        } catch (NdRomException re) {
            // Repository errors are rethrown unchecked, so they bypass the Exception wrapping
            // below and reach the caller's generic catch.
            throw new NdWrappedRuntimeException(re);
        } catch (NdCompilationException ce) {
            ce.printStackTrace();
            String errorDetails = this.buildCompileErrorDetails(ce, project);

            throw new Exception(NdStrings.formatWithArg("CompileErrorMessage", (ce.getErrorCount() + "")) +
                                                                     "<BR>\n" + errorDetails + "<BR>\n");
        } catch (IllegalArgumentException iae) {
            throw new Exception(iae.getMessage());
        } catch (IOException ioe) {
            throw new Exception(ioe.getMessage());
        } catch (NdWrappedException ioe) {
            throw new Exception(ioe.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Turns each compiler message into text. Rulebase messages with a findable source gain the
     * entity location and content type; all others use their own text. Messages are appended one
     * after another with nothing between them.
     */
    private String buildCompileErrorDetails(NdCompilationException ce, NdPromProject project)
        throws NdRMAException {
        StringBuffer errorDetails = new StringBuffer();
        NdCompilationMessage[] messages = ce.getMessages();
        if (messages.length > 0) {
            // A separate loader with source tracking is needed so message positions can be mapped
            // back to repository entities.
            NdPromProjectResourceLoader loader = new NdPromProjectResourceLoader(project);
            loader.setTrackSourcePositions(true);
            try {
                loader.loadProject((NdPromRulesProject)project);
            } catch (NdRomException re) {
                throw new NdRMAException(re);
            }
            for (int i = 0; i < messages.length; i++) {
                // message types 1 and 3 carry rulebase source positions
                if(messages[i].getType() == 1 || messages[i].getType() == 3){
                    // Types 1 and 3 are treated as rulebase messages and cast, so their source
                    // positions can be used.
                    NdRulebaseCompilationMessage messageObject = (NdRulebaseCompilationMessage)messages[i];
                    String errorDetail = messageObject.getPrimaryDescription();
                    String secondaryDescription = messageObject.getSecondaryDescription();
                    // Joining secondary description and text then cutting after the first colon
                    // keeps everything past that colon. For "Rule R1: bad" and text "x" the kept
                    // part is " bad\nx", appended below the primary description.
                    String msg = secondaryDescription + newline + messageObject.getText();

                    if (msg != null) {
                        String errorMessage = msg.substring(msg.indexOf(":") + 1, msg.length());
                        errorDetail = errorDetail + newline + errorMessage;
                    }

                    messageObject.setRuleBaseInfoHidden(true);
                    // The source span is looked up in the loader's content index; a span matching
                    // no entity falls back to the message's own text.
                    NdPromEntityContent content = loader.getContentIndex().
                        findContent(messageObject.getSourcePosition().getBegIndex(),
                                              messageObject.getSourcePosition().getEndIndex());
                    if (content != null) {
                        NdPromItem item = resolveItem(content);
                        // Each entry reads description, then entitySeparator and the item
                        // location, then typeSeparator and the content type, so the client can
                        // split them apart.
                        errorDetails.append(errorDetail).append(entitySeparator).append(item.getLocation()).append(typeSeparator).
                            append(NdPromProjectUtil.getContentType(item));
                    } else {
                        errorDetails.append(messages[i].toString());
                    }
                }else{
                	errorDetails.append(messages[i].toString());
                }
            }
        }
        return errorDetails.toString();
    }

    /**
     * Item content gives its item directly; other content is mapped to the item that contains it.
     */
    private NdPromItem resolveItem(NdPromEntityContent content) {
        NdPromItem resolvedItem = null;
        if (content instanceof NdPromItemContent) {
            resolvedItem = ((NdPromItemContent)content).getItem();
        } else {
            resolvedItem = NdPromContentUtil.getContainerItem(content.
                    getContentContainer());
        }
        return resolvedItem;
    }

    /**
     * Writes an error file under outputPath when an exception is given. Without auditing it writes
     * an ADB generation log; with auditing it writes the audit entry, then a release action and
     * its details in one transaction. It ends by clearing the support cache.
     */
    private void recordRelease(NdRmaSession session, String outputPath, Exception ex, String errReport, boolean isSuceesful) {
        Long releaseId = null;
        String event = isSuceesful ? successStatus :failureStatus;
        if (ex != null) {
            try {
                NdRmaAdbSupport.logError(outputPath, "adbError_", ex);
            } catch (IOException ioe) {
            }
        }
        // The log writers' IO failures are ignored so recording never replaces the generation
        // result.
        if (!this.auditEnabled) {
            try {
                NdRmaAdbSupport.generateAdbLog(outputPath, "adbGeneration_", null);
            } catch (IOException ioe) {
            }
        } else {
            // The audit id is stored on the release action and links the two records.
            releaseId = writeAuditLog(session, event);
            String repositoryLocation = this.getRepository().getRawRepositoryLocation();
            String projectLocation = this.getProject().getLocation().toString();

            NdSecrtyUser userObject =
                          ((NdIRmaUser)this.getSessionProperties().getSessionProperty("userObject")).getNativeBeanUserObject();
            NdIDataSession hibernateSession = null;
            NdIDataTransaction t = null;
            // Ensures the project row exists so its id can be set as the release's source project.
            NdRmaDBProject rmaProject = this._createOrGetProject(projectLocation, repositoryLocation);

            try {
                // The release action must be saved first, because each detail takes the action's
                // id before being saved.
                hibernateSession = NdDataAccessorFactory.getDataSessionFactory().openSession();
                t = hibernateSession.beginTransaction();
                NdReleaseAction action = new NdReleaseAction();
                action.setAuditLogId(releaseId);
                action.setStartTime(NdLcmUtils.getCurrentDateInGMT());
                action.setEndTime(NdLcmUtils.getCurrentDateInGMT());
                action.setComments(errReport);
                if (isSuceesful) {
                    action.setReleaseState(successStatus);
                } else {
                    action.setReleaseState(failureStatus);
                }
                action.setUserId(userObject.getUserPartyId());
                action.setSrcProjectId(rmaProject.getRmaProjectId());
                action.setReleaseType("ADB");
                action.setAdbUniqueId(adbUniqueId);
                action.setReleaseLabel(releaseLabel);
                action.setComments(releaseComments);
                //Set advisor version and Java version details
                String javaVendor = NdSystemProperties.getSystemProperty("java.vendor");
                String displayName = javaVendor + " - " + NdSystemProperties.getJavaVersion();
                NdProductInfo pi = new NdProductInfo("NdAdvisor");
                String productLabel = pi.getVersion() + " - " + pi.getBuildNumber();
                action.setJavaVersion(displayName);
                action.setAdvisorVersion(productLabel);
                hibernateSession.saveOrUpdate(action, false);
                // Details come from the versions recorded during extraction and are read before
                // clearCache runs at the end of this method.
                Set details = _getReleaseDetails();
                NdReleaseDetails detail = null;
                for (Iterator iter = details.iterator(); iter.hasNext();) {
                    detail = (NdReleaseDetails)iter.next();
                    detail.setReleaseActionId(action.getReleaseActionId());
                    hibernateSession.saveOrUpdate(detail, false);
                }
                t.commit();
            } catch (Exception getEx) {
                try {
                    // Any failure rolls the transaction back and is swallowed; the session is
                    // closed in finally either way.
                    t.rollback();
                } catch (Exception ex1) {
                }
            } finally {
                try {
                    hibernateSession.close();
                } catch (Exception sEx) {
                }
            }
        }
        NdRmaAdbSupport.clearCache();
    }

    /**
     * Builds a project bean from the two locations and returns the cached one if an equal project
     * is known. Otherwise it saves the new bean and adds it to the cache, so repeated calls for
     * one project save it only once.
     */
    protected NdRmaDBProject _createOrGetProject(String projectLocation,
            String repositoryLocation) {
        NdRmaDBProject rmaProject = new NdRmaDBProject();
        rmaProject.setProjectLocation(projectLocation);
        rmaProject.setRepositoryLocation(repositoryLocation);
        rmaProject.setLastUpdatedDate(NdLcmUtils.getCurrentDateInGMT());

        if (!NdLcmCache.existsRmaProject(rmaProject)) {
            NdDataAccessorFactory.getLCMDao().saveOrUpdate(rmaProject);
            NdLcmCache.updateRmaProjectCache(rmaProject);
        } else {
            rmaProject = NdLcmCache.getRmaProject(rmaProject);
        }
        return rmaProject;
    }

    /**
     * Strips the last extension and appends "_service_", the counter and ".adb". With
     * "rel1.server" and the counter at its initial 0, the dot at index 4 gives
     * "rel1_service_0.adb"; a name whose only dot is at index 0 is kept whole.
     */
    private static String buildServiceFileName(String adbFullFileName) {
        int counter = serviceCounter;
        String finalName = null;
        String fileName = adbFullFileName;
        String fileExt = "adb";

        int index = adbFullFileName.lastIndexOf(".");
        if (index > 0) {
            fileName = adbFullFileName.substring(0, index);
        }
        finalName = fileName + "_service_" + Integer.toString(counter) + "." + fileExt;
        return finalName;

    }

    /**
     * Compiles a server configuration, or a deployment-manager configuration with its server file,
     * using the deployment compiler settings. The output names are kept in fields for the audit
     * log.
     */
    private void compileDeployment(String adbFileName, String serverFilePath, String dmFilePath, String outputPath, NdRmaSession rmaSession)
          throws Exception {

              // The ".server" name goes through buildServiceFileName, so the audit log reports the
              // numbered ".adb" service name.
              if (adbFileName != null) {
                  this.serFileName =
                          NdAdvisorProjectCompiler.createOutputFileName(adbFileName.trim(),
                                                                        "_ser",
                                                                        ".server");
                  this.adbFullFileName = this.adbFileName + "." + "server";
                  this.adbFullFileName = buildServiceFileName(this.adbFullFileName);
              }

              String serverFileLocation = null;
              if (serverFilePath != null) {
                  serverFileLocation = serverFilePath.trim();
              }

              NdClassLoadingContext classloader = getClassLoadingContext2(rmaSession);          
              boolean useSystemScript = true;
              boolean removeUnusedExternalClasses = true;
              boolean keepUnusedExplicitImports = false;
              NdAdvisorProjectCompiler compiler = this.createAdvisorCompiler(rmaSession, useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);              
              compiler.setClassLoadingContext(classloader);
              // Without a deployment-manager file only the server file is compiled, to the _ser
              // output name with no file provider.
              if (dmFilePath == null) {
                  compiler.compileServerDeployment(serverFileLocation, this.serFileName /*output server file name*/,
                                                  null /*no std file provider*/
                                                  ,
                                                  1,useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports);
              } else {
                  // In the deployment-manager path both files are passed by bare name and found
                  // through a file provider rooted at the output folder, so both must lie in that
                  // folder.
                  NdStandardFileProvider fileProvider = new NdStandardFileProvider();
                  fileProvider.setLocation(outputPath);
                  compiler.compileDeploymentManagerDeployment(new File(dmFilePath).getName(),
                                                              new String[] {new File(serverFileLocation).getName()},
                                                              fileProvider, null);
              }

          }

    /**
     * Reuses the template manager's class-loading context when it is already native-extensible;
     * otherwise it asks for an extensible context built around it.
     */
    private NdClassLoadingContext getClassLoadingContext2(NdRmaSession rmaSession) {
        NdRmaCompilableProject project = (NdRmaCompilableProject)rmaSession.getProject();
        NdPromProject promProject = project.getPromProject();
        NdClassLoadingContext classloader =
            promProject.getTemplateManager().getProviderContext().getClassLoadingContext();
        NdClassLoadingContext newContext = null;
        boolean dynamic = classloader instanceof NdNativeExtensibleClassLoadingContext ? true : false;
        if (!dynamic) {
            newContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(promProject.getTemplateManager().getProviderContext().getSetOperationEngineInfo(),
                                                                                                    classloader);

        } else {
            newContext = classloader;
        }
        return newContext;
    }

    /**
     * Builds a compiler from the given option flags and picks the extractor factory by the
     * session's LCM setting. Both factories receive the handler's lcmEnabled value as their
     * version flag.
     */
    private NdAdvisorProjectCompiler createAdvisorCompiler(NdRmaSession rmaSession, 
                                                           boolean useSystemScript, boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports ) {
        NdAdvisorProjectCompilerOptions compilerOptions =
            this.createCompilerOptions(useSystemScript, removeUnusedExternalClasses, keepUnusedExplicitImports );
        NdAdvisorProjectCompiler compiler = new NdAdvisorProjectCompiler(compilerOptions);
        if(rmaSession.getSessionProperties().isLCMEnabled()){
          NdRomExtractorConfig extractorConfig = new NdRomExtractorConfig();
          extractorConfig.setRomExtractorFactory(new _NdRomAdbVersionedExtractorFactory(lcmEnabled));
        
          compiler.setRomExtractorConfig(extractorConfig);
        }
        else{
            NdRomExtractorConfig extractorConfig = new NdRomExtractorConfig();
            extractorConfig.setRomExtractorFactory(new NonVersionedExtractorFactory(lcmEnabled));
            compiler.setRomExtractorConfig(extractorConfig);
        }
        
        return compiler;
    }

    /**
     * Chooses the content extractor for direct project compilation by the session's LCM setting.
     * Both kinds record instance versions, and both take the handler's lcmEnabled value.
     */
    protected NdPromEntityContentExtractor _getRequiredExtractor(NdPromProject project, NdRmaSession rmaSession) {
        NdPromEntityContentExtractor extactor = null;
        NdRomSchemaSupport romSchemaSupport =
            new NdRomSchemaSupport(project.getRomConnectionContext().getSchemaManager());
        if(rmaSession.getSessionProperties().isLCMEnabled()){
            extactor = new NdRmaAdbVersionEntityContentExtractor(romSchemaSupport, this.lcmEnabled);
        }
        else{
    
            extactor = new AdbEntityContentExtractor(romSchemaSupport, this.lcmEnabled);
        }
        
        return extactor;
    }

    /**
     * Everything except the three flags is fixed: no code generation, warnings shown, no
     * verbosity, no compiled trace, server built-ins used and no native debug info.
     */
    private NdAdvisorProjectCompilerOptions createCompilerOptions(boolean useSystemScript, boolean removeUnusedExternalClasses, boolean keepUnusedExplicitImports  ) {
        NdAdvisorProjectCompilerOptions compilerOptions = new NdAdvisorProjectCompilerOptions();
        compilerOptions.setGenerateCodeEnabled(false);
        compilerOptions.setGenerateCodeFactory(null);
        compilerOptions.setShowWarningsEnabled(true);
        compilerOptions.setVerbose(false);
        compilerOptions.setCompiledTraceEnabled(false);
        compilerOptions.setUseServerBuiltIns(true);
        compilerOptions.setNativeDebugInfoEnabled(false);
        compilerOptions.setUseSystemScript(useSystemScript);
        compilerOptions.setRemoveUnusedExternalClassesEnabled(removeUnusedExternalClasses);
        compilerOptions.setKeepUnusedExplicitImportsEnabled(keepUnusedExplicitImports);
        return compilerOptions;
    }

    /**
     * Compiler-side factory that supplies the versioned content extractor with the flag given at
     * construction.
     */
    public static class _NdRomAdbVersionedExtractorFactory extends NdRomExtractorFactory {
        private boolean versionControlled = false;

        public _NdRomAdbVersionedExtractorFactory(boolean isVersionControlled) {
            super();
            this.versionControlled = isVersionControlled;
        }

        public _NdRomAdbVersionedExtractorFactory(String className ,boolean isVersionControlled) {
            super(className);
            this.versionControlled = isVersionControlled;
        }

        public _NdRomAdbVersionedExtractorFactory(String className, Object[] args, boolean isVersionControlled) {
            super(className, args);
            this.versionControlled = isVersionControlled;
        }

        /**
         * Returns null when the extractor cannot be built, because the repository error is
         * swallowed.
         */
        public synchronized NdRomExtractor newExtractor(NdRomExtractorConfig config,
                                                        NdRomConnectionContext context) {
            NdRomExtractor extractor = null;
            try {
                extractor = new NdRmaAdbVersionEntityContentExtractor(config, context, this.versionControlled);
            } catch (NdRomException re) {
            }
            return extractor;
        }

    }


    /**
     * Compiler-side factory for sessions without LCM; it supplies AdbEntityContentExtractor and,
     * like the versioned factory, returns null if construction fails.
     */
    protected static class NonVersionedExtractorFactory extends NdRomExtractorFactory {
        private boolean versionControlled = false;

        public NonVersionedExtractorFactory(boolean isVersionControlled) {
            super();
            this.versionControlled = isVersionControlled;
        }

        public NonVersionedExtractorFactory(String className, boolean isVersionControlled) {
            super(className);
            this.versionControlled = isVersionControlled;
        }

        public NonVersionedExtractorFactory(String className, Object[] args, boolean isVersionControlled) {
            super(className, args);
            this.versionControlled = isVersionControlled;
        }

        public synchronized NdRomExtractor newExtractor(NdRomExtractorConfig config,
                                                        NdRomConnectionContext context) {
            NdRomExtractor extractor = null;
            try {
                extractor = new AdbEntityContentExtractor(config, context, this.versionControlled);
            } catch (NdRomException re) {
            }
            return extractor;
        }

    }

    /**
     * Records the version of each extracted instance for the release details and can restrict
     * extraction to a filtered view of the project. Filtering is available only when built with a
     * non-null extractor configuration.
     */
    protected static class AdbEntityContentExtractor extends NdPromDefaultEntityContentExtractor implements  NdFilteredPromProjectExtractor {
        private NdFilteredPromProjectExtractor filteredExtractor = null;

        /**
         * With a configuration, a default filtered extractor is created; without one, the filter
         * setters do nothing.
         */
        public AdbEntityContentExtractor(NdRomExtractorConfig config, NdRomConnectionContext context, boolean versionControlled) throws NdRomException {
            super(config, context, new NdRmaAdbPromItemExtractor(config, context, versionControlled), true);
            if (config != null) {
            	filteredExtractor = new NdDefaultFilteredPromProjectExtractor(config, context);
            }

        }

        /**
         * This constructor sets up no filtered extractor, so extraction uses the whole project.
         */
        public AdbEntityContentExtractor(NdRomSchemaSupport romSchemaSupport, boolean isVersioned) {
            super(romSchemaSupport, new NdRmaAdbPromItemExtractor(romSchemaSupport, isVersioned));
        }

        public void setItemFilterConfig(NdPromItemFilterConfig config) {
            if (filteredExtractor != null) {
                filteredExtractor.setItemFilterConfig(config);
            }       
        }

        public void setEntityFilterConfig(NdPromEntityFilterConfig config) {
            if (filteredExtractor != null) {
                filteredExtractor.setEntityFilterConfig(config);
            }
        }
        
        /**
         * With no filtered extractor the project is returned as given.
         */
        public NdPromProject extractFilteredProject(NdPromProject project) throws NdRomException {
            if (filteredExtractor != null) {
                return filteredExtractor.extractFilteredProject(project);
            } else {
                return project;
            }
        }
        
        /**
         * In version-controlled repositories the item's own version id is used, falling back to
         * the current id of its version set. Lookup errors are swallowed and leave whatever
         * version was found, possibly empty or null, which _getReleaseDetails later turns into an
         * empty string.
         */
        protected void extractInstance(NdPromInstance instance, Vector entityContent) throws NdRomException {
            NdPromItem item = instance.getItem();
            NdLocation location = item.getLocation();
            String version = "";

            if(instance.getProject().getRomConnectionContext().isVersionControlledRepository()){
                try {
                    version = item.getVersionId();
                    if (version == null || version.length() == 0) {
                        NdRepositoryVersionResultSet versionSet = RomEntryLockUtil.getVersionResultSet(instance.getItem());
                        if (versionSet != null) {
                            version = versionSet.getCurrentVersionId();
                        }
                    }
                } catch (Exception exception) {
                }
            }

            // The record is taken before the default extraction runs, so an instance is listed
            // even if that extraction then fails.
            NdRmaAdbSupport.addInstanceVersionInfoForLogging(NdRmaAdbSupport.prepareInstanceVersionInfo(item,
                                                                                                instance.getProject().getStorageName(),
                                                                                                location.toString(),
                                                                                                version));
            super.extractInstance(instance, entityContent);

        }
        
        /**
         * Filtering runs first, so only entities kept by the filter configuration are extracted.
         */
        @Override
        public NdPromEntityContent[] extract(NdPromProject project) throws NdRomException {
            return super.extract(extractFilteredProject(project));
        }

    }

    /**
     * Extracts the definitions again and builds a deployer adapter from the three chosen ones,
     * sending its output to incomingPath. It throws a localized error if any kind is missing or a
     * chosen entry is null.
     */
    private NdConfigDefinitionToQDeployerModelAdapter createQDeployerAdapter( NdPromProject project, String incomingPath, 
                                                                              int rsdIndex, int ddIndex, int sdIndex)
         throws NdRMAException, NdServerException{

        NdDeploymentEntityExtractor extractor =
            new NdDeploymentEntityExtractor((NdPromRulesProject)project, true);
        NdRuleServiceDefinition[] rsdDefs = extractor.getAllRuleServiceDefintions();
        NdDeploymentDefinition[] ddefs = extractor.getAllDeploymentDefintions();
        NdSystemDefinition[] sdDefs = extractor.getAllSystemDefintions();
        // An index at or past a list's end would throw out of range here; execute calls this only
        // after checking all three indexes.
        if ( rsdDefs.length < 1 || ddefs.length < 1 || sdDefs.length < 1) {
            throw new NdRMAException(NdStrings.lookup("ProjectMustHaveDeploymentDescriptorsToPreCompile"));
        }
        NdRuleServiceDefinition rsdDef = rsdDefs[rsdIndex];
        NdDeploymentDefinition dDef = ddefs[ddIndex];
        NdSystemDefinition sysDef = sdDefs[sdIndex];
        if (rsdDef == null || dDef == null || sysDef == null) {
            throw new NdRMAException(NdStrings.lookup("ProjectMustHaveDeploymentDescriptorsToPreCompile"));
        }
        // Absolute paths and both target directories set to the output folder make the generated
        // configuration point at that folder.
        dDef.setUsingAbsolutePath(new Boolean(true));
        sysDef.setTargetDirectory(incomingPath);
        sysDef.setTargetSourceDirectory(incomingPath);
        NdConfigDefinitionToQDeployerModelAdapter adapter =
            extractor.createQDeployerModelAdapter(rsdDef, dDef, sysDef);
        return adapter;
    }

    /**
     * Picks the loader class from the DMP and LCM settings and, when a repository is given, hands
     * the loader its workspace connection. Returns false for a null loader or a repository without
     * an accessor factory, and true otherwise.
     */
    private static boolean configureRulesProjectLoader(NdRulesProjectInnovatorLoaderFactory loader, NdRmaRepository repository, boolean lcmEnabled)
        throws NdRMAException {
        boolean wasConfigured = false;
        if (loader != null) {
            // With DMP on, LCM picks the LCM-aware loader; with DMP off, the execution-mode
            // override loader is used whatever the LCM setting.
            if (NdDMPUtil.isDmpEnabled()) {
                if(lcmEnabled){
                    loader.setJavaName(NdDMLcmRulesProjectPromInnovatorLoader.class.getName());
                }
                else{
                    loader.setJavaName(NdDMPRulesProjectPromInnovatorLoader.class.getName());
                }
            } else {

                loader.setJavaName(NdOverrideExecModeRulesProjectPromInnovatorLoader.class.getName());
            }
            // Without a repository no connection is needed, so the loader counts as configured.
            if (repository != null) {
                NdInnovatorRepositoryAccessorFactory accessorFactory =
                    loader.getInnovatorRepositoryAccessorFactory();
                if (accessorFactory == null)
                    return wasConfigured;
                else {
                    accessorFactory.setWorkspaceConnection((NdWorkspaceConnection)repository.getRepositoryConnection());
                    wasConfigured = true;
                }
            } else {
                wasConfigured = true;
            }
        }
        return wasConfigured;
    }

    /**
     * Reconfigures the loader of every rules service in the server configuration. Other service
     * kinds are left as they are, and any single configured loader is enough.
     */
    private static void configureServerConfigLoaders(NdServerConfig serverConfig, NdRmaRepository repository, boolean uploadCorrectServer, boolean lcmEnabled)
        throws NdRMAException {
        NdServiceConfig[] servicesConfigs = serverConfig.getServiceConfig();
        boolean isConfigured = false;
        for (int i = 0; i < servicesConfigs.length; i++) {
            NdServiceAgentFactoryFactory factory =
                servicesConfigs[i].getServiceAgentFactoryFactory();
            if (factory instanceof NdRulesServiceAgentFactoryFactory) {
                isConfigured |=
                    configureRulesProjectLoader(((NdRulesServiceAgentFactoryFactory)factory).getRulesProjectInnovatorLoaderFactory(),
                                                repository, lcmEnabled);
            }
        }
        // The message names the likely cause: a wrong upload when a repository was given, or no
        // repository loaders otherwise.
        if (uploadCorrectServer && !isConfigured) {
            String message;
            if (repository != null) {
                message = NdStrings.lookup("UploadCorrectServerFile");    
            } else {
                message = NdStrings.lookup("NoRepositoryProjectLoadersInServerConfig");
            }
            throw new   NdRMAException(message);
        }
    }
    
    /**
     * Configures every rules loader of a deployment-manager configuration without a repository and
     * throws when none was configured, including when the factory array is null or empty.
     */
    private static void configureDeploymentManagerLoaders(NdDeploymentManagerConfig dmConfig, boolean lcmEnabled )
         throws NdRMAException {
        NdRulesProjectInnovatorLoaderFactory factories[] =
                    dmConfig.getRulesProjectInnovatorLoaderFactory();
         boolean isConfigured = false;
         if (factories != null) {
             for (int i = 0; i < factories.length; i++) {
                 isConfigured |= configureRulesProjectLoader(factories[i], null, lcmEnabled);
             }
         }
        
         if (!isConfigured) {
             throw new   NdRMAException(NdStrings.lookup("NoRepositoryProjectLoadersInDMConfig"));
         }


    }

    /**
     * Builds an ADB audit entry tagged with the generation type and the project and repository
     * locations, adds output or error attributes by status, and writes it through the audit
     * logger. It returns the id the entry holds afterwards.
     */
    private Long writeAuditLog(NdRmaSession rmaSession, String status) {
        NdAuditLogSession session =
            (NdAuditLogSession)rmaSession.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
        String repository = rmaSession.getRepository().getRawRepositoryLocation();

        NdAuditLog auditLog = new NdAuditLog();
        auditLog.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
        auditLog.setAuditLogSession(session);
        auditLog.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_ADB_ID);
        auditLog.setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_ADB_SUB_TYPE_ADB_ID);
        auditLog.setAuditLogStatus(status);
        auditLog.setAuditLogProjectName(rmaSession.getProject().getLocation().
                                                    toString());
        auditLog.setAuditLogRepository(repository);

        NdAuditLogAttribute generationTypeAttribute = new NdAuditLogAttribute();
        generationTypeAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_GENERATION_TYPE);
        generationTypeAttribute.setAuditLogAttributeCurrentValue(this.adbType);
        auditLog.getAuditLogsAttributes().add(generationTypeAttribute);

        // Any status other than failure, compared ignoring case, is treated as success and reports
        // the outputs.
        if (!failureStatus.equalsIgnoreCase(status)) {
            
            if (this.adbType.equals("server")) {
                serverFilePath = adbLocation;
                NdAuditLogAttribute adbFileName = new NdAuditLogAttribute();
                adbFileName.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_FILE_NAME);
                adbFileName.setAuditLogAttributeCurrentValue(this.adbFullFileName);

                NdAuditLogAttribute serFileName = new NdAuditLogAttribute();
                serFileName.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_SER_FILE_NAME);
                serFileName.setAuditLogAttributeCurrentValue(this.serFileName);

                NdAuditLogAttribute serverFileName = new NdAuditLogAttribute();
                serverFileName.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_SERVER_FILE_PATH);
                serverFileName.setAuditLogAttributeCurrentValue(this.serverFilePath);

                auditLog.getAuditLogsAttributes().add(serverFileName);
                auditLog.getAuditLogsAttributes().add(serFileName);
                auditLog.getAuditLogsAttributes().add(adbFileName);
            } else {
                NdAuditLogAttribute adbFileName = new NdAuditLogAttribute();
                adbFileName.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_FILE_NAME);
                adbFileName.setAuditLogAttributeCurrentValue(this.adbFullFileName);
                auditLog.getAuditLogsAttributes().add(adbFileName);

                NdAuditLogAttribute adbServerFileName = new NdAuditLogAttribute();
                adbServerFileName.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_SERVER_FILE_PATH);
                adbServerFileName.setAuditLogAttributeCurrentValue(this.adbDirectory);
                auditLog.getAuditLogsAttributes().add(adbServerFileName);

                NdAuditLogAttribute uniqueIdAttribute = new NdAuditLogAttribute();
                uniqueIdAttribute.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_UNIQUE_ID);
                uniqueIdAttribute.setAuditLogAttributeCurrentValue(this.adbUniqueId);
                auditLog.getAuditLogsAttributes().add(uniqueIdAttribute);

            }
        } else {
            // On failure only the output location, where the error file was written, is reported.
            NdAuditLogAttribute errorLogLocation = new NdAuditLogAttribute();
            errorLogLocation.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_ADB_ERROR_FILE_PATH);
            errorLogLocation.setAuditLogAttributeCurrentValue(this.adbLocation);
            auditLog.getAuditLogsAttributes().add(errorLogLocation);

        }

        NdAuditLogFactory.getAuditLogger().writeLog(auditLog);
        Long auditLogId = auditLog != null ? auditLog.getAuditLogId() : null;
        return auditLogId;
    }

    /**
     * Converts each recorded instance version into a release detail, replacing a null version with
     * an empty string. A null list yields an empty set, and details that compare equal collapse
     * into one.
     */
    protected Set _getReleaseDetails() {
        List instanceVersionInfo = NdRmaAdbSupport.getInstanceVersionList();
        Set releaseDetails = new HashSet();
        String version;
        if (instanceVersionInfo != null) {
            for (int index = 0; index < instanceVersionInfo.size(); index++) {
                NdRmaAdbInstanceVersionInfo versionInfo =
                    (NdRmaAdbInstanceVersionInfo)instanceVersionInfo.get(index);
                version = versionInfo.getVersion();
                if (version == null) {
                    version = "";
                }
                NdReleaseDetails detail = new NdReleaseDetails();
                detail.setVersionId(version);
                detail.setEntityPath(versionInfo.getPath());
                detail.setEntityType(versionInfo.getType());
                detail.setDisplayName(versionInfo.getDisplayName());
                detail.setGuid(versionInfo.getGuid());
                releaseDetails.add(detail);

            }

        }

        return releaseDetails;
    }
    
    /**
     * Asks the LCM state manager for the project's instances in the UNAPPROVED state; any entry
     * means true. With LCM off it is always false, and lookup failures are rethrown wrapped.
     */
    protected boolean containsUnApprovedEntities(NdRmaSession session, boolean lcmEnabled)
        throws NdRmaServerException {
        boolean hasUnApprovedEntities = false;
        if (lcmEnabled) {
            NdLcmStateManager stateManager = new NdLcmStateManager();
            String projectPath = getProject().getLocation().toString();
            Map affectedInstances = null;
            try {
                affectedInstances =
                        stateManager.getAffectedInstances(session, getProject(), projectPath,
                                                          "UNAPPROVED");
            } catch (Exception e) {
                throw new NdRmaServerException(e);
            }
            hasUnApprovedEntities =
                    affectedInstances != null && affectedInstances.size() > 0 ? true : false;
        }
        return hasUnApprovedEntities;
    }
}
