/*
 * Handles two server actions on a repository project: reading its configuration as XML and
 * applying an edited subproject list and BOM removals. For getProjectConfig, execute first drops
 * subproject references whose locations no longer exist in the repository, then
 * buildProjectConfigXml assembles candidate projects, subprojects, XML BOMs and flags into one
 * document. For setProjectConfig, the submitted subproject list is diffed against the current one;
 * the project is checked out before its first change, then saved and refreshed. A separate group
 * of methods reads and writes per-user permission sets for the project through the authorization
 * DAO. These share the three cached permission-set fields: cacheSingleResourcePermissionSets fills
 * them before getOrCreatePermissionSet reads them, and they keep their values across calls on the
 * same handler instance.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.data.NdIDataSession;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaProjectInfo;
import com.quarilix.rma.NdRmaProjectInfoFactory;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.NdAbstractProjectActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdProjectConfigurationHandler extends NdAbstractProjectActionHandler {

    // Cached permission sets, one per access level.
    private NdSecrtyPermissionSet noAccessPermissionSet = null;
    /**
     * Like the other two fields, this stays null until cachePermissionSet or
     * getOrCreatePermissionSet assigns it; neither method ever resets it, so the first set stored
     * is reused for the handler's lifetime.
     */
    private NdSecrtyPermissionSet readOnlyPermissionSet = null;
    private NdSecrtyPermissionSet fullAccessPermissionSet = null;

    /**
     * Executes the getProjectConfig and setProjectConfig actions.
     *
     * @param request - Action Request object.
     * @return - Output XML.
     */
    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException {
        // The session, action and view id all come from the request; the view id selects the view
        // whose custom properties hold the cached XML BOM entry cleared below.
        NdRmaSession rmaSession = getRmaSession(request);
        NdAction action = request.getAction();
        String viewId = action.getViewId();

        // Check to ensure that the RMA session is valid.
        if (!isSessionValid(request, rmaSession)) {
            // An invalid session returns at once, so neither branch runs and this method sets no
            // response status.
            return action.getDocumentForResponse();
        }

        NdRmaView view = rmaSession.getView(viewId);
        try {
            NdRmaRepository repository = rmaSession.getRepository();
            NdRmaViewProperties viewProperties = view.getViewProperties();
            Element xmlResponseElement = null;

            // Set and get the project config settings.
            NdRmaProject project = rmaSession.getProject();
            // Dispatch is by exact action id; an id matching neither branch leaves the response
            // element null, yet the status is still set to success below.
            if (action.getId().equals("getProjectConfig")) {
                // Clear the cached XML BOM property.
                viewProperties.getCustomProperties().remove("xmlBom");

                // Get all the project.
                NdLocation[] allExistingProjectLocations = repository.getAllProjectLocations();
                // Stale locations are collected here and removed in a second pass, so the scan
                // runs over the unchanged array returned by the project definition.
                Vector locationsToBeDrop = new Vector();

                String invalidSubProjectInfo = "";
                //Remove the subproject from the existing project in case it was deleted
                if (project != null) {
                    NdLocation[] subProjectLocations = ((NdRmaProjectImpl) project).getProjectDefinition().getSubProjectLocations();
                    for (int i = 0; i < subProjectLocations.length; i++) {
                        boolean existingSubproject = false;
                        try {
                            // Any exception during the comparison is treated as "not found", so
                            // the subproject is dropped rather than the whole request failing.
                            existingSubproject = containsLocation(subProjectLocations[i], allExistingProjectLocations);
                        } catch (Exception ex) {
                            existingSubproject = false;
                        }

                        if (!existingSubproject) {
                            locationsToBeDrop.addElement(subProjectLocations[i]);
                        }

                    }
                    for (int i = 0; i < locationsToBeDrop.size(); i++) {
                        NdLocation location = (NdLocation) locationsToBeDrop.elementAt(i);
                        project.removeSubProject(location);
                        // Builds a display string such as "<A>[,B][,C]" for three dropped
                        // locations A, B and C; the first entry replaces the empty string and each
                        // later one is appended.
                        if (i > 0) {
                            invalidSubProjectInfo = invalidSubProjectInfo + "[," + location.toString() + "]";
                        } else {
                            invalidSubProjectInfo = "<" + location.toString() + ">";
                        }
                    }
                }

                // Build the output XML.
                xmlResponseElement = buildProjectConfigXml(rmaSession.getProject(), false, rmaSession);

                xmlResponseElement.setAttribute("isVersionControlled", new Boolean(repository.isVersionControlled()).toString());


                String invalidSubProjectString = "";
                // The error text is produced only when at least one subproject was dropped;
                // otherwise the attribute is written as an empty string.
                if (invalidSubProjectInfo.length() > 0) {
                    invalidSubProjectString = NdStrings.formatTwo("SubProjectError",
                            project.getDisplayName(), invalidSubProjectInfo);
                }
                xmlResponseElement.setAttribute("invalidSubProjectInfo", invalidSubProjectString);
                xmlResponseElement.setAttribute("isRenameAllowed", new Boolean(false).toString()); // Renaming is not allowed
                // A project counts as new when the session support does not report it as an
                // instance version.
                boolean isProjectNew = !NdRmaSessionSupport.isInstanceVersion(project);
                xmlResponseElement.setAttribute("isProjectNew", new Boolean(isProjectNew).toString());
            } else if (action.getId().equals("setProjectConfig")) {
                boolean bSaveProject = false;
                // This snapshot is taken before any additions, so the removal loop below compares
                // only the original subprojects and never removes one just added.
                NdRmaSubProject[] subProjects = project.getSubProjects();

                // Add reference projects list
                String[] subProjectLocationAry = action.getRequestParameterValues("subProjectList");
                for (int i = 0; i < subProjectLocationAry.length; i++) {
                    NdLocation subProjectLocation = NdLocationFactory.createLocation(subProjectLocationAry[i]);
                    boolean bExistingSubProject = isSubProject(subProjectLocation, subProjects);
                    if (!bExistingSubProject) {
                        // bSaveProject also records that the project is already checked out, so
                        // checkoutProject runs at most once per request, before the first change.
                        if (!bSaveProject) {
                            checkoutProject(project);
                        }
                        project.addSubProject(subProjectLocation);
                        bSaveProject = true;
                    }
                }
                for (int i = 0; i < subProjects.length; i++) {
                    NdRmaSubProject subProject = subProjects[i];
                    // Example: current subprojects {A, B} and submitted list {A, C} give C added
                    // in the loop above and B removed here.
                    if (isSubProjectUnlisted(subProject, subProjectLocationAry)) {
                        if (!bSaveProject) {
                            checkoutProject(project);
                        }
                        project.removeSubProject(subProject.getLocation());
                        bSaveProject = true;
                    }
                }

                // Delete the removed project BOMs
                String[] removedBoms = action.getRequestParameterValues("removedBomList");
                for (int i = 0; i < removedBoms.length; i++) {
                    String bomLoc = removedBoms[i];
                    // A location with no matching BOM yields null and is ignored, so stale entries
                    // in removedBomList do nothing.
                    NdRmaBom bomToDelete = NdProjectCreationHandler.findBomByLocation(bomLoc, project);
                    if (bomToDelete != null) {
                        // Only BOM files with a parent directory can be deleted; the implicit
                        // checkout must run before deleteEntry so the file can be removed.
                        if (bomToDelete.getFile().getParentDirectory() != null) {
                            NdRmaFile bomFile = bomToDelete.getFile();
                            // Enable implicit Checkout
                            NdRmaSessionSupport.handleImplicitCheckOut(bomFile);
                            bomToDelete.getFile().getParentDirectory().deleteEntry(bomFile);
                        }
                    }
                }

                // Save the changes (if any was made).
                if (project.isModified()) {
                    // Save only happens when the project reports itself modified; setting
                    // bSaveProject here also ensures the refresh below runs.
                    project.save();
                    bSaveProject = true;
                }

                // Refresh the project (if required).
                if (bSaveProject) {
                    // Refresh runs after any subproject change or save, so later reads see the
                    // stored state.
                    project.refresh();
                }
                // Clear the cached XML BOM property.
                viewProperties.getCustomProperties().remove("xmlBom");
                // Provide the required response XML.
                xmlResponseElement = buildRefreshXml(project.getDisplayName(), bSaveProject, true);
            }

            // Both branches reach here; the element becomes the response payload before the status
            // is marked.
            action.setResponseData(xmlResponseElement);
            action.setResponseStatus("success");
        } catch (Throwable e) {
            e.printStackTrace();
            action.setResponseExceptions(new Throwable[]{e});
            action.setResponseStatus("error");
        }

        return action.getDocumentForResponse();
    }

    /**
     * Linear scan using NdLocation.equals; returns false for an empty array.
     */
    private boolean containsLocation(NdLocation location, NdLocation[] locationAry) {
        for (int i = 0; i < locationAry.length; i++) {
            if (locationAry[i].equals(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds The XML that holds the config setup.
     *
     * @param project          - project to store the info.
     * @param wasCheckedOut    - project was checked out.
     * @param rmaSession       - RMA session.
     * @throws NdRMAException        - Repository exception.
     * @throws NdXPathException      - XPath exception.
     */
    private Element buildProjectConfigXml(NdRmaProject project, boolean wasCheckedOut, NdRmaSession rmaSession)
            throws NdRMAException, NdXPathException{
        // Project Details
        Document xmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
        // The document root is "list", and its children are appended in a fixed order: available
        // projects, subProjectList, xmlBomList, then projectWasCheckedOut.
        Element rootNode = xmlDoc.createElement("list");
        xmlDoc.appendChild(rootNode);

        // Get all available projects
        NdRmaProjectInfo[] availableProjectInfoAry = getAvailableProjectInfos(project.getRepository());
        // The candidate list comes from getAvailableProjectInfos, so excluded or invalid locations
        // never appear as choices.
        rootNode.appendChild(createAvailableProjectList(project, availableProjectInfoAry, xmlDoc, rmaSession));

        // List the project subprojects
        Element subProjectsListNode = xmlDoc.createElement("subProjectList");
        rootNode.appendChild(subProjectsListNode);
        NdRmaSubProject[] subProjectAry = project.getSubProjects();
        // A null subproject array still leaves an empty subProjectList element in the output.
        if (subProjectAry != null) {
            for (int i = 0; i < subProjectAry.length; i++) {
                NdRmaSubProject subProject = subProjectAry[i];
                Element projectLocationNode = xmlDoc.createElement("projectLocation");
                // Each entry's text is the location string and its displayName attribute is the
                // subproject display name, so the client can match entries against what it sends
                // back in subProjectList.
                NdXPathUtils.setNodeValue(projectLocationNode, subProject.getLocation().toString());
                projectLocationNode.setAttribute("displayName", subProject.getDisplayName());
                subProjectsListNode.appendChild(projectLocationNode);
            }
        }

        // XML BOM list
        appendXmlBoms(project, rootNode, "XML BOM");

        // Whether the project was checked out
        Element projectWasCheckedOutNode = xmlDoc.createElement("projectWasCheckedOut");
        // Written as "true" or "false"; execute always passes false for this flag.
        NdXPathUtils.setNodeValue(projectWasCheckedOutNode, new Boolean(wasCheckedOut).toString());
        rootNode.appendChild(projectWasCheckedOutNode);

        // The root element is returned; its owner document stays reachable through it.
        return xmlDoc.getDocumentElement();
    }

    /**
     * Filters all repository project locations by substring, so a location such as "/Repo/Decision
     * Executor/X" is excluded wherever the segment occurs in the path.
     */
    private static NdLocation[] getCandidateProjectLocations(NdRmaRepository repository)
            throws NdRMAException{

        NdLocation[] projectLocationAry = repository.getAllProjectLocations();
        Vector filteredLocations = new Vector();
        for (NdLocation location : projectLocationAry) {
            String locationStr = location.toString();
            if (locationStr.contains("/Decision Executor")) {
                continue;
            }
            if (locationStr.contains("/Common DM Project Folder/Common DM Project")) {
                continue;
            }
            filteredLocations.addElement(location);
        }
        // The result array is sized to exactly the kept locations, so an empty repository or
        // all-excluded list yields a zero-length array.
        projectLocationAry = new NdLocation[filteredLocations.size()];
        filteredLocations.copyInto(projectLocationAry);

        return projectLocationAry;
    }

    /**
     * Turns the candidate locations into project infos and keeps only those reporting a valid
     * project location.
     */
    private static NdRmaProjectInfo[] getAvailableProjectInfos(NdRmaRepository repository)
            throws NdRMAException{
        NdLocation[] projectLocationAry = getCandidateProjectLocations(repository);
        
        Vector projectInfoList = new Vector();
        for (NdLocation location : projectLocationAry) {
            // Get the RMA project info for the location
            NdRmaProjectInfo rmaProjectInfo = NdRmaProjectInfoFactory.getRmaProjectInfo(repository, location, NdDMPUtil.getProjectInfoContext());
            if (rmaProjectInfo.isProjectLocationValid()) {
                projectInfoList.addElement(rmaProjectInfo);
            }
        }
        NdRmaProjectInfo[] availableProjectInfoAry = new NdRmaProjectInfo[projectInfoList.size()];
        projectInfoList.copyInto(availableProjectInfoAry);
        return availableProjectInfoAry;
    }

    /**
     * Adds the XML BOM list node to document.
     *
     * @param project - project to store the info.
     * @param rootNode - Element to which this info will be written.
     * @param bomType - BOM xml type to be written.
     * @return Xml Element
     * @throws NdXPathException   - XPath exception.
     * @throws NdRMAException     - Repository exception.
     */
    private Element appendXmlBoms(NdRmaProject project, Element rootNode, String bomType)
            throws NdXPathException, NdRMAException{
        // BOM elements are created from the root's own document, so they can be appended without
        // importing nodes.
        Document xmlDoc = rootNode.getOwnerDocument();
        Element xmlBomListElement = xmlDoc.createElement("xmlBomList");
        rootNode.appendChild(xmlBomListElement);
        // Only BOMs of the given type are listed; buildProjectConfigXml asks for the "XML BOM"
        // type.
        NdRmaBom[] bomAry = project.getBoms(bomType);
        for (int i = 0; i < bomAry.length; i++) {
            NdRmaBom xmlBom = bomAry[i];
            // Logically deleted BOM files are left out, so the client never sees BOMs pending
            // removal.
            if (xmlBom.getFile().isLogicallyDeleted()) {
                continue;
            }
            NdLocation xmlLocation = xmlBom.getFile().getLocation();
            Element xmlBomElement = xmlDoc.createElement("xmlBom");
            NdXPathUtils.setNodeValue(xmlBomElement, xmlBom.getFile().getDisplayName());
            xmlBomElement.setAttribute("location", xmlLocation.toString());
            // The externalBom flag lets the client distinguish BOMs stored in the project's own
            // areas from ones added from elsewhere.
            boolean isAddedFromReferenceFolder = isExternalBom(xmlBom);
            xmlBomElement.setAttribute("externalBom", new Boolean(isAddedFromReferenceFolder).toString());
            xmlBomListElement.appendChild(xmlBomElement);
        }
        return xmlBomListElement;
    }

    /**
     * Returns false only for BOMs under the "Business User Projects" root or directly inside an
     * "Uploaded BOMS" folder; every other case, including a null location, counts as external.
     */
    private boolean isExternalBom(NdRmaBom xmlBom) {
        NdLocation xmlLocation = xmlBom.getFile().getLocation();
        if (xmlLocation == null) {
            return true;
        }
        String[] locationComponents = xmlLocation.getComponents();
        // Example: components ["Shared", "Uploaded BOMS", "b.xml"] have "Uploaded BOMS" at index
        // 1, the second-to-last, so the result is false; an empty component array returns true.
        if (locationComponents.length > 0) {
            if (locationComponents[0].equals("Business User Projects")
                    || (locationComponents.length > 1
                        && locationComponents[locationComponents.length - 2].equals("Uploaded BOMS"))) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Builds Refresh XML based on the Edit Flag.
     *
     * @param name - Name of the Refreshing Element.
     * @param refresh - Refreshing flag.
     * @param permissionAssigned - Permission assigned flag.
     * @return Xml Element
     */
    private Element buildRefreshXml(String name, boolean refresh, boolean permissionAssigned) {
        // Return XML
        Document xmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
        // Produces list > refresh (text "true"/"false", name attribute) followed by list >
        // permissionAssigned.
        Element rootNode = xmlDoc.createElement("list");
        xmlDoc.appendChild(rootNode);

        // Response XML
        Element refreshNode = xmlDoc.createElement("refresh");
        NdXPathUtils.setNodeValue(refreshNode, new Boolean(refresh).toString());
        refreshNode.setAttribute("name", name);
        rootNode.appendChild(refreshNode);

        Element permissionValidNode = xmlDoc.createElement("permissionAssigned");
        NdXPathUtils.setNodeValue(permissionValidNode, new Boolean(permissionAssigned).toString());
        rootNode.appendChild(permissionValidNode);

        return xmlDoc.getDocumentElement();
    }

    /**
     * Compares location strings exactly; a null subproject, or an empty submitted array, makes the
     * result true.
     */
    private boolean isSubProjectUnlisted(NdRmaSubProject subProject, String[] subProjectLocationAry) {
        if (subProject != null) {
            for (int i = 0; i < subProjectLocationAry.length; i++) {
                String subProjectLocationStr = subProjectLocationAry[i];
                // String equality means the submitted values must match NdLocation.toString output
                // exactly, as written by buildProjectConfigXml.
                if (subProject.getLocation().toString().equals(subProjectLocationStr)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds project user list node to document.
     *
     * @param project - project to store the info.
     * @param rootNode - Element to which this info will be written.
     * @param curUserName - name of the current user.
     * @param isProjectHaveSet - whether the user list is to be filled.
     * @return Xml Element
     * @throws NdXPathException           - XPath exception.
     * @throws NdRMAException             - Repository exception.
     * @throws NdRepositoryException - DB Level exception.
     */
    private Element appendUserList(NdRmaProject project, Element rootNode, String curUserName, boolean isProjectHaveSet)
            throws NdXPathException, NdRMAException, NdRepositoryException {
        // The userList element is always appended, so callers get an empty list when the flag is
        // false or the current user lacks a qualifying role.
        Document xmlDoc = rootNode.getOwnerDocument();
        Element userListNode = xmlDoc.createElement("userList");
        rootNode.appendChild(userListNode);
        if (!isProjectHaveSet) {
            return userListNode;
        }
        NdIAuthorizationDao authorizationDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser user = authorizationDao.findUserByName(curUserName);
        // A user not found by name is handled like a non-admin, so only holders of one of the
        // roles checked in hasAdminRole see other users' permissions.
        if (user == null || !hasAdminRole(user)) {
            return userListNode;
        }
        List userList = authorizationDao.getAllActiveUsers();
        for (int i = 0; i < userList.size(); i++) {
            user = (NdSecrtyUser) userList.get(i);
            String userName = user.getUserName();
            // The "admin" account is never listed and so never offered for permission changes.
            if (userName.equals("admin")) {
                continue;
            }
            Element userNode = xmlDoc.createElement("user");
            NdXPathUtils.setNodeValue(userNode, userName);
            userListNode.appendChild(userNode);
            // Defaults to NoAccess; when a permission is found, the user's access is shown as that
            // permission's operation name.
            String userPermission = "NoAccess";
            NdSecrtyPermission leniantPermission =
                    NdProjectCreationLCMSupport.findLenientPermission(user, project);
            if (leniantPermission != null) {
                NdSecrtyOperation permittedOperation = leniantPermission.getSecrtyOperation();
                userPermission = permittedOperation.getOperationName();
            }
            userNode.setAttribute("userPermission", userPermission);
        }
        return userListNode;
    }

    /**
     * True when any role is RmaAdmin, ReleaseManager or Approver; a null role set gives false.
     */
    private boolean hasAdminRole(NdSecrtyUser user) {
        Set roles = user.getSecrtyUserRole();
        if (roles != null) {
            Iterator rolesIter = roles.iterator();
            while (rolesIter.hasNext()) {
                NdSecrtyUserRole role = (NdSecrtyUserRole) rolesIter.next();
                if (role.getRoleName().equals("RmaAdmin")
                        || role.getRoleName().equals("ReleaseManager")
                        || role.getRoleName().equals("Approver")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * userNameAry and userPermAry are parallel arrays read with the same index, so the permission
     * array must be at least as long as the name array.
     */
    private boolean updateUserPermissions(String curUserName, String[] userNameAry, String[] userPermAry,
            NdRmaProject project, NdActionRequest request)
            throws NdRMAException, NdRepositoryException {
        NdIAuthorizationDao authorizationDao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyUser curUser = authorizationDao.findUserByName(curUserName);

        // The update path runs only when hasConflictingPermissionSet returns false; the same value
        // is returned to the caller.
        boolean isProjectWithoutUser = !hasConflictingPermissionSet(project, request);
        if (isProjectWithoutUser) {
            // cache the 'single resource' permission sets of the project
            cacheSingleResourcePermissionSets(project);

            for (int i = 0; i < userNameAry.length; i++) {
                String userName = userNameAry[i];
                String userPerm = userPermAry[i];

                NdSecrtyUser authorisee = authorizationDao.findUserByName(userName);
                // Each permission string maps to one of the three cached sets, so all users given
                // the same access level share one permission set.
                NdSecrtyPermissionSet permissionSet = getOrCreatePermissionSet(userPerm, curUser, project);
                NdSecrtyAuthorization authorization = NdProjectCreationLCMSupport.findAuthorization(permissionSet, authorisee);
                // A user already authorized for the target set is left unchanged; otherwise the
                // user's existing set for the project is removed before the new authorization is
                // added.
                if (authorization == null) {
                    NdProjectCreationLCMSupport.removePermssionSetFromUser(project, authorisee);

                    NdIDataSession hibernateSession = null;
                    try {
                        // A separate data session is opened for each user that needs a new
                        // authorization and closed in the finally block.
                        hibernateSession = authorizationDao.getSessionFactory().openSession();
                        authorization = NdProjectCreationLCMSupport.createNewAuthorization(authorisee, curUser, permissionSet);
                        Set authorizeSet = authorisee.getSecrtyAuthorizations();
                        authorizeSet.add(authorization);
                        authorisee.setSecrtyAuthorizations(authorizeSet);
                        // The new authorization is attached through the user's authorization set,
                        // and saving the user persists it.
                        hibernateSession.saveOrUpdate(authorisee, true);
                    } finally {
                        hibernateSession.close();
                    }
                }
            }
        }
        return isProjectWithoutUser;
    }

    private boolean hasConflictingPermissionSet(NdRmaProject project, NdActionRequest request)
            throws NdRepositoryException {
        // The session stays open for the whole scan so each permission set can be reattached
        // before its maps are read.
        NdIDataSession hibernateSession = NdDataAccessorFactory.getAuthorizationDao().getSessionFactory().openSession();
        try {
            List permissionSets = NdDataAccessorFactory.getAuthorizationDao().getAllPermissionSets();
            for (int i = 0; i < permissionSets.size(); i++) {
                NdSecrtyPermissionSet permissionSet = (NdSecrtyPermissionSet) permissionSets.get(i);
                hibernateSession.update(permissionSet);
                // The decision rests on the first set with more than one map: its result is
                // returned at once and later sets are not examined; sets with one map or none are
                // skipped.
                if (permissionSet.getSecrtyPermissonSetMaps().size() > 1) {
                    boolean hasCurrentPath =
                            NdProjectCreationLCMSupport.permissionSetHasProjectPath(permissionSet, project);
                    if (hasCurrentPath) {
                        // When that set includes the project path, its name is written to the
                        // servlet context log.
                        request.getServletContext().log(NdStrings.formatOne(
                                "FindConflictPermissionSet", permissionSet.getPermissionSetName()));
                    }
                    return hasCurrentPath;
                }
            }
        } finally {
            hibernateSession.close();
        }
        return false;
    }

    private void cacheSingleResourcePermissionSets(NdRmaProject project)
            throws NdRMAException, NdRepositoryException {
        // As in hasConflictingPermissionSet, each set is reattached to the open session before its
        // maps are read.
        NdIDataSession hibernateSession = NdDataAccessorFactory.getAuthorizationDao().getSessionFactory().openSession();
        try {
            List permissionSets = NdDataAccessorFactory.getAuthorizationDao().getAllPermissionSets();
            for (int i = 0; i < permissionSets.size(); i++) {
                NdSecrtyPermissionSet permissionSet = (NdSecrtyPermissionSet) permissionSets.get(i);
                hibernateSession.update(permissionSet);
                // only cache single-resource permission sets
                Set permissionMaps = permissionSet.getSecrtyPermissonSetMaps();
                // Only sets with exactly one map are cached, since their single permission gives
                // one resource and one operation.
                if (permissionMaps.size() == 1) {
                    NdSecrtyPermissionSetMap permissionMap
                            = (NdSecrtyPermissionSetMap) permissionMaps.iterator().next();
                    NdSecrtyPermission permission = permissionMap.getSecrtyPermission();
                    NdSecrtyResource resource = permission.getSecrtyResource();
                    NdSecrtyOperation operation = permission.getSecrtyOperation();
                    // test if resoures in project
                    if (NdProjectCreationLCMSupport.findResoucePath(resource, project)) {
                        // cache the set for its operation if none is cached yet
                        cachePermissionSet(permissionSet, operation.getOperationName());
                    }
                }
            }
        } finally {
            hibernateSession.close();
        }
    }

    /**
     * Any string other than "NoAccess" or "ReadOnlyAccess" maps to full access, so an unknown
     * value such as "Write" is granted FullAccess.
     */
    private NdSecrtyPermissionSet getOrCreatePermissionSet(String userPermission, NdSecrtyUser curUser, NdRmaProject project)
            throws NdRMAException, NdRepositoryException {
        if (userPermission.equals("NoAccess")) {
            if (noAccessPermissionSet == null) {
                // A new set is created only when nothing was cached for that level, so existing
                // single-resource sets found by cacheSingleResourcePermissionSets are reused.
                noAccessPermissionSet = NdProjectCreationLCMSupport.createNewPermissionSet(curUser, project, "NoAccess");
            }
            return noAccessPermissionSet;
        } else if (userPermission.equals("ReadOnlyAccess")) {
            if (readOnlyPermissionSet == null) {
                readOnlyPermissionSet = NdProjectCreationLCMSupport.createNewPermissionSet(curUser, project, "ReadOnlyAccess");
            }
            return readOnlyPermissionSet;
        } else {
            if (fullAccessPermissionSet == null) {
                fullAccessPermissionSet = NdProjectCreationLCMSupport.createNewPermissionSet(curUser, project, "FullAccess");
            }
            return fullAccessPermissionSet;
        }
    }

    /**
     * Uses the same three-way mapping as getOrCreatePermissionSet and never overwrites a filled
     * field, so the first matching set found for each level is kept.
     */
    private void cachePermissionSet(NdSecrtyPermissionSet permissionSet, String operationName) {
        if (operationName.equals("NoAccess")) {
            if (noAccessPermissionSet == null) {
                noAccessPermissionSet = permissionSet;
            }
        } else if (operationName.equals("ReadOnlyAccess")) {
            if (readOnlyPermissionSet == null) {
                readOnlyPermissionSet = permissionSet;
            }
        } else {
            if (fullAccessPermissionSet == null) {
                fullAccessPermissionSet = permissionSet;
            }
        }
    }
    
}
