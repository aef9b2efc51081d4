/*
 * Answers a session-info request with an XML document whose session-info root holds property
 * elements, each labelled by a localized name attribute. After checking the session, it picks the
 * repository from the request's view. It then adds the user, the sign-in time, the project name
 * outside DMP, the repository locations in debug mode, and the product version and build.
 * Subclasses add more through addAdditionalSessionInfo, which runs last. The finished root becomes
 * the action's response data with a success status.
 */
package com.quarilix.rmaserver.handlers.sessioninfo;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdProductInfoException;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Session information action handler
 *
 */
public class NdSessionInfoHandler extends NdAbstractActionHandler {
  public NdSessionInfoHandler() {
    super();
  }

  /**
   * Called after all built-in properties, so anything a subclass appends to rootElem follows them.
   * The default adds nothing.
   */
  protected void addAdditionalSessionInfo(NdActionRequest actionRequest, Document doc, Element rootElem)
          throws NdRmaServerException {
  }

  /**
   * Process action.
   */
  @Override
  public Document execute(NdActionRequest actionRequest)
            throws NdRmaServerException {

    NdAction action = actionRequest.getAction();

    NdRmaSession session = getRmaSession(actionRequest);

    // An invalid session returns the response document without any session data.
    if( !isSessionValid(actionRequest,session) ) {
      return action.getDocumentForResponse();
    }

    String viewId = action.getViewId();
    NdRmaRepository repository = null;

    // A non-blank view id uses the repository of that view's project, falling back to the session
    // repository when the view entry is null. A missing or blank id uses the session repository
    // directly.
    if( viewId != null && viewId.trim().length() > 0 ) {
      NdRmaProject project = (NdRmaProject)session.getView(viewId).getViewEntry();

      repository = (project == null ) ? session.getRepository(): project.getRepository();
    } else {
      repository = session.getRepository();
    }

    repository.getRepositoryConnection();
    Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

    // Create session information
    Element rootElem = doc.createElement(NdSessionInfoConstants.SESSION_INFO);
    doc.appendChild(rootElem);

    // The value shown under the user label is whatever the session properties return as the user
    // name connection argument property name.
    String userPropertyName = session.getSessionProperties().getUserNameConnectionArgPropertyName();
    Element userElem = doc.createElement(NdSessionInfoConstants.SESSION_INFO_PROPERTY);
    userElem.setAttribute("name", NdStrings.get("user"));
    doc.getDocumentElement().appendChild(userElem);
    NdXPathUtils.setNodeValue(userElem, userPropertyName);

    // Appending an already attached node again moves it to the end of the same parent, so the user
    // element remains a single child.
    rootElem.appendChild(userElem);

    Element userLoginTimeElem = doc.createElement(NdSessionInfoConstants.SESSION_INFO_PROPERTY);
    doc.getDocumentElement().appendChild(userLoginTimeElem);
    // java.util.Date reads the timestamp as milliseconds since the epoch, and the chosen
    // repository decides the display format.
    long loginTime = session.getSessionProperties().getLoggedInSinceTimestamp();
    String loginTimeStr = repository.formatDateForDisplay(new Date(loginTime));
    userLoginTimeElem.setAttribute("name", NdStrings.get("signed_in_since"));
    NdXPathUtils.setNodeValue(userLoginTimeElem, loginTimeStr);
    rootElem.appendChild(userLoginTimeElem);

    boolean isDMP = (NdSystemProperties.getSystemProperty("DMP_ENV") != null);
    if(!isDMP) {
      Element projectElem = doc.createElement(NdSessionInfoConstants.SESSION_INFO_PROPERTY);
      doc.getDocumentElement().appendChild(projectElem);
      projectElem.setAttribute("name", NdStrings.get("project_name"));

      String projectName = "";
      // A null project, or any exception while reading it, leaves the name empty instead of
      // failing the request.
      try{
        if ( session.getProject() != null ) {
          projectName = session.getProject().getDisplayName();
        }
      }catch(Exception e){
      }
      NdXPathUtils.setNodeValue(projectElem, projectName);
      rootElem.appendChild(projectElem);
    }

    boolean isRepositoryType = repository.isVersionControlled();
    boolean workspacesSupported = repository.isPrivateWorkspaceUsed();
    session.getSessionProperties().hasVersioningCommands();

    // Locations are shown only in debug mode. With a version-controlled repository, a private
    // workspace and the repository folder session property set, two entries appear: the
    // repository's own location as the workspace location, and the property value as the
    // repository location. Otherwise only the repository's location is reported.
    if ( NdSystemProperties.isRMADebugModeEnabled() ) {
      String repositoryLocation = repository.getRepositoryLocation();
      if (isRepositoryType && workspacesSupported && session.getSessionProperties().getSessionProperty("_@cm_com_quarilix_repository_repositoryfolder") != null) {
        String tmpRepoLoc = repositoryLocation; // The name isn't optimal, because it actually holds the name of the workspace
        repositoryLocation = (String) session.getSessionProperties().getSessionProperty("_@cm_com_quarilix_repository_repositoryfolder");
        Element repoLocElem = doc.createElement(NdSessionInfoConstants.SESSION_INFO_PROPERTY);
        repoLocElem.setAttribute("name", NdStrings.get("workspace_location"));
        NdXPathUtils.setNodeValue(repoLocElem, tmpRepoLoc);
        rootElem.appendChild(repoLocElem);
      }
      Element repoLocElem = doc.createElement(NdSessionInfoConstants.SESSION_INFO_PROPERTY);
      repoLocElem.setAttribute("name", NdStrings.get("repository_location"));
      NdXPathUtils.setNodeValue(repoLocElem, repositoryLocation);
      rootElem.appendChild(repoLocElem);
    }

    NdProductInfo productInfo = null;
    try {
      // A lookup failure is rethrown wrapped in NdRmaServerException, and a null result just
      // leaves out the build entry.
      productInfo = NdProductInfo.getProductInfo("NdDevelopment");
    } catch( NdProductInfoException pae ) {
      throw new NdRmaServerException(pae);
    }
    if( productInfo != null ) {

      Element buildNumberElement = doc.createElement(NdSessionInfoConstants.SESSION_INFO_PROPERTY);
      doc.getDocumentElement().appendChild(buildNumberElement);

      buildNumberElement.setAttribute("name", NdStrings.get("BlazeAdvisorBuild"));

      // Version V and build B are shown as "V (B)".
      String versionInfo = productInfo.getVersion()+" ("+productInfo.getBuildNumber()+")";
      NdXPathUtils.setNodeValue(buildNumberElement, versionInfo);
      rootElem.appendChild(buildNumberElement);

    }

    addAdditionalSessionInfo(actionRequest, doc, rootElem);

    action.setResponseData(doc.getDocumentElement());
    action.setResponseStatus("success");

    return action.getDocumentForResponse();
  }
}
