/*
 * Serves the requests of a project-creation wizard. execute branches on the action id, reads
 * request parameters, works on the session's repository, project and view, and writes an XML
 * element plus a "success" or "error" status into the action's response. Static helpers create a
 * project from a dynamic or fixed template and register it in the session's configured project
 * list, delete a project, find a BOM by location, and test for business-user locations. Private
 * builders produce the DOM documents sent back to the client. The cachedPermissionSet field is
 * filled by findFullAccessPermissionSets and reused by getOrCreatePermissionSet, so
 * grantUserAuthorization runs the search before the get-or-create step.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.data.NdIDataSession;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaProjectTemplate;
import com.quarilix.rma.NdRmaProjectTemplateCategory;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.NdAbstractProjectActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCache;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This action handler is invoked when a user starts a wizard to create a RMA
 * project. It handles all actions created from the wizard controls, both
 * retrieving information from the RMA server, and passing data back to
 * perform requested actions.
 */
public class NdProjectCreationHandler extends NdAbstractProjectActionHandler
        implements NdActionConfigurationConstants {
    /**
     * Shared by every call on this handler instance and never reset here, so the first permission
     * set found or created is reused by each later grantUserAuthorization call on the same
     * handler.
     */
    private NdSecrtyPermissionSet cachedPermissionSet = null;

    @Override
    public Document execute(NdActionRequest actionRequest)
            throws NdRmaServerException	{
        // The session is read before validation because isSessionValid needs it; for an invalid
        // session the action's response document is returned at once and no branch runs.
        NdRmaSession rmaSession = getRmaSession(actionRequest);

        // Validate http Session
        NdAction action = actionRequest.getAction();
        if (!isSessionValid(actionRequest, rmaSession)) {
            return action.getDocumentForResponse();
        }

        // responseData stays null when a branch builds nothing (openRmaProject,
        // closeProjectWizard, an unknown id, or includeSubProject with no project in session);
        // then no response data is set but the status is still "success".
        Element responseData = null;
        // Holds the project a branch takes out of the session, so the finally block can dispose it
        // only after the session and view no longer point at it.
        NdRmaProject oldProject = null;
        NdRmaView rmaView = rmaSession.getView(action.getViewId());
        try {
            NdRmaRepository rmaRepository = rmaSession.getRepository();
            NdRmaSessionProperties rmaSessionProps = rmaSession
                    .getSessionProperties();
            NdRmaViewProperties rmaViewProps = rmaView.getViewProperties();

            // Starting the wizard only drops the "xmlBom" key from the view's custom properties;
            // unlike _removeXmlBomInCache, no BOM file is deleted here.
            if (action.getId().equals("getProjectTemplateCategories")) {
                // Remove any BOM saved from previous actions
                rmaViewProps.getCustomProperties().remove(
                        "xmlBom");

                // Acquire a list of all templates available and store
                // in response data.
                NdRmaProjectTemplateCategory[] categories = rmaRepository
                        .getProjectTemplateCategories();

                Document templateDoc = NdXMLParserFactory
                        .getNewInstanceDOMDocument();
                if (categories != null) {
                    // buildCategoriesElement appends its Categories root to templateDoc itself, so
                    // its return value is not needed: the root is read back from the document just
                    // below.
                    buildCategoriesElement(templateDoc, categories);
                }
                // The repository's version-control flag is sent as an attribute on the root
                // element rather than as a child.
                Boolean isVCSInd = new Boolean(rmaRepository
                        .isVersionControlled());
                responseData = templateDoc.getDocumentElement();
                responseData.setAttribute("isVersionControlled", isVCSInd.toString());
            } else if (action.getId().equals("createProject")) {
                // Create a new project, however ensure that a valid template
                // location is included as a parm (most likely handled by
                // client)
                String projectName = action.getRequestParameter("elm_projectName");
                String projectTemplateLocation = action
                        .getRequestParameter("elm_selectedProjectTemplate");
                String projectDesc = action.getRequestParameter("elm_projectDescription");

                // createProject throws instead of returning null when no template is found, so a
                // bad template location reaches the catch block and yields an "error" status.
                CreateProjectResponse cpr = createProject(rmaSession,
                        projectName, projectDesc, projectTemplateLocation);
                if (cpr != null) {
                    // The previous project is remembered before the new one replaces it in the
                    // session; the new location string goes into the session properties and the
                    // view shows the new project, while the old project is disposed in the finally
                    // block.
                    oldProject = rmaSession.getProject();
                    rmaSession.setProject(cpr.getRmaProject());
                    rmaSessionProps.setProjectLocationAsString(cpr
                            .getRmaProject().getLocation().toString());
                    rmaView.setViewEntry(cpr.getRmaProject());
                    responseData = buildProjectPreferencesElement(
                            rmaSession,
                            cpr.getRmaProject(),
                            cpr.getProjectTemplate().isBomRequired());
                }
            } else if (action.getId().equals("includeSubProject")) {
                // Add a pre-existing project as a subproject of the project
                // in context.
                NdLocation projectLocation = NdLocationFactory
                        .createLocation(action.getRequestParameter("projectLocation"));

                // Attempt to include the project as a subproject
                NdRmaProject currentRMAProject = rmaSession.getProject();
                // With no project in session nothing is added and responseData stays null.
                if (currentRMAProject != null) {
                    // The project is checked out before it is changed; the finally block then
                    // either checks it in or cancels the checkout, so it is never left checked
                    // out.
                    checkoutProject(currentRMAProject);

                    boolean subprojectAdded = false;
                    try {

                        // Add passed located project.
                        currentRMAProject.addSubProject(projectLocation);

                        // The flag is set right after the add and before refresh, so if refresh
                        // throws the added subproject is still checked in rather than cancelled.
                        subprojectAdded = true;
                        // Refresh
                        currentRMAProject.refresh();

                    } finally {
                        if (subprojectAdded) {
                            // checkin RMA project
                            checkinProject(rmaSession, action, "");
                        } else {
                            cancelCheckoutProject(currentRMAProject);
                        }
                    }
                    // Create an XML representation of the BOM to be
                    // returned to client.
                    responseData = _createAddedBomListResponse(currentRMAProject
                            .getBoms());
                }
            } else if (action.getId().equals("getEntryPoint")) {
                // Return the contents of the default project template entry
                // page (if available).
                String projectTemplateLocation = action
                        .getRequestParameter("elm_selectedProjectTemplate");

                // Same lookup order as createProject: the dynamic template first, then the fixed
                // template at the same location.
                NdRmaProjectTemplate projTemplate = rmaRepository
                        .getProjectTemplate(NdLocationFactory
                                .createLocation(projectTemplateLocation));
                if (projTemplate == null) {
                    projTemplate = rmaRepository.getFixedProjectTemplate(NdLocationFactory
                            .createLocation(projectTemplateLocation));
                }
                // Only the page paths come from the template; buildEntryPointElement resolves them
                // against the session's current project, so a project must already be in session,
                // for example from createProject.
                responseData = buildEntryPointElement(projTemplate
                        .getConfigurationPages(), rmaSession, rmaView);
            } else if (action.getId().equals("openRmaProject")) {
                // The lifecycle steps run only when lifecycle management is enabled and the view
                // shows an entry; in every case the view is reset to the session project at the
                // end of the branch.
                if (NdLcmHelper.isLCMEnabled(rmaSession)
                        && rmaView != null
                        && rmaView.getViewEntry() != null) {
                    NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();

                    String repositoryName = NdLcmUtils.getRepositoryName(rmaSession
                            .getRepository());

                    // The value passed as the user party name is the session's stored project
                    // location string.
                    String userPartyName = rmaSession.getSessionProperties()
                            .getProjectLocationAsString();
                    NdLcmProcess lcmProcess = lcmDao.getLcmProcess(rmaView
                            .getViewEntry().getLocation().toString(),
                            userPartyName, repositoryName);

                    // Creates new LCMProcess entry for new project
                    if (lcmProcess == null) {
                        // When no process matches this location, user party name and repository,
                        // one is built from the view entry's location and display name and saved
                        // before its state changes.
                        lcmProcess = NdLcmHelper
                                .createLcmProcess(
                                        rmaSession,
                                        rmaView.getViewEntry().getLocation()
                                                .toString(), rmaView
                                                .getViewEntry()
                                                .getDisplayName(), false);

                        lcmDao.saveOrUpdate(lcmProcess);
                    }

                    lcmProcess.setUserPartyId(null);

                    // Runs for a found or a newly created process alike, moving it to the status
                    // named "APPROVED" after its user party id has been cleared.
                    NdLcmHelper.changeToState(rmaSession, NdLcmCache
                            .getLcmStatusObjectByName("APPROVED"), lcmProcess,
                            "", null, true);
                }
                // Runs whether or not the lifecycle steps ran; the view entry becomes the session
                // project, which may be null.
                rmaView.setViewEntry(rmaSession.getProject());
            } else if (action.getId().equals("closeProjectWizard")) {
                // User has cancelled out of wizard, cleanup any changes made
                // to Session and clear cached rmaProject object.
                NdRmaProject rmaProject = rmaSession.getProject();
                if (rmaProject != null) {
                    // Cached table-node data is released before the project leaves the session;
                    // the project itself is disposed in the finally block through oldProject.
                    NdRmaServiceSupport.disposeCachedTableNodeInfo(rmaProject,
                            null);
                    oldProject = rmaProject;
                    rmaSession.setProject(null);
                    rmaView.setViewEntry(null);
                }
            }

            // Reached only when the branch finished without an exception; any action id, including
            // an unmatched one, ends with "success" here.
            if (responseData != null) {
                action.setResponseData(responseData);
            }
            action.setResponseStatus("success");
        } catch (Exception ex) {
            // Every exception is reported in the response and never rethrown. oldProject is still
            // disposed: if createProject succeeded but building the preferences element failed,
            // the project it replaced is disposed anyway.
            action.setResponseExceptions(new Exception[] { ex });
            action.setResponseStatus("error");
        } finally {
            // Called with null when no branch replaced or cleared a project.
            NdRmaServiceSupport.projectDispose(oldProject);
        }
        return action.getDocumentForResponse();
    }

    /**
     * Removes any BOM instance saved as part of a previous request.
     */
    @SuppressWarnings("unchecked")
    public void _removeXmlBomInCache(NdRmaViewProperties viewProperties,
            NdRmaProject project, NdActionRequest request) {
        try {
            // The custom properties are a raw Hashtable, which is why the unchecked warning is
            // suppressed.
            Hashtable customProperties = viewProperties.getCustomProperties();
            NdRmaBom xmlBom = (NdRmaBom) customProperties
                    .get("xmlBom");
            if (xmlBom != null) {
                // The BOM file is deleted only when it has a parent directory and its project's
                // location matches the given project's location; otherwise only the cache key is
                // dropped.
                if (xmlBom.getFile().getParentDirectory() != null) {
                    if (xmlBom.getFile().getProject().getLocation() == project
                            .getLocation()) {
                        // delete xmlBom file
                        xmlBom.getFile().getParentDirectory().deleteEntry(xmlBom.getFile());
                    }
                }
            }
            // The key is removed even when no file was deleted. Any exception is logged to the
            // servlet context and swallowed, so callers never see a failure; if the exception came
            // before this line, the key stays cached.
            customProperties.remove("xmlBom");
        } catch (Exception ex) {
            request.getServletContext().log(ex.getMessage(), ex);
        }
    }

    /**
     * Deletes project from repository.
     * @param session - Current RMA session.
     * @param addressBookTemplate - Current project
     */
    public static void deleteProject(NdRmaSession session,
            NdRmaProject addressBookTemplate) throws NdRMAException {
        // The location string is taken before the repository delete, since the project is gone
        // afterwards.
        String deletedProjectLocation = addressBookTemplate.getLocation()
                .toString();
        NdRmaRepository rmaRepository = session.getRepository();

        // The cast means only projects of the NdRmaProjectImpl class can be passed; any other
        // implementation fails with a ClassCastException before anything is deleted.
        NdPromProject pp = ((NdRmaProjectImpl) addressBookTemplate)
                .getPromProject();

        // delete it from repository
        rmaRepository.deleteProject(addressBookTemplate, true, true);

        // Dispose RMA project
        while (!pp.isDisposed()) {
            // Loops until the underlying project reports itself disposed, so the method does not
            // return while it is still held open.
            pp.dispose();
        }

        // Purge from configured list
        if (deletedProjectLocation != null) {
            List configuredRmaProjectList = session.getSessionProperties()
                    .getConfiguredRMAProjectList();
            int numConfigured = configuredRmaProjectList.size();
            // Remove any instance of the deleted project from configured list
            for (int i = 0; i < numConfigured; i++) {
                NdProjectInfo prjInfo = (NdProjectInfo) configuredRmaProjectList
                        .get(i);
                if (deletedProjectLocation.equals(prjInfo.getLocation())) {
                    configuredRmaProjectList.remove(prjInfo);
                    break;
                }
            }
        }
    }

    /**
     * Create a new RMAProject given a template, title, description.
     */
    public static CreateProjectResponse createProject(NdRmaSession rmaSession,
            String projectName, String projectDesc,
            String projectTemplateLocation) throws NdRMAException {
        // Stays true when the dynamic lookup succeeds; it turns false only when the dynamic lookup
        // fails and the fixed one succeeds, and the pair is passed to createProject.
        boolean isDynamic = true;

        NdLocation projectLocation = NdLocationFactory
                .createLocation(projectTemplateLocation);
        NdRmaRepository rmaRepository = rmaSession.getRepository();
        NdRmaProjectTemplate projTemplate = rmaRepository
                .getProjectTemplate(projectLocation);
        if (projTemplate == null) {
            projTemplate = rmaRepository.getFixedProjectTemplate(projectLocation);

            if (projTemplate != null) {
                isDynamic = false;
            }
        }
        if (projTemplate != null) {
            // The project name serves both as the creation name and as the display name;
            // description and name are saved before the project is registered anywhere.
            NdRmaProject newProject = rmaRepository.createProject(projectName,
                    projTemplate, isDynamic);

            newProject.setDisplayName(projectName);
            newProject.setDescription(projectDesc);

            // Save to keep
            newProject.save();

            // Add to end of configuredRmaProjectList.
            List configuredRmaProjectList = rmaSession.getSessionProperties()
                    .getConfiguredRMAProjectList();
            // The entry has type "RMA" and null as its last argument; no check for an existing
            // entry is made, so creating two projects with the same name adds two entries.
            NdProjectInfo pi = new NdProjectInfo(newProject.getDisplayName(),
                    newProject.getLocation().toString(), "RMA", null);
            configuredRmaProjectList.add(pi);

            return new CreateProjectResponse(projTemplate, newProject);
        }
        // Reached only when neither lookup found a template; the message is built from the
        // "NoProjectTemplateFound" key with the location.
        throw new NdRMAException(NdStrings.formatOne("NoProjectTemplateFound",
                projectLocation.toString()));
    }

    /**
     * Is the supplied RMAProject under the Business user node?
     */
    public static boolean isBusinessUserProject(NdRmaProject rmaProject) {
        boolean isBusinessUserProj = false;
        // A null project counts as not being a business-user project.
        if (rmaProject != null) {
            isBusinessUserProj = isBusinessUserProject(rmaProject.getLocation());
        }
        return isBusinessUserProj;
    }

    /**
     * Is the supplied NdLocation under the Business User node?
     */
    public static boolean isBusinessUserProject(NdLocation location) {
        boolean isBusinessUserProj = false;
        // Only the first path component is tested: components ["Business User Projects", "Sales"]
        // give true, ["Sales"] gives false, and a null location or one with no components gives
        // false.
        if (location != null && location.getComponents().length > 0) {
            if (location.getComponents()[0].equals("Business User Projects")) {
                isBusinessUserProj = true;
            }
        }
        return isBusinessUserProj;
    }

    /**
     * Retrieves a BOM given its location, from a project
     */
    public static NdRmaBom findBomByLocation(String bomLocationToFind,
            NdRmaProject rmaProject) throws NdRMAException {
        // Linear search comparing each BOM file's location string exactly with the argument; the
        // first match is returned, or null when none matches or the project has no BOMs.
        NdRmaBom[] boms = rmaProject.getBoms();
        NdRmaBom foundBom = null;
        for (int i = 0; i < boms.length; i++) {
            NdRmaBom bom = boms[i];
            if (bom.getFile().getLocation().toString().equals(
                    bomLocationToFind)) {
                foundBom = bom;
                break;
            }
        }
        return foundBom;
    }

    /**
     * Builds the element representing all the available templates/categories.
     */
    private Element buildCategoriesElement(Document config,
            NdRmaProjectTemplateCategory[] categories) {
        // The root is appended to config, so config must still be empty, since a DOM document
        // takes only one element child.
        Element rootXmlElement = config.createElement("Categories");
        config.appendChild(rootXmlElement);

        // Each category element carries the category display name as its text and one
        // projectTemplate child per template, each holding displayName,
        // projectTemplateDescription, projectTemplateBomRequired, projectTemplateConfigPages and
        // projectTemplateLocation.
        for (int i = 0; i < categories.length; i++) {
            NdRmaProjectTemplateCategory category = categories[i];
            Element categoryElement = config
                    .createElement("projectTemplateCategory");
            NdXPathUtils
                    .setNodeValue(categoryElement, category.getDisplayName());
            rootXmlElement.appendChild(categoryElement);

            NdRmaProjectTemplate[] templates = category.getProjectTemplates();
            for (int j = 0; j < templates.length; j++) {
                NdRmaProjectTemplate template = templates[j];
                Element templateElement = config
                        .createElement("projectTemplate");
                categoryElement.appendChild(templateElement);

                Element templateNameElement = config
                        .createElement("displayName");
                NdXPathUtils.setNodeValue(templateNameElement, template
                        .getDisplayName());
                templateElement.appendChild(templateNameElement);

                Element templateDescElement = config
                        .createElement("projectTemplateDescription");
                NdXPathUtils.setNodeValue(templateDescElement, template
                        .getDescription());
                templateElement.appendChild(templateDescElement);

                Element templateBOMRequiredElement = config
                        .createElement("projectTemplateBomRequired");
                NdXPathUtils.setNodeValue(templateBOMRequiredElement, new Boolean(
                        template.isBomRequired()).toString());
                templateElement.appendChild(templateBOMRequiredElement);

                String[] configPageArray = template.getConfigurationPages();
                Element configPagesAvailableElement = config
                        .createElement("projectTemplateConfigPages");
                boolean configPagesAvail = false;
                // Only whether at least one configuration page exists is sent, as "true" or
                // "false", not the page paths.
                if (configPageArray.length > 0) {
                    configPagesAvail = true;
                }
                NdXPathUtils.setNodeValue(configPagesAvailableElement,
                        new Boolean(configPagesAvail).toString());
                templateElement.appendChild(configPagesAvailableElement);

                // Add template location
                NdLocation templateLocation = template.getConfigLocation();
                Element templateLocationElement = config
                        .createElement("projectTemplateLocation");
                NdXPathUtils.setNodeValue(templateLocationElement, templateLocation
                        .toString());
                templateElement.appendChild(templateLocationElement);
            }
        }

        return (Element) config.getDocumentElement();
    }

    /**
     * Builds the element representing preferences for a given RMA template.
     */
    private Element buildProjectPreferencesElement(NdRmaSession rmaSession,
            NdRmaProject rmaProject, boolean isBomRequired)
            throws NdXPathException, NdRMAException {
        // The result is a "list" root holding a "preferences" element with two preference entries,
        // an optional availableProjectList, and finally the projectLocation of the given project.
        Document preferencesDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element preferencesRootElement = preferencesDoc
                .createElement("list");
        preferencesDoc.appendChild(preferencesRootElement);

        Element preferencesElement = preferencesDoc
                .createElement("preferences");
        preferencesRootElement.appendChild(preferencesElement);

        Element projectNameElm = preferencesDoc
                .createElement("preference");
        projectNameElm.setAttribute("name", "CURRENT_PROJECT_NAME");
        preferencesElement.appendChild(projectNameElm);
        NdXPathUtils.setNodeValue(projectNameElm, rmaProject.getDisplayName());

        // Last modified date of the project
        String lastModified = "" + rmaProject.getLastModifiedDate();

        // isNew is "true" for a version-controlled repository and the empty string otherwise; it
        // is never "false".
        String isNew = "";

        // If repository is version controlled, the project is marked as new
        NdRmaRepository rmaRepository = rmaSession.getRepository();
        if (rmaRepository.isVersionControlled()) {
            isNew = "true";
        }

        projectNameElm.setAttribute("lastModified", lastModified);
        projectNameElm.setAttribute("isNew", isNew);

        Element isBUProjectElm = preferencesDoc
                .createElement("preference");
        isBUProjectElm
                .setAttribute("name", "IS_BUSINESS_USER_PROJECT");
        preferencesElement.appendChild(isBUProjectElm);
        Boolean isBUProjectBool = new Boolean(isBusinessUserProject(rmaProject));
        NdXPathUtils.setNodeValue(isBUProjectElm, isBUProjectBool.toString());

        // Create a list of available projects (if bom is required)
        if (isBomRequired) {
            // Add available project list for selection.
            NdLocation[] availableProjects = rmaSession.getRepository().getAllProjectLocations();

            Element availableProjectListElm = preferencesDoc
                    .createElement("availableProjectList");
            preferencesRootElement.appendChild(availableProjectListElm);

            for (int i = 0; i < availableProjects.length; i++) {
                NdLocation avalProjLoc = availableProjects[i];
                if (!isBusinessUserProject(avalProjLoc)) {
                    String localizedDisplayName = NdRmaSessionSupport
                            .getLocalizedProjectName(rmaSession, avalProjLoc
                                    .toString());
                    if (!avalProjLoc.equals(rmaProject.getLocation())) {
                        Element projectLocationElm = preferencesDoc
                                .createElement("projectLocation");
                        NdXPathUtils.setNodeValue(projectLocationElm, avalProjLoc
                                .toString());
                        projectLocationElm.setAttribute("displayName",
                                localizedDisplayName);
                        availableProjectListElm.appendChild(projectLocationElm);
                    }
                }
            }
        }

        // Added after availableProjectList, so it is the root's last child.
        Element projectLocationElm = preferencesDoc
                .createElement("projectLocation");
        NdXPathUtils.setNodeValue(projectLocationElm, rmaProject.getLocation()
                .toString());
        preferencesRootElement.appendChild(projectLocationElm);

        return (Element) preferencesDoc.getDocumentElement();
    }

    /**
     * Creates an element which lists the BOMs of a project as external BOMs.
     */
    public Element _createAddedBomListResponse(NdRmaBom[] boms)
            throws NdXPathException, NdRMAException {
        Document automapResponseDocument = NdXMLParserFactory
                .getNewInstanceDOMDocument();

        // Each xmlBom child has the BOM file's display name as its text, the file location as the
        // "location" attribute, and "externalBom" set to "true" for every entry.
        Element automapXMLElement = automapResponseDocument.createElement("xmlBomList");
        automapResponseDocument.appendChild(automapXMLElement);

        // Add an element for each BOM
        for (int i = 0; i < boms.length; i++) {
            NdRmaBom xmlbom = boms[i];
            NdLocation sourceBomLocation = xmlbom.getFile().getLocation();

            Element bomElm = automapResponseDocument.createElement("xmlBom");
            NdXPathUtils.setNodeValue(bomElm, xmlbom.getFile().getDisplayName());
            bomElm.setAttribute("location", sourceBomLocation.toString());
            bomElm.setAttribute("externalBom", new Boolean(true).toString());

            automapXMLElement.appendChild(bomElm);
        }
        return (Element) automapResponseDocument.getDocumentElement();
    }

    /**
     * Looks up the first configuration page of the current project, shows it
     * in the view and returns its path.
     */
    private Element buildEntryPointElement(
            String[] projectTemplateConfigPages, NdRmaSession rmaSession,
            NdRmaView rmaView) throws NdRMAException {
        // Page paths are resolved against the session's project, not the template, so a null
        // session project makes the lookup below fail, and that failure is rethrown as an
        // NdRMAException.
        NdRmaProject project = rmaSession.getProject();

        Document configurationPagesDocument = NdXMLParserFactory
                .getNewInstanceDOMDocument();

        Element projectTemplateConfigPagesElm = configurationPagesDocument
                .createElement("projectTemplateConfigPages");
        configurationPagesDocument.appendChild(projectTemplateConfigPagesElm);

        // Get first of entry points (main config page)
        if (projectTemplateConfigPages.length > 0) {
            NdLocation defaultTemplateConfigLocation = null;
            NdRmaEntry defaultTemplateConfigEntry = null;
            try {
                // Get project template config location
                NdLocation projectTemplateLocation = project.getLocation()
                        .removeLastExternalComponent();
                String projectTemplateConfigPage = projectTemplateConfigPages[0];
                // Only one leading slash is stripped, since appendExternalComponent takes a
                // relative component.
                if (projectTemplateConfigPages[0].startsWith("/")) {
                    projectTemplateConfigPage = projectTemplateConfigPages[0]
                            .substring(1);
                }
                defaultTemplateConfigLocation = projectTemplateLocation
                        .appendExternalComponent(projectTemplateConfigPage);

                defaultTemplateConfigEntry = project
                        .lookupEntryByLocation(defaultTemplateConfigLocation);

            } catch (Exception ex) {
                // Any failure while building or resolving the location is wrapped, so callers see
                // only NdRMAException.
                throw new NdRMAException(ex);
            }

            // On success the view shows the entry page and its location string is returned; a page
            // with no matching entry ends in an "EntryPointNotFoundError" exception instead.
            if ((defaultTemplateConfigEntry != null)
                    && (defaultTemplateConfigLocation != null)) {
                rmaView.setViewEntry(defaultTemplateConfigEntry);

                // Return default page for review
                Element projectTemplateConfigPageElm = configurationPagesDocument
                        .createElement("configPagePath");
                NdXPathUtils.setNodeValue(projectTemplateConfigPageElm, defaultTemplateConfigLocation
                        .toString());
                projectTemplateConfigPagesElm
                        .appendChild(projectTemplateConfigPageElm);
            } else {
                throw new NdRMAException(NdStrings.formatOne(
                        "EntryPointNotFoundError",
                        defaultTemplateConfigLocation));
            }
        }
        return (Element) configurationPagesDocument.getDocumentElement();
    }
    
    /**
     * Grants a user access to a project: the full-access search runs first so
     * getOrCreatePermissionSet can reuse a matching set, and a new authorization is saved only
     * when the user has none for the chosen set.
     */
    private void grantUserAuthorization(String userName, NdRmaProject rmaProject) throws NdRMAException, NdRepositoryException {
    	NdIAuthorizationDao authorizotionDao = NdDataAccessorFactory.getAuthorizationDao();
		NdSecrtyUser userToGrantPermission = authorizotionDao.findUserByName(userName);
		
		// try to find most full access permission set and the new permission set created to apply the new projects
    	findFullAccessPermissionSets(rmaProject);
    	NdSecrtyPermissionSet permissionSetUsed = getOrCreatePermissionSet(userToGrantPermission, rmaProject);
    	// An existing authorization for this set and user means nothing is written, so repeated
    	// calls do not add duplicates.
    	NdSecrtyAuthorization newAuth = NdProjectCreationLCMSupport.findAuthorization(permissionSetUsed, userToGrantPermission);
		
    	// grant new auth for user
    	if (newAuth == null) {
            NdIDataSession dataSession = null;
        	try {
        		
        		dataSession = authorizotionDao.getSessionFactory().openSession();
        		// Add the created authorization to the user and save the user
        		newAuth = NdProjectCreationLCMSupport.
                				createNewAuthorization(userToGrantPermission, userToGrantPermission, permissionSetUsed);
	
        		// The new authorization is added to the user's own set and the user is saved with
        		// it in a separate data session, which is closed in the finally block.
        		Set secrtyAuthorizations = userToGrantPermission.getSecrtyAuthorizations();
        		secrtyAuthorizations.add(newAuth);
        		
        		userToGrantPermission.setSecrtyAuthorizations(secrtyAuthorizations);
        		dataSession.saveOrUpdate(userToGrantPermission, true);
        	} finally {  
        		dataSession.close();
        	}
    	}
    }
    
    /**
     * try to find FullAccess permission set.
     * @param rmaProject
     */
    private void findFullAccessPermissionSets(NdRmaProject rmaProject) throws NdRMAException, NdRepositoryException {
    	Set secrtyPermissionSetMaps;
    	// A data session is opened so each permission set can be attached to it to load its maps;
    	// it is closed in the finally block even when loading fails.
    	NdIDataSession lcmDataSession = NdDataAccessorFactory.getAuthorizationDao().getSessionFactory().openSession();
 		try {
 			List permissionSets = NdDataAccessorFactory.getAuthorizationDao().getAllPermissionSets();
 			for (int i = 0; i < permissionSets.size(); i++) {
 				NdSecrtyPermissionSet permissionSet = (NdSecrtyPermissionSet) permissionSets.get(i);
 				
 				// Attach the permission set to the session to load its maps.
 				lcmDataSession.update(permissionSet);
 				secrtyPermissionSetMaps = permissionSet.getSecrtyPermissonSetMaps();
 				
 				// Only sets with exactly one map are considered; such a set qualifies when its one
 				// permission's operation is named "FullAccess" and findResoucePath matches its
 				// resource to the project.
 				if (secrtyPermissionSetMaps.size() == 1) {
 					
 					for (Iterator iter = secrtyPermissionSetMaps.iterator(); iter.hasNext();) {
 						NdSecrtyPermissionSetMap pMap = (NdSecrtyPermissionSetMap) iter.next();
 						NdSecrtyPermission permission = pMap.getSecrtyPermission();
 						NdSecrtyResource secrtyResource = permission.getSecrtyResource();

 						if (permission.getSecrtyOperation().getOperationName().equals("FullAccess")
 								&& NdProjectCreationLCMSupport.findResoucePath(secrtyResource, rmaProject)) {
 							// setCachedPermissionSet ignores a set once the cache is filled, so
 							// the first qualifying set in list order wins, and a search after the
 							// cache was filled changes nothing.
 							setCachedPermissionSet(permissionSet);
 						}
 					}
 					
 				} 
 			}
 		} finally {
 			lcmDataSession.close();
 		}
    }
    
    /**
     * Returns the cached set, or creates a new "FullAccess" set for this user and project when the
     * search found none, and caches it for later calls.
     */
    private NdSecrtyPermissionSet getOrCreatePermissionSet(NdSecrtyUser userToGrantPermission, NdRmaProject rmaProject)
    	throws NdRMAException, NdRepositoryException {
        // Create and cache a new permission set if none is cached yet
    	if (cachedPermissionSet == null) {
        	cachedPermissionSet = NdProjectCreationLCMSupport.
    				createNewPermissionSet(userToGrantPermission, rmaProject, "FullAccess");
    	}
    	
    	return cachedPermissionSet;
    }
    
    /**
     * Fills the cache only when it is empty, which keeps the first set found.
     */
    private void setCachedPermissionSet(NdSecrtyPermissionSet permissionSetToCache) {
    	
    	if (this.cachedPermissionSet == null)
    		this.cachedPermissionSet = permissionSetToCache;
    
    }

	/**
     * Convenience classes to return both a template/configuration pair of
     * objects.
     */
    public static class CreateProjectResponse {
        /**
         * Returned with the new project so execute can read isBomRequired from the template that
         * created it.
         */
        private NdRmaProjectTemplate projectTemplate;

        private NdRmaProject rmaProject;

        public CreateProjectResponse(NdRmaProjectTemplate projectTemplate,
                NdRmaProject rmaProject) {
            this.projectTemplate = projectTemplate;
            this.rmaProject = rmaProject;
        }

        public NdRmaProjectTemplate getProjectTemplate() {
            return projectTemplate;
        }

        public NdRmaProject getRmaProject() {
            return rmaProject;
        }
    }
}
