/*
 * Builds the XML answers for a tree picker that loads one level per request: the configured
 * projects, a project's top-level directories or sub-projects, the children of one directory, or
 * the sub-instances of one file. A subclass's execute sets _action and _rmaSession, creates
 * responseDocument and opens the project through one of the _init methods. It then calls one of
 * the _create...Response methods, which turn entries into entry elements through the private
 * builders. The abstract hooks decide which entries appear, what hasChildren reports for
 * directories and which sub-instance lookup is used, and a project opened here is recorded so the
 * caller can dispose it.
 */
package com.quarilix.rmaserver.handlers.admin.picker;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdProjectInfo;
import com.quarilix.rmaserver.handlers.editor.NdXmlIntrospectionSupportFactory;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps per-request state in instance fields, so these must be set for the current request before
 * any response method runs.
 */
public abstract class NdAbstractLazyPickerHandler extends NdAbstractActionHandler {

  /**
   * Current action; its view id is read by _init() and hasSubInstances, and the subclass writes
   * the response into it.
   */
  protected NdAction _action = null;
  protected NdRmaSession _rmaSession = null;
  /**
   * Project the response methods read; set by either _init, and left unchanged by _init(request,
   * location) when no configured project can be opened.
   */
  protected NdRmaProject _rmaProject = null;
  /**
   * Set only when an _init variant opened the project itself, so the caller disposes exactly that
   * project and not one obtained from the session.
   */
  protected NdRmaProject _projectToBeDisposed = null;
  /**
   * Document every builder creates nodes from; it must exist before any builder runs, because DOM
   * nodes can only be appended within the document that created them.
   */
  protected Document responseDocument = null;

  /**
   * Prefixed only to directory display paths; file display paths are left without it.
   */
  private static String pathSeparator = "/";

  /**
   * Filter applied to each entry when listing a project's root directories or the contents of a
   * directory.
   */
  protected abstract boolean _isIncluded(NdRmaEntry entry) throws NdRMAException;

  /**
   * Supplies the hasChildren value written for directory entries; project and file entries compute
   * theirs differently.
   */
  protected abstract boolean _hasChildren(NdRmaEntry entry) throws NdRMAException;

  /**
   * Together with the flag passed to _createChildElementsForSubInstance, selects the check-in
   * variant of the separately stored sub-instance lookup.
   */
  protected abstract boolean _includeSubInstancesStoredSeparately();

  /**
   * Uses the project the session holds after the view named by the action is requested, and starts
   * a fresh response document.
   */
  protected void _init() throws NdRMAException, NdRmaServerException {
    String viewId = _action.getViewId();
    _rmaSession.getView(viewId);
    _rmaProject = _rmaSession.getProject();
    responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
  }

  /**
   * With an explicit location, opens that project. Otherwise walks the session's configured
   * projects in order and keeps the first whose location exists and opens to a non-null project;
   * e.g. if the first configured location is missing and the second opens, the second is used and
   * the rest are not opened. If none qualifies, _rmaProject keeps its previous value. Either way
   * the opened project is recorded for disposal.
   */
  protected void _init(NdActionRequest actionRequest, String rmaProjectLocation) throws NdRMAException, NdRmaServerException {
    NdProjectInfo projectInfo = null;
    List rmaProjectList = _rmaSession.getSessionProperties().getConfiguredRMAProjectList();

    NdRmaRepository rmaRepository = _rmaSession.getRepository();

    if (rmaProjectLocation != null) {
      _rmaProject = rmaRepository.openProject(NdLocationFactory.createLocation(rmaProjectLocation));
      _projectToBeDisposed = _rmaProject;
    } else {

      for (int j = 0; j < rmaProjectList.size(); j++) {
        NdLocation currentLocation = NdLocationFactory.createLocation(((NdProjectInfo) rmaProjectList.get(j)).getLocation());
        if (rmaRepository.isExistingProjectLocation(currentLocation)) {
          _rmaProject = rmaRepository.openProject(currentLocation);
          if (_rmaProject != null) {
            _projectToBeDisposed = _rmaProject;
            break;
          }
        }
      }
    }

  }

  /**
   * Returns null when no _init variant opened a project, e.g. for a project-root listing on a
   * fresh handler.
   */
  protected NdRmaProject getProjectToBeDisposed() {
    return _projectToBeDisposed;
  }

  /**
   * Emits one project entry per configured location that exists in the repository, in
   * configuration order; locations that don't exist are skipped silently.
   */
  protected void _createProjectRootResponse(Element responseParentNode, NdActionRequest actionRequest) throws NdRMAException, NdRmaServerException {
    String currentLocation;
    NdRmaRepository rmaRepository = null;
    List rmaProjectList = _rmaSession.getSessionProperties().getConfiguredRMAProjectList();
    for (int i = 0; i < rmaProjectList.size(); i++) {
      currentLocation = ((NdProjectInfo) rmaProjectList.get(i)).getLocation();
      rmaRepository = _rmaSession.getRepository();
      NdLocation projectLocation = NdLocationFactory.createLocation(currentLocation);
      if (rmaRepository.isExistingProjectLocation(projectLocation)) {
        NdRmaProject tmpProject = null;
        // Each project is opened only long enough to read its details and is disposed in finally,
        // even when building its element throws.
        try {
          tmpProject = rmaRepository.openProject(projectLocation);
          responseParentNode.appendChild(createProjectElement(tmpProject));
        } finally {
          NdRmaServiceSupport.projectDispose(tmpProject);
        }
      }
    }
  }

  /**
   * Lists the open project's top-level directories sorted by name, keeping those the subclass
   * includes.
   */
  protected void _createRootResponse(Element responseParentNode) throws NdRMAException, NdRmaServerException {
    NdRmaDirectory[] rootEntries = _rmaProject.getDirectories(false);
    sortByDisplayName(rootEntries);
    for (int i = 0; i < rootEntries.length; i++) {
      NdRmaDirectory rmaEntry = rootEntries[i];
      if (_isIncluded(rmaEntry)) {
        responseParentNode.appendChild(_createElementForEntry(rmaEntry));
      }
    }

  }
  
  /**
   * Lists every sub-project as a project entry, sorted by name; no _isIncluded filtering applies
   * here.
   */
  protected void _createSubProjectResponse(Element responseParentNode) throws NdRMAException {    
    NdRmaSubProject[] subProjectFiles = _rmaProject.getSubProjects();
    sortByDisplayName(subProjectFiles);
    for (int i = 0; i < subProjectFiles.length; i++) {      
      responseParentNode.appendChild(createProjectElement(subProjectFiles[i]));
    }
  }

  /**
   * Resolves the location within the open project: a directory yields its included children, a
   * file yields its sub-instances, and anything else, including a location that resolves to
   * neither, fails with InvalidLocation.
   */
  protected void _createResponseForLocation(String parentEntryLocation, Element responseParentNode) throws NdRMAException,
          NdRmaServerException {
    NdRmaEntry parentEntry = _rmaProject.lookupEntryByLocation(NdLocationFactory.createLocation(parentEntryLocation));
    if (parentEntry instanceof NdRmaDirectory) {
      NdRmaDirectory parentDirectory = (NdRmaDirectory) parentEntry;
      NdRmaEntry[] subEntries = parentDirectory.getEntries();
      sortByDisplayName(subEntries);
      for (int j = 0; j < subEntries.length; j++) {
        NdRmaEntry subEntry = subEntries[j];
        if (_isIncluded(subEntry)) {

          // Transient query instances are omitted even if the subclass includes them.
          if (!NdRmaSessionSupport.isTransientQueryInstance(subEntry))
            responseParentNode.appendChild(_createElementForEntry(subEntry));
        }
      }
    } else if (parentEntry instanceof NdRmaFile) {
      // Passing false means the non-check-in sub-instance lookup is always used here, whatever the
      // subclass hook returns.
      _createChildElementsForSubInstance(parentEntry, responseParentNode, false);
    } else {
      throw new NdRMAException("InvalidLocation");
    }

  }

  /**
   * Directories become directory entries; other entries become file entries only when they can be
   * read as an instance, otherwise null is returned.
   */
  protected Element _createElementForEntry(NdRmaEntry rmaEntry) throws NdRMAException, NdRmaServerException {
    Element entryElement = null;
    if (rmaEntry instanceof NdRmaDirectory) {
      entryElement = createDirectoryElement((NdRmaDirectory) rmaEntry);

    } else {
      NdRmaInstance rmaInstance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
      if (rmaInstance != null) {
        entryElement = createFileElement(rmaInstance.getFile(), false);
      }
    }
    return entryElement;
  }

  /**
   * Builds a project entry from a project or sub-project; hasChildren reflects whether the project
   * has top-level directories, and isProject is always true. Project name and location repeat the
   * entry's own display name and location.
   */
  private Element createProjectElement(NdRmaFile rmaFile) throws NdRMAException {
    NdRmaProject rmaproject = rmaFile.getProject();
    Element displayPath = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_PATH_ELEMENT);
    NdXPathUtils.setNodeValue(displayPath, buildFileDisplayPath(rmaFile));

    Element rmaEntryElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_ELEMENT);
    Element locationElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_LOCATION_ELEMENT);
    NdXPathUtils.setNodeValue(locationElement, rmaFile.getLocation().toString());
    Element displayNameElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(displayNameElement, rmaFile.getDisplayName());
    Element hasChildrenElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_HAS_CHILDREN);
    NdXPathUtils.setNodeValue(hasChildrenElement, String.valueOf(_hasProjectDirectories(rmaproject)));
    Element projectName = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_PROJECT_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(projectName, rmaFile.getDisplayName());
    Element projectLocation = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_PROJECT_LOCATION_ELEMENT);
    NdXPathUtils.setNodeValue(projectLocation, rmaFile.getLocation().toString());
    Element repositoryName = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_REPOSITORY_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(repositoryName, rmaproject.getRepository().getRepositoryConnection().getRepositoryName());

    Element isProjectElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_IS_PROJECT_ELEMENT);
    NdXPathUtils.setNodeValue(isProjectElement, String.valueOf(Boolean.TRUE));

    rmaEntryElement.appendChild(locationElement);
    rmaEntryElement.appendChild(displayNameElement);
    rmaEntryElement.appendChild(hasChildrenElement);
    rmaEntryElement.appendChild(projectName);
    rmaEntryElement.appendChild(projectLocation);
    rmaEntryElement.appendChild(repositoryName);
    rmaEntryElement.appendChild(isProjectElement);
    rmaEntryElement.appendChild(displayPath);
    return rmaEntryElement;
  }

  /**
   * Directory entries carry the owning project's name, location and repository name, and a display
   * path starting with the separator.
   */
  private Element createDirectoryElement(NdRmaDirectory rmaDirectory) throws NdRMAException {
    Element displayPath = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_PATH_ELEMENT);
    NdXPathUtils.setNodeValue(displayPath, buildDirectoryPath(rmaDirectory));

    Element rmaEntryElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_ELEMENT);
    Element locationElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_LOCATION_ELEMENT);
    NdXPathUtils.setNodeValue(locationElement, rmaDirectory.getLocation().toString());
    Element displayNameElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(displayNameElement, rmaDirectory.getDisplayName());
    Element hasChildrenElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_HAS_CHILDREN);
    // Delegates to the subclass hook, so the picker decides whether a directory can be expanded.
    NdXPathUtils.setNodeValue(hasChildrenElement, String.valueOf(_hasChildren(rmaDirectory)));
    Element projectName = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_PROJECT_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(projectName, rmaDirectory.getProject().getDisplayName());
    Element projectLocation = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_PROJECT_LOCATION_ELEMENT);
    NdXPathUtils.setNodeValue(projectLocation, rmaDirectory.getProject().getLocation().toString());
    Element repositoryName = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_REPOSITORY_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(repositoryName, rmaDirectory.getProject().getRepository().getRepositoryConnection().getRepositoryName());

    rmaEntryElement.appendChild(locationElement);
    rmaEntryElement.appendChild(displayNameElement);
    rmaEntryElement.appendChild(hasChildrenElement);
    rmaEntryElement.appendChild(projectName);
    rmaEntryElement.appendChild(projectLocation);
    rmaEntryElement.appendChild(repositoryName);
    rmaEntryElement.appendChild(displayPath);
    return rmaEntryElement;
  }

  /**
   * omitHasChildren is true when listing sub-instances of a file, so those entries carry no
   * hasChildren element; directory listings pass false and get it from hasSubInstances.
   */
  private Element createFileElement(NdRmaFile rmaFile, boolean omitHasChildren) throws NdRMAException, NdRmaServerException {
    Element rmaEntryElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_ELEMENT);
    Element locationElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_LOCATION_ELEMENT);
    NdXPathUtils.setNodeValue(locationElement, rmaFile.getLocation().toString());
    Element displayNameElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(displayNameElement, rmaFile.getDisplayName());
    Element displayPath = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_PATH_ELEMENT);
    NdXPathUtils.setNodeValue(displayPath, buildFileDisplayPath(rmaFile));
    Element schemaTypeElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_SCHEMA_TYPE_ELEMENT);
    NdXPathUtils.setNodeValue(schemaTypeElement, String.valueOf(rmaFile.getType()));
    Element schemaSubTypeElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_SCHEMA_SUB_TYPE_ELEMENT);
    NdXPathUtils.setNodeValue(schemaSubTypeElement, String.valueOf(rmaFile.getSubType()));
    Element contentTypeElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_CONTENT_TYPE_ELEMENT);
    NdXPathUtils.setNodeValue(contentTypeElement, String.valueOf(rmaFile.getContentType()));

    rmaEntryElement.appendChild(locationElement);
    rmaEntryElement.appendChild(displayNameElement);
    rmaEntryElement.appendChild(schemaTypeElement);
    rmaEntryElement.appendChild(schemaSubTypeElement);
    rmaEntryElement.appendChild(contentTypeElement);
    rmaEntryElement.appendChild(displayPath);

    if (!omitHasChildren) {
      Element hasChildrenElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_HAS_CHILDREN);
      NdXPathUtils.setNodeValue(hasChildrenElement, String.valueOf(hasSubInstances(rmaFile)));
      rmaEntryElement.appendChild(hasChildrenElement);
    }
    return rmaEntryElement;
  }

  /**
   * Entry for a sub-instance that exists only as a node inside its parent instance: it has no
   * repository location of its own, and the node's uid path serves as display path.
   */
  private Element createInstanceNodeElement(NdAbstractInstanceNode instanceNode) throws NdRMAException, NdRmaServerException {
    Element rmaEntryElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_ELEMENT);
    Element locationElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_LOCATION_ELEMENT);
    NdXPathUtils.setNodeValue(locationElement, "");
    Element displayNameElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_NAME_ELEMENT);
    NdXPathUtils.setNodeValue(displayNameElement, instanceNode.getName());
    Element schemaTypeElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_SCHEMA_TYPE_ELEMENT);
    NdXPathUtils.setNodeValue(schemaTypeElement, String.valueOf(instanceNode.getType()));
    Element schemaSubTypeElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_SCHEMA_SUB_TYPE_ELEMENT);
    NdXPathUtils.setNodeValue(schemaSubTypeElement, String.valueOf(instanceNode.getSubType()));
    Element contentTypeElement = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_CONTENT_TYPE_ELEMENT);
    NdXPathUtils.setNodeValue(contentTypeElement, String.valueOf(instanceNode.getContentType()));
    Element displayPath = responseDocument.createElement(NdPickerConstants.XML_RMA_ENTRY_DISPLAY_PATH_ELEMENT);
    NdXPathUtils.setNodeValue(displayPath, instanceNode.getUidPath());

    rmaEntryElement.appendChild(locationElement);
    rmaEntryElement.appendChild(displayNameElement);
    rmaEntryElement.appendChild(schemaTypeElement);
    rmaEntryElement.appendChild(schemaSubTypeElement);
    rmaEntryElement.appendChild(contentTypeElement);
    rmaEntryElement.appendChild(displayPath);
    return rmaEntryElement;
  }

  /**
   * True only when at least one separately stored sub-instance file is found for the file's
   * instance.
   */
  private boolean hasSubInstances(NdRmaFile rmaFile) throws NdRMAException {
    NdXmlIntrospectionSupportFactory.createIntrospectionSupport(_rmaSession, _action.getViewId());
    NdRmaFile[] subInstances = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles(NdRmaSessionSupport.getEntryAsInstance(rmaFile));
    return (subInstances != null && subInstances.length > 0);
  }

  /**
   * Appends separately stored sub-instances as file entries first, then sub-instances not yet
   * stored separately as node entries; each group is iterated only when isArraySignificant accepts
   * its array.
   */
  protected void _createChildElementsForSubInstance(NdRmaEntry parentEntry, Element parentXMLElement, boolean includeElementsForLinkedInstances) throws NdRMAException,
          NdRmaServerException {

    NdRmaInstance rmaInstance = NdRmaSessionSupport.getEntryAsInstance(parentEntry);
    NdRmaFile[] subInstances = null;
    // The check-in lookup is used only when both the caller and the subclass ask for it.
    if (includeElementsForLinkedInstances && _includeSubInstancesStoredSeparately()) {
      subInstances = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFilesForCheckIn(rmaInstance);
    } else {
      subInstances = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles(rmaInstance);
    }
    if (NdRmaServiceSupport.isArraySignificant(subInstances)) {
      for (int i = 0; i < subInstances.length; i++) {
        parentXMLElement.appendChild(createFileElement(subInstances[i], true));
      }
    }

    NdInstanceElementNode[] subInstancesNotYetStoredSeparately = rmaInstance.getSubInstanceNotYetStoredSeparatelyNodes();
    if (NdRmaServiceSupport.isArraySignificant(subInstancesNotYetStoredSeparately)) {
      for (int i = 0; i < subInstancesNotYetStoredSeparately.length; i++) {
        // The cast requires every node returned here to be an NdAbstractInstanceNode, otherwise a
        // ClassCastException is thrown.
        NdAbstractInstanceNode instanceNode = (NdAbstractInstanceNode) subInstancesNotYetStoredSeparately[i];
        parentXMLElement.appendChild(createInstanceNodeElement(instanceNode));
      }
    }
  }

  private String buildDirectoryPath(NdRmaDirectory rmaDirectory) throws NdRMAException {
    return pathSeparator + NdRmaSessionSupport.getDisplayPathAsString(rmaDirectory);
  }

  /**
   * Appends the IDE path after a dot when it is non-empty; e.g. display path "docs/order" with IDE
   * path "item" becomes "docs/order.item", and with a null or empty IDE path stays "docs/order".
   */
  private String buildFileDisplayPath(NdRmaFile rmaFile) throws NdRMAException {
    String displayPath = NdRmaSessionSupport.getDisplayPathAsString(rmaFile);
    String idePath = rmaFile.getSubInstanceIdePath();
    if (idePath != null && idePath.length() > 0) {
      displayPath += ".";
      displayPath += idePath;
    }
    return displayPath;
  }

  /**
   * Sorts in place, ascending and ignoring case, by swapping whenever an earlier name compares
   * greater; e.g. ["beta", "Alpha"] becomes ["Alpha", "beta"] since "beta" is greater than
   * "alpha". Each display name must be non-null, and the comparisons grow with the square of the
   * array length.
   */
  private void sortByDisplayName(NdRmaEntry[] rmaFiles) throws NdRMAException {
    NdRmaEntry tmp = null;
    for (int i = 0; i < rmaFiles.length; i++) {
      for (int j = i + 1; j < rmaFiles.length; j++) {
        if (rmaFiles[i].getDisplayName().toLowerCase().compareTo(rmaFiles[j].getDisplayName().toLowerCase()) > 0) {
          tmp = rmaFiles[i];
          rmaFiles[i] = rmaFiles[j];
          rmaFiles[j] = tmp;
        }
      }
    }
  }
  
  /**
   * False for a null or empty array of top-level directories, true otherwise.
   */
  protected boolean _hasProjectDirectories(NdRmaProject project) throws NdRMAException {
        NdRmaDirectory[] projectDirectories = project.getDirectories(false);
        if (projectDirectories == null || projectDirectories.length < 1) {
            return false;
        }
        return true;
    }
}
