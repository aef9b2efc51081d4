/*
 * Answers the folder picker's get_lcm_folders request with one level of the tree, showing
 * directories only. Without a location it lists the configured projects; with a location equal to
 * the project location it lists the project's sub-projects or top-level directories; otherwise it
 * lists the sub-directories at that location. Repository errors are reported in the response, and
 * any project the request opened is disposed at the end.
 */
package com.quarilix.rmaserver.handlers.admin.picker;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdFolderPickerHandler extends NdAbstractLazyPickerHandler {

  public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {
    _action = actionRequest.getAction();
    _rmaSession = getRmaSession(actionRequest);
    // An invalid session returns before the try, so nothing is opened or disposed.
    if (!isSessionValid(actionRequest, _rmaSession)) {
      return _action.getDocumentForResponse();
    }
    String actionId = actionRequest.getActionId();

    try {
      // Any other action id returns the response with no status set.
      if (actionId.equals("get_lcm_folders")) {
        String parentEntryLocation = _action.getRequestParameter("location");
        String rmaProjectLocation = _action.getRequestParameter("projectLocation");
        responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element responseParentNode = responseDocument.createElement(NdPickerConstants.XML_LIST_ELEMENT);
        responseDocument.appendChild(responseParentNode);
        if (parentEntryLocation == null) { // root
          _createProjectRootResponse(responseParentNode, actionRequest);
        } else {
          // projectLocation must be present whenever location is, since it is compared below.
          _init(actionRequest, rmaProjectLocation);
          responseParentNode.setAttribute("location", parentEntryLocation);
          // Sub-projects are listed only when the session edits sub-projects separately and the
          // project is a multi-project with at least one sub-project; otherwise the root
          // directories are listed.
          if (rmaProjectLocation.equalsIgnoreCase(parentEntryLocation)) {
        	  //Edit each project separately option selected
        	  if(_rmaSession.getSessionProperties().isEditEachSubProjectSeparately() && _rmaProject.isMultiProject() && _rmaProject.getSubProjects().length > 0)
        		  _createSubProjectResponse(responseParentNode);
        	  else
        		  _createRootResponse(responseParentNode);
          } else {
            _createResponseForLocation(parentEntryLocation, responseParentNode);
          }

        }
        _action.setResponseData(responseParentNode);
        _action.setResponseStatus("success");
      }
    } catch (NdRMAException e) {
      NdRMAException[] addExceptions = new NdRMAException[1];
      addExceptions[0] = e;
      _action.setResponseExceptions(addExceptions);
      _action.setResponseStatus("error");
    } finally {
      NdRmaServiceSupport.projectDispose(getProjectToBeDisposed());
    }

    return (_action.getDocumentForResponse());
  }

  /* (non-Javadoc)
   * @see com.quarilix.rmaserver.handlers.admin.picker.NdAbstractLazyPickerHandler#_isIncluded(com.quarilix.rma.NdRmaEntry)
   */
  protected boolean _isIncluded(NdRmaEntry rmaEntry) {
    // Only directories appear, so files are never listed.
    return rmaEntry instanceof NdRmaDirectory;
  }

  /* (non-Javadoc)
   * @see com.quarilix.rmaserver.handlers.admin.picker.NdAbstractLazyPickerHandler#_hasChildren(com.quarilix.rma.NdRmaEntry)
   */
  protected boolean _hasChildren(NdRmaEntry rmaEntry) throws NdRMAException {
    // Expandable only when a direct child is itself a directory; e.g. a folder holding two files
    // and one subfolder gives true, one holding only files gives false.
    if (rmaEntry instanceof NdRmaDirectory) {
      NdRmaEntry[] subEntries = ((NdRmaDirectory) rmaEntry).getEntries();
      for (int i = 0; i < subEntries.length; i++) {
        if (subEntries[i] instanceof NdRmaDirectory) {
          return true;
        }
      }
    }
    return false;
  }

  /* (non-Javadoc)
   * @see com.quarilix.rmaserver.handlers.admin.picker.NdAbstractLazyPickerHandler#_includeSubInstancesStoredSeparately()
   */
  protected boolean _includeSubInstancesStoredSeparately() {
    // Keeps the non-check-in lookup for any sub-instance listing.
    return false;
  }

}
