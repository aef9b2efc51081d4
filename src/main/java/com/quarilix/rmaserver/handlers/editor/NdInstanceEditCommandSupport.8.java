package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaClipboard;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.common.NdViewNodeInfo;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCache;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.util.xml.NdXMLParserFactory;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdInstanceEditCommandSupport {

  private NdInstanceEditorUtils editorUtils;

  /**
   * Checks the status of file being uploaded in the session and creates the appropriate xml response to the request.
   * 
   * @param session
   * 
   * @param action
   * 
   * @return always false; the status is sent as the response data of the action
   * @throws NdRmaServerException
   * @throws NdRMAException
   */
  protected boolean checkFileUploadStatus(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
    // The status is consumed on each poll: it is read here and removed below, so a later poll with
    // nothing new reports "fileUploadInProgress".
    String uploadStatus = (String) session.getSessionProperties().getSessionProperty("fileUploadStatus");
    try {
      Document respXmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element uploadStatusElement = respXmlDoc.createElement("fileUploadStatus");
      if (uploadStatus != null && uploadStatus.equals("fileUploadCompleted")) {
        uploadStatusElement.setTextContent("fileUploadCompleted");
      }
      else if (uploadStatus != null && uploadStatus.equals("fileUploadInProgress")) {
        uploadStatusElement.setTextContent("fileUploadInProgress");
      }
      else {
        // A missing or empty status counts as still in progress; any other unknown value is echoed
        // back unchanged.
        if (uploadStatus == null || uploadStatus.length() == 0)
          uploadStatusElement.setTextContent("fileUploadInProgress");
        else
          uploadStatusElement.setTextContent(uploadStatus);
      }
      // Removal happens before the response is built, so the status is cleared even when the
      // document is only partly assembled.
      session.getSessionProperties().removeSessionProperty("fileUploadStatus");
      respXmlDoc.appendChild(uploadStatusElement);
      action.setResponseData(respXmlDoc.getDocumentElement());
    }
    catch (NdRmaServerException ex) {
      action.addResponseException(ex);
    }
    // Returns false whether or not an exception was recorded; the outcome travels only in the
    // action's response.
    return false;
  }

  /**
   * 
   * Helper function used mainly when re-opening entry for the view for which the entry is already set.
   * Verifies if the entry is OK to open in the view.
   * 
   * @param entryPath
   * @param session
   * @param action
   * @throws NdRmaServerException
   */
  private boolean validateInstanceEntry(final String entryPath, NdRmaSession session, NdAction action)
          throws NdRmaServerException, NdRMAException {

    // get views from the session
    NdRmaView view = editorUtils.getView(session, action);
    // get the entry to be processed
    NdRmaEntry entryToOpen = editorUtils.getEntryFromPath(session, entryPath);
    // Checked before the versioned lookup, so the filter test applies to the entry named by the
    // path, not to the specific version chosen below.
    editorUtils.assertNotFiltered(session, entryToOpen);

    // set the implicit versioning mode on the action
    editorUtils.setImplicitVersioningMode(action, entryToOpen, view);

    // check if specific version should be opened - set mode even though already in versioning mode implicitly
    String instanceVersionString = editorUtils.getParameter("InstanceVersionParam", action);
    // An unknown version string leaves the entry as resolved from the path rather than failing.
    if (instanceVersionString != null) {
      NdRmaEntry versionedEntry = editorUtils.getVersionedRmaEntry(entryToOpen, instanceVersionString);
      if (versionedEntry != null) {
        entryToOpen = versionedEntry; // change entry being opened
      }
    }

    // Read the opened entry as an instance
    boolean validateInstance = true;
    // Only the first open of a view follows the session's validate-on-open setting; re-opening an
    // entry in a view that already has one always validates.
    if (view.getViewEntry() == null) {
      // this is first time
      validateInstance = session.getSessionProperties().isValidationAllowedWhenOpenInstance();
    }
    // The view entry must be set before the instance is read, because the linking error check
    // below works from the view.
    view.setViewEntry(entryToOpen);
    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entryToOpen);

    // pass the view's read-only setting on to the instance
    if (instance instanceof EntryInstanceProvider) {
      ((EntryInstanceProvider) instance).setReadOnlyMode(view.getViewProperties().isReadOnly());
    }

    // validate and handle binding error
    if (!instance.getFile().isFileVersion()) {

      // File versions are never validated or checked for linking errors; only the working copy is.
      if(validateInstance) {
        instance.validate(1);
        editorUtils.handleValidationErrors(instance, action);
      }

      // Any value of the parameter, even an empty one, suppresses the linking error check and
      // makes the method return true.
      if (editorUtils.getParameter("IgnoreLinkingErrorsParam", action) == null) {
        // report linking errors unless they are to be ignored
        return editorUtils.handleLinkingErrors(view, action);
      }
    }

    // Reached when the entry is a file version or linking errors are ignored.
    return true;
  }

  /**
   * Opens a child view on a sub-instance stored in its own file when the parent view's current
   * node is such a node, then moves the parent back to the node it held before; returns null if
   * nothing was opened.
   */
  private NdRmaView openSeparateSubinstanceView(NdRmaView view) throws NdRMAException {
    NdRmaView separateSubinstanceView = null;

    // Child views and views without both a node path and a section name are left alone, so nesting
    // never goes beyond one child level here.
    if (!view.isChildView() && view.getViewNodePath() != null && view.getViewInstanceSectionName() != null) {
      NdInstanceElementNode node = NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry()).lookupInstanceElementNode(
          view.getViewInstanceSectionName(), view.getViewNodePath(), false);
      if (node instanceof NdAbstractInstanceNode && ((NdAbstractInstanceNode) node).isInstanceStoredSeparately()) {
        separateSubinstanceView = view.cloneChildView();

        // clear the stack of nodes if it contains any paths
        if (separateSubinstanceView.getViewProperties().getCustomProperties().containsKey("subinstanceStack")) {
          // The clone inherits the parent's custom properties, so the parent's node stack is
          // dropped from the child before it is opened.
          separateSubinstanceView.getViewProperties().getCustomProperties().remove("subinstanceStack");
        }

        // The child shows the separate file from its root, hence the section name and node path
        // are cleared.
        separateSubinstanceView.setViewEntry(((NdAbstractInstanceNode) node).getInstanceStoredSeparatelyFile());
        separateSubinstanceView.setViewInstanceSectionName(null);
        separateSubinstanceView.setViewNodePath(null);
        view.getSession().openView(separateSubinstanceView);

        // restore the previous node path of the parent view from the stack, if any
        Stack nodesStack = null;
        // The parent's stack is read after the child is opened; the removal above acted on the
        // clone's properties only.
        Hashtable customPropertiesTable = view.getViewProperties().getCustomProperties();
        if (customPropertiesTable.containsKey("subinstanceStack"))
          nodesStack = (Stack) customPropertiesTable.get("subinstanceStack");

        if (nodesStack != null && !nodesStack.isEmpty()) {
          // Popping consumes one saved position, so repeated calls walk the parent back one level
          // at a time.
          NdViewNodeInfo prevNodeInfo = (NdViewNodeInfo) nodesStack.pop();
          view.setViewNodePath(prevNodeInfo.viewNodePath);
          view.setViewInstanceSectionName(prevNodeInfo.viewNodeSectionName);
        }
        else {
          // With no saved position the parent view goes back to its root.
          view.setViewNodePath(null);
          view.setViewInstanceSectionName(null);
        }
      }
    }

    return separateSubinstanceView;
  }

  /**
   * Uses the same view conditions as openSeparateSubinstanceView; child views and views without a
   * full node position always yield false.
   */
  private boolean isSourceDefinedForView(NdRmaView view) throws NdRMAException {

    if (!view.isChildView() && view.getViewNodePath() != null && view.getViewInstanceSectionName() != null) {
      NdInstanceElementNode node = NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry()).lookupInstanceElementNode(
          view.getViewInstanceSectionName(), view.getViewNodePath(), false);
      if (node instanceof NdAbstractInstanceNode && ((NdAbstractInstanceNode) node).hasSourceDefined()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the xml which lists the versions of the requested entry
   * 
   * @param rmaEntry
   * @param action
   * @return xml describing the versions, or null if the history is not available
   * @throws NdRmaServerException thrown if the conversion to xml fails
   */
  private Document buildVersionsXml(NdRmaEntry rmaEntry, NdAction action) throws NdRmaServerException {
    try{
      // Get the history and convert to xml
      NdRmaEntryVersioningInfo versionInfo = rmaEntry.getVersioningInfo();
      // Refreshed first so the list shows versions committed since the entry was loaded.
      versionInfo.refreshHistory();
      NdRepositoryVersionHistory[] history = versionInfo.getVersioningHistory();      
      Document respXmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element versionsElement = respXmlDoc.createElement("versions");
      respXmlDoc.appendChild(versionsElement);
      for (int i = 0; i < history.length; i++) {
        Element versionElem = respXmlDoc.createElement("version");
        versionsElement.appendChild(versionElem);
        versionElem.setAttribute("number", history[i].getVersionId());
        versionElem.setAttribute("isDeleted", String.valueOf(history[i].isDeleted()));
      }
      return respXmlDoc;
    } catch (NdRMAException rmax) {
      // Any repository failure is reported as a generic "history not available" error, and the
      // caller gets null instead of a partial document.
      action.addResponseException(new NdRMAException(NdStrings.getString("VersioningHistory.NotAvailable")),
          "ERR_0X04_001");
      return null;
    }
  }

  /**
   * @param ndRmaSession current connection to the RMA repository
   * @param rmaEntry representing the version history
   * @param action 
   * @return the XML representation of the version history of the given entry
   * @throws NdRmaServerException
   */
  private Document buildVersionHistoryXml(NdRmaSession ndRmaSession, NdRmaEntry rmaEntry, NdAction action) throws NdRmaServerException {
    try {
      NdRmaEntryVersioningInfo versionInfo = rmaEntry.getVersioningInfo();
      NdRepositoryVersionResultSet versionStatusInfo = versionInfo.getVersioningStatusInfo();
      NdRepositoryEntryLockInfo versionLockInfo = versionInfo.getVersioningLockInfo();
      NdRmaRepository ndProject = rmaEntry.getProject().getRepository();

      Map versionStatus = null;
      versionInfo.refreshHistory();
      NdRepositoryVersionHistory[] history = versionInfo.getVersioningHistory();
      // Comparing is turned off for SmartForms ruleset and page files and for DecJSTree instances;
      // for any other entry "true" is sent.
      String compareAllowed = new Boolean(!(NdRmaSessionSupport.isSmartFormsRulesetFile(rmaEntry)
              || NdRmaSessionSupport.isSmartFormsPageFile(rmaEntry) || NdRmaServiceSupport.isDecJSTreeInstance(rmaEntry))).toString();
      // Null status info gives an empty base version id, but it is still dereferenced further
      // down.
      String baseVersion = (versionStatusInfo != null) ? versionStatusInfo.getWorkingVersionId() : "";
      String baseVersionOwner = "";
      String baseVersionLastModified = "";
      String baseVersionStatus = "";

      boolean isBaseVersionLocallyCreated = false;
      boolean isBaseVersionCheckedOutByThisUser = false;
      boolean isInstanceFile = false;


      // Show Lcm information only if it is enabled
      if(isLCMEnabled(ndRmaSession, rmaEntry)) {
        String location = "";       
        // A sub-instance stored separately is addressed as the root file location, a dot, and its
        // sub-instance path, for example "root.inst" plus "a/b" giving "root.inst.a/b".
        if(NdRmaSessionSupport.isInstanceStoredSeparatelyFile(rmaEntry)) {
          String uidPath = ((NdRmaFile)rmaEntry).getSubInstancePath();
          String rootInstanceLocation = ((NdRmaFile)rmaEntry).getRootInstanceFile().getLocation().toString(); 
          location =  rootInstanceLocation + "." + uidPath;       
        } else {
          location = rmaEntry.getLocation().toString();    
        }

        // Now get all the Lcm Status for that location
        versionStatus = NdLcmHelper.getVersionStatusMapping(ndRmaSession, location, baseVersion);
      }

      if (NdRmaSessionSupport.isFile(rmaEntry) && ((NdRmaFile) rmaEntry).getLastModifiedDate() != null) {
        baseVersionLastModified = ndProject.formatDateForDisplay(((NdRmaFile) rmaEntry).getLastModifiedDate());
      }

      // The flag is true when the working copy was not created locally by any user, which is the
      // opposite of what its name suggests.
      if (!NdRepositorySupport.isLocallyCreatedByThisUser(versionStatusInfo) && !NdRepositorySupport.isLocallyCreatedByAnotherUser(versionStatusInfo)) {
        isBaseVersionLocallyCreated = true;
      }
      
      if(NdRmaSessionSupport.isInstanceFile(rmaEntry)){
        isInstanceFile = true;
      }

      if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(rmaEntry)) {
        isBaseVersionCheckedOutByThisUser = true;
      }      

      // The branches run in priority order: a missing working version is always "New", even when a
      // later test would also match.
      if (versionStatusInfo.getWorkingVersionId() == null) {
        // new
        baseVersionStatus = NdStrings.getString("New");
      }
      else if (NdRepositorySupport.isLocallyCreatedByThisUser(versionStatusInfo) || NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(versionLockInfo) || NdRepositorySupport.isNotCheckedOut(versionLockInfo)) {
        // Not checked out, or checked out by this user in another workspace, leaves the status
        // empty.
        baseVersionStatus = "";
      }

      else if (NdRepositorySupport.isCheckedOutByThisUser(versionLockInfo)) {
        if (NdRepositorySupport.isLocallyModifiedByThisUser(versionStatusInfo)) {
          baseVersionStatus = NdStrings.getString("Modified");
        }
        else {
          baseVersionStatus = NdStrings.getString("UpToDate");
        }
      }
      else if (NdRepositorySupport.isLocallyCreatedByAnotherUser(versionStatusInfo) || NdRepositorySupport.isCheckedOutByAnotherUser(versionLockInfo)) {
        baseVersionStatus = NdStrings.getString("OwnedByAnotherUser");
      }

      // Owner order: not checked out first, then the local creator, then the lock holder; with
      // none of these the owner stays empty.
      if (NdRepositorySupport.isNotCheckedOut(versionLockInfo)) {
        baseVersionOwner = NdStrings.getString("NotCheckedOut");
      }
      else if (NdRepositorySupport.isLocallyCreatedByThisUser(versionStatusInfo) || NdRepositorySupport.isLocallyCreatedByAnotherUser(versionStatusInfo)) {
        baseVersionOwner = versionStatusInfo.getCreationUserId();
      }
      else if (NdRepositorySupport.isCheckedOutByThisUser(versionLockInfo) || NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(versionLockInfo) || NdRepositorySupport.isCheckedOutByAnotherUser(versionLockInfo)) {
        baseVersionOwner = versionLockInfo.getUserId();
      }

      // Build XML document
      Document respXmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element versionHistoryElement = respXmlDoc.createElement("versionHistory");
      respXmlDoc.appendChild(versionHistoryElement);
      versionHistoryElement.setAttribute("allowCompare", compareAllowed);
      // Query instances get no isLcmEnabled attribute. The null entry means the value shows only
      // the session setting.
      if(!NdRmaSessionSupport.isQueryInstance(rmaEntry)){
        versionHistoryElement.setAttribute("isLcmEnabled", String.valueOf(isLCMEnabled(ndRmaSession, null)));
      }

      // Build Working Copy Status
      Element workingCopyStatusElement = respXmlDoc.createElement("workingCopyStatus");
      workingCopyStatusElement.setAttribute("isLocallyCreated", String.valueOf(isBaseVersionLocallyCreated));
      workingCopyStatusElement.setAttribute("isInstance", String.valueOf(isInstanceFile));  
      workingCopyStatusElement.setAttribute("isCheckedOutByThisUser", String.valueOf(isBaseVersionCheckedOutByThisUser));
      workingCopyStatusElement.setAttribute("baseVersionId", baseVersion);
      workingCopyStatusElement.setAttribute("owner", baseVersionOwner);
      workingCopyStatusElement.setAttribute("lastModified", baseVersionLastModified);
      workingCopyStatusElement.setAttribute("status", baseVersionStatus);
      if(!NdRmaSessionSupport.isQueryInstance(rmaEntry)){
        workingCopyStatusElement.setAttribute("isLcmEnabled", String.valueOf(isLCMEnabled(ndRmaSession, null)));
      }
      // Adds lcmStatus only when LCM status mapping was loaded above, that is when LCM is on for
      // this entry.
      setLcmStatusAttribute(workingCopyStatusElement, versionStatus, baseVersion);

      // Add all the versions to the XML document
      Element versionsElement = respXmlDoc.createElement("versions");
      for (int i = 0; i < history.length; i++) {
        Element versionElem = respXmlDoc.createElement("version");
        versionsElement.appendChild(versionElem);
        versionElem.setAttribute("number", history[i].getVersionId());
        versionElem.setAttribute("author", history[i].getUserId());
        versionElem.setAttribute("timestamp", ndProject.formatDateForDisplay(history[i].getTimestamp()));
        versionElem.setAttribute("comment", history[i].getComment());
        versionElem.setAttribute("isDeleted", new Boolean(history[i].isDeleted()).toString());
        versionElem.setAttribute("location", history[i].getLocation().toString());
        setLcmStatusAttribute(versionElem, versionStatus, history[i].getVersionId());
      }
      // The working copy status is appended before the versions list, fixing the child order of
      // versionHistory.
      versionHistoryElement.appendChild(workingCopyStatusElement);
      versionHistoryElement.appendChild(versionsElement);
      return respXmlDoc;
    }
    catch (NdRMAException ex) {
      action.addResponseException(new NdRMAException(NdStrings.getString("VersioningHistory.NotAvailable")),
          "ERR_0X04_001");
      return null;
    }  
  }

  /**
   * Sets the LCM status attribute of the given version ("NA" if it has none),
   * provided both the status mapping and the version are not null.
   * 
   * @param element
   * @param versionStatus
   * @param version
   */
  private void setLcmStatusAttribute(Element element, Map versionStatus, String version){
    // With no mapping or no version id the attribute is left out entirely, which differs from the
    // explicit "NA".
    if(versionStatus != null) {
      if( version != null) {
        String lcmStatusId = (String) versionStatus.get(version);
        if(lcmStatusId != null) {
          // Mapping values are numeric id strings; a value that is not a number makes Long.valueOf
          // throw NumberFormatException.
          element.setAttribute("lcmStatus", NdLcmCache.getLcmStatusNameById(Long.valueOf(lcmStatusId)));  
        } else {
          element.setAttribute("lcmStatus", "NA");  
        }
      }
    }
  }

  /**
   * Returns true only for values that fit an int; null, empty and out-of-range strings all give
   * false.
   */
  private boolean isIntegerString(String s) {
    try {
      Integer.parseInt(s);
      return true;
    }
    catch (Exception x) {
      return false;
    }
  }

  private void removeClipboardNode(NdRmaSession session, NdInstanceElementNode node) {
    NdRmaClipboard clipboard = session.getClipboard();
    // A null node clears the whole clipboard; an empty clipboard is left untouched in either case.
    if (clipboard.hasContent()) {
      if (node != null) {
        clipboard.removeContent(node);
      }
      else {
        clipboard.clearContent();
      }
    }
  }

  private void removeClipboardNodes(NdRmaSession session, NdInstanceElementNode[] nodes) {
    NdRmaClipboard clipboard = session.getClipboard();
    if (clipboard.hasContent()) {
      // A null array clears the whole clipboard, while an empty array removes nothing.
      if (nodes != null) {
        for (int i = 0; i < nodes.length; i++) {
          clipboard.removeContent(nodes[i]);
        }
      }
      else {
        clipboard.clearContent();
      }
    }
  }

  private NdSmartIntrospectionState getSmartIntrospectionState(NdRmaSession session, NdAction action) throws NdRmaServerException {
    NdSmartIntrospectionState smartIntrospectionState = null;
    // Returns null when the view is unknown or holds no state; unlike the other lookups this does
    // not go through editorUtils.
    NdRmaView view = session.getView(action.getViewId());
    if (view != null) {
      smartIntrospectionState = (NdSmartIntrospectionState) view.getViewProperties().getCustomProperties().get("OBJECT_SMART_INTROSPECTION_STATE");
    }
    return smartIntrospectionState;
  }

  private void processFilterAndSortPaths(NdRmaSession session, NdAction action, String transferId) throws NdRmaServerException, NdRMAException {
    Map transferMap = (Map) session.getSessionProperties().getSessionProperty(transferId);
    if (transferMap != null) {
      List filterNodePathList = (List) transferMap.get("FilterNodePathList");
      // Filters are applied before sorts are reapplied, so the sort runs over the filtered rows.
      if (filterNodePathList != null && filterNodePathList.size() > 0) {
        applyTableNodeFilters(session, action, filterNodePathList, transferId);
      }

      List sortNodePathList = (List) transferMap.get("SortNodePathList");
      if (sortNodePathList != null && sortNodePathList.size() > 0) {
        reapplyTableNodeSorts(session, action, sortNodePathList, transferId);
      }
    }
  }

  private void putViewCustomProperty(NdRmaSession session, NdAction action, String key, String value) throws NdRmaServerException {
    editorUtils.getView(session, action).getViewProperties().getCustomProperties().put(key, value);
  }

  /**
   * Records the sub-instance path for the view: the path of a separately stored file, otherwise
   * the view's node path when it is significant; if neither holds, an earlier value stays in
   * place.
   */
  private void setSubInstanceUidPath(NdRmaSession session, NdAction action, NdRmaEntry entry) throws NdRmaServerException {
    if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {
      String subInstanceUidPath = ((NdRmaFile) entry).getSubInstancePath();
      putViewCustomProperty(session, action, "subInstanceUidPath", subInstanceUidPath);
    }
    else {
      String viewNodePath = editorUtils.getView(session, action).getViewNodePath();
      if (NdRmaServiceSupport.isValueSignificant(viewNodePath)) {
        putViewCustomProperty(session, action, "subInstanceUidPath", viewNodePath);
      }
    }
  }

  /**
   * Checks whether LCM is enabled or not; query and filter instances never use LCM.
   */
  protected boolean isLCMEnabled(NdRmaSession ndRmaSession, NdRmaEntry rmaEntry){    
    // A null entry checks only the session setting.
    boolean isLCMEntry = true;   
    if(rmaEntry != null) {
      isLCMEntry = !NdRmaSessionSupport.isQueryInstance(rmaEntry) && !NdRmaSessionSupport.isFilterInstance(rmaEntry);
    }
    return NdLcmHelper.isLCMEnabled(ndRmaSession) && isLCMEntry;
  }

  private NdXmlIntrospectionCache getXmlIntrospectionCache(NdRmaSession session, NdAction action) throws NdRmaServerException {
    NdXmlIntrospectionCache cache = null;
    NdRmaView view = editorUtils.getView(session, action);
    cache = (NdXmlIntrospectionCache) view.getViewProperties().getCustomProperties().get("OBJECT_XML_INTROSPECTION_CACHE");
    return cache;
  }
}
