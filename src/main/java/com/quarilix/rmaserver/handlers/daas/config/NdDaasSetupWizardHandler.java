/*
 * Drives a multi-page project setup wizard: each request is dispatched on the action id to open
 * the project, record an entry point or RSD configuration page, finish, cancel, clean up, or
 * report rule-content flags. State between requests lives in the view's custom properties
 * Hashtable. openDaasProject writes the component type, wizard type and deploy-on-finish flag.
 * editEntryPoint stores checked-out entries under "entryPointPath" or the RSD config key, and
 * finish, cancel and cleanup later check them in or release them and remove the keys. So the
 * wizard expects open first, then edit steps, then finish or cancel, then cleanup. Replies are
 * small DOM documents set on the action; when DMP is enabled, touched entries are moved to the
 * approved LCM state.
 */
package com.quarilix.rmaserver.handlers.daas.config;

import com.quarilix.engines.rules.NdResourceInitializationException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryExcludedPathsFilter;
import com.quarilix.rma.NdRmaEntryExclusionFilter;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rma.NdRmaProjectHandle;
import com.quarilix.rma.NdCompositeEntryExclusionFilter;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdLcmProcessStatusCode;
import com.quarilix.rmaserver.handlers.NdAbstractProjectActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdRmaHttpConfiguration;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.handlers.daas.deploy.RuleServiceDeployer;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCommandSupport;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCache;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManagerUtil;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless apart from the lazily built command support; per-wizard state is kept in the view
 * properties, so one handler instance can serve several wizard sessions.
 */
public class NdDaasSetupWizardHandler extends NdAbstractProjectActionHandler {
	/**
	 * Built on the first execute call and reused afterwards; only the cancel branch calls it, to
	 * cancel a project checkout.
	 */
	private NdProjectCommandSupport commandSupport;
	 /**
	  * Selects the branch by action id, fills the action's response data and status, and returns
	  * the action's response document. An unknown id falls through every branch and returns the
	  * document without setting a status. Exceptions thrown inside the try block become an error
	  * response rather than propagating, apart from the resource-initialization case handled in
	  * the catch.
	  */
	 @Override
	 public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {
         if (null == commandSupport) {
                 commandSupport = new NdProjectCommandSupport();
         }
        NdRmaSession session = getRmaSession(actionRequest);
        NdAction action = actionRequest.getAction();
        NdRmaEntry projectEntry = null;
        NdRmaEntry entryPoint = null;
         // On an invalid session the action's current response document is returned as is, and no
         // wizard state is read or changed.
         boolean isValid = isSessionValid(actionRequest, session);
         if (!isValid) {
                 return action.getDocumentForResponse();
         }

         // The view and project are fetched before the try block, so anything thrown here is not
         // turned into an error response by the catch below. ndRmaProject may be null on the first
         // open; only openDaasProject tolerates that.
         NdRmaView ndRmaView = session.getView(action.getViewId());
         NdRmaProject ndRmaProject = session.getProject();

         try {
                 NdRmaRepository ndRmaRepository = session.getRepository();
                 NdRmaViewProperties ndRmaViewProperties = ndRmaView.getViewProperties();
                // Each of these is filled and used within a single branch; declaring them here
                // only shares the names.
                String projectPath = null;
                String configPagePath = null;

                // Opening the wizard seeds the view properties and answers with the configuration
                // the client pages need.
                if (action.getId().equals("openDaasProject")) {
                	NdRmaHttpConfiguration httpConfig = actionRequest.getOverrideConfiguration();
                	// Defaults used when the override configuration is not a DaaS configuration:
                	// empty paths and origin, null types, no pages skipped, deploy on finish
                	// enabled.
                	String projectEntryPath = "";
                	String rsdPath = "";
                		String targetOrigin = "";
                		String wizardType = null;
                		String projType = null;
                		int ignore = 0;
                		boolean deployOnFinish = true;

                		if(httpConfig instanceof NdDaasHttpConfiguration){
                			NdDaasHttpConfiguration ndDaaSConfig = (NdDaasHttpConfiguration)httpConfig;
                			projectPath = ndDaaSConfig.getProjectPath();
                			projectEntryPath = ndDaaSConfig.getEntryPointPath();
                			rsdPath = ndDaaSConfig.getRSDConfigPath();
                			targetOrigin = ndDaaSConfig.getTargetOrigin();
                			wizardType = ndDaaSConfig.getWizardType();
                			projType = ndDaaSConfig.getComponentType();
                			ignore = ndDaaSConfig.getNumPagesToSkip();
                			deployOnFinish = ndDaaSConfig.isDeployOnFinishEnabled();
                		}

                 // Hashtable refuses null values, so the wizard type and component type must be
                 // non-null here. A null throws NullPointerException, which the outer catch turns
                 // into an error response.
                 Hashtable configProps = ndRmaViewProperties.getCustomProperties();
                 configProps.put(NdDaasConstants.COMPONENT_TYPE, projType);
                 configProps.put(NdDaasConstants.WIZARD_TYPE, wizardType);
                 // Stored boxed so that later pages can read it back from the same Hashtable.
                 configProps.put(NdDaasConstants.DEPLOY_ON_FINISH, deployOnFinish? Boolean.TRUE : Boolean.FALSE);
                 NdRmaProject mgrProject = null;
                 // The current session project is reused only when its location string equals the
                 // requested path exactly. Otherwise the project is opened and made the session
                 // project, so later wizard requests see it through session.getProject().
                 if ((ndRmaProject != null) &&
                                         (ndRmaProject.getLocation().toString().equals(projectPath))) {
                         mgrProject = ndRmaProject;
                 } else {
                	 	NdLocation mgrProjectLoc = NdLocationFactory.createLocation(projectPath);
                         mgrProject = session.getRepository().openProject(mgrProjectLoc);
                         // A project that cannot be opened ends the request with a
                         // ProjectNotFoundError message that carries the path.
                         if (mgrProject == null) {
                                 throw new NdRMAException(NdStrings.formatWithArg(
                                                 "ProjectNotFoundError", projectPath));
                         }

                         session.setProject(mgrProject);
                 }
                 // True when the project lacks the expected default RSD, DD and SD settings; the
                 // client is told through the imported-project element below. The cast assumes the
                 // project is an NdRmaProjectHandle.
                 boolean defaultDaas = hasMissingDefaultAttributes(((NdRmaProjectHandle) mgrProject).getPromProject());
   			  	//Respond back with embedding container config page
   			  	Document object = NdXMLParserFactory.getNewInstanceDOMDocument();
   			  	// Every value in the reply is a child element of a single "list" root, in the
   			  	// order appended here.
   			  	Element list = object.createElement("list");
   			  	object.appendChild(list);
   			  	Element selectedProjectPath = object.createElement("selected_project_path");
   			  	NdXPathUtils.setNodeValue(selectedProjectPath, projectPath);
   			  	list.appendChild(selectedProjectPath);
   			  	Element wizardTypeElement = object.createElement(NdDaasConstants.WIZARD_TYPE);
   			  	NdXPathUtils.setNodeValue(wizardTypeElement, wizardType);
   			  	list.appendChild(wizardTypeElement);
   			  	Element projectTypeElement = object.createElement(NdDaasConstants.COMPONENT_TYPE);
   			  	NdXPathUtils.setNodeValue(projectTypeElement, projType);
   			  	list.appendChild(projectTypeElement);

   			  	// The imported-project element is present only when defaults are missing; when
   			  	// they are complete the element is left out rather than sent as false.
   			  	if (defaultDaas){
   			  		Element daasProjElement = object.createElement(NdDaasConstants.IMPORTED_PROJECT);
   			  		NdXPathUtils.setNodeValue(daasProjElement, String.valueOf(defaultDaas));
   			  		list.appendChild(daasProjElement);
   			  	}

   			 // The list of other projects is sent only to the configure wizard and to the
   			 // rules-upload wizard of a DM component.
   			 if (NdDaasConstants.WIZARD_TYPE_CONFIGURE.equals(wizardType) ||
                      (NdDaasConstants.COMPONENT_TYPE_DM.equals(projType) && NdDaasConstants.WIZARD_TYPE_UPLOAD_RULES.equals(wizardType))) {
                 list.appendChild(createAvailableProjectList (mgrProject, NdRmaProjectEndpointsHelper.getAllNonDEProjectInfos(ndRmaRepository), object, session));
             }
   			  	// The entry point path from the configuration is sent back under configPagePath,
   			  	// the same parameter name editEntryPoint reads later.
   			  	Element daasConfigElement = object.createElement("configPagePath");
   			  	NdXPathUtils.setNodeValue(daasConfigElement, projectEntryPath);
   			  	list.appendChild(daasConfigElement);
     // The local default of projectEntryPath is an empty string, so this block runs whenever DMP
     // is enabled, with or without a DaaS configuration. If the lookup finds nothing, the approval
     // call ignores the null entry. Any failure in the lookup or approval is wrapped in
     // NdRMAException.
     if (NdDMPUtil.isDmpEnabled()) {
              NdRmaEntry configEntry = null;
              // there will be a pre-selection for previous visit project entry, check to see if we need to enforce lcm hook up
              if (projectEntryPath != null) {
                  try {
                      NdLocationFactory.createLocation(projectEntryPath);
                      configEntry = mgrProject.lookupEntryByLocation(NdLocationFactory.createLocation(projectEntryPath));
                      approveEntryLcmProcess(session, configEntry);
                  } catch (Exception e) {
                      throw new NdRMAException(e);
                  }
              }
          }
   			  	// The remaining configuration values are echoed back as plain text, the page-skip
   			  	// count as a decimal string and deploy-on-finish as "true" or "false".
   			  	Element rsdPathElement = object.createElement(NdDaasConstants.RSD_CONFIG_PATH);
   			  	NdXPathUtils.setNodeValue(rsdPathElement, rsdPath);
   			  	list.appendChild(rsdPathElement);
   			  	Element targetOriginElement = object.createElement("targetOrigin");
   			  	NdXPathUtils.setNodeValue(targetOriginElement, targetOrigin);
   			  	list.appendChild(targetOriginElement);
   			  	Element ignoreElement = object.createElement(NdDaasConstants.NUM_PAGES_TO_SKIP);
   			  	NdXPathUtils.setNodeValue(ignoreElement, Integer.toString(ignore));
   			  	list.appendChild(ignoreElement);
   			  	Element deployOnFinishElement = object.createElement(NdDaasConstants.DEPLOY_ON_FINISH);
   			  	NdXPathUtils.setNodeValue(deployOnFinishElement, String.valueOf(deployOnFinish));
   			  	list.appendChild(deployOnFinishElement);

   			  	// Rules Project only
   			    if (NdDaasConstants.COMPONENT_TYPE_DM.equals(projType)) {
              NdPromRulesProject promRulesProject = (NdPromRulesProject)((NdRmaProjectHandle)mgrProject).getPromProject();
              boolean hasDmContent = (!session.getSessionProperties().isBKMHostEnabled()) &&
                  DmpUploadChecks.hasDmContent(promRulesProject);
              Element dmElement = object.createElement(NdDaasConstants.HAS_DM_CONTENT);
              NdXPathUtils.setNodeValue(dmElement, String.valueOf(hasDmContent));
              list.appendChild(dmElement);
   			}
   			 // The upload and multi-project wizards also need the user's rights and whether the
   			 // project was uploaded before.
   			 if (NdDaasConstants.WIZARD_TYPE_UPLOAD_RULES.equals(wizardType) ||
                     NdDaasConstants.WIZARD_TYPE_MULTI_PROJECT.equals(wizardType)) {
                 NdDMPContext context = NdDMPUtil.getDmpContext();
                 boolean isUserAdmin;
                 int numberOfOtherUsers = 0;
                 // Without a DMP context the user is treated as an administrator with no other
                 // users, so the client offers the unrestricted path.
                 if (context != null) {
                     isUserAdmin = context.isUserAdministrator();
                     numberOfOtherUsers = context.getNumberOfOtherUsers();
                 } else {
                     // no DMP context available
                     isUserAdmin = true;
                     numberOfOtherUsers = 0;
                 }
                 Element isOwnerElement = object.createElement(NdDaasConstants.IS_OWNER_OR_ADMINISTRATOR);
                 NdXPathUtils.setNodeValue(isOwnerElement, String.valueOf(isUserAdmin));
                 list.appendChild(isOwnerElement);
                 Element numberOfUsersElement = object.createElement(NdDaasConstants.NUMBER_OF_OTHER_USERS);
                 NdXPathUtils.setNodeValue(numberOfUsersElement, String.valueOf(numberOfOtherUsers));
                 list.appendChild(numberOfUsersElement);
            	 // for uploading rules see if an upload has happened previously
              boolean hasBeenUploaded = false;
              int numberOfPreviouslyUploadedBoms = 0;
              if (NdDaasConstants.COMPONENT_TYPE_DM.equals(projType)) {
                  // this is rules project, do a separate check
                  NdPromRulesProject promRulesProject = (NdPromRulesProject)((NdRmaProjectHandle)ndRmaProject).getPromProject();
                  // In BKM host mode an earlier upload is detected by the presence of subprojects.
                  // Otherwise a project whose upload is not current counts as uploaded before.
                  if (session.getSessionProperties().isBKMHostEnabled()) {
                      // in BKM host mode simply check if there are subprojects
                      hasBeenUploaded = promRulesProject.getSubProjectLocations().length > 0;
                  } else {
                      hasBeenUploaded = !DmpUploadChecks.isUploadCurrent(promRulesProject);
                  }
                  numberOfPreviouslyUploadedBoms = DmpUploadChecks.countPreviousUploadedBoms(promRulesProject);
                  // A repository copy is ensured only when no earlier upload was detected, before
                  // the first upload of this session.
                  if (!hasBeenUploaded) {
                      // take a repo copy if not previously taken for this session
                      NdUploadRulesSupport.ensureRepoCopy(session);
                  }
              } else {
                  // this is BOM project upload
                  hasBeenUploaded = ((NdRmaProjectHandle)ndRmaProject).getPromProject().getSubProjectLocations().length > 0;
              }
              Element hasBeenUpoloadedElement = object.createElement(NdDaasConstants.HAS_PREVIOUS_UPLOAD);
              NdXPathUtils.setNodeValue(hasBeenUpoloadedElement, String.valueOf(hasBeenUploaded));
              list.appendChild(hasBeenUpoloadedElement);
              Element numberOfBomsElement = object.createElement(NdDaasConstants.PREVIOUS_UPLOADED_BOM_COUNT);
              NdXPathUtils.setNodeValue(numberOfBomsElement, String.valueOf(numberOfPreviouslyUploadedBoms));
              list.appendChild(numberOfBomsElement);
            	}
            	  // The whole "list" document becomes the response; status is set only after every
            	  // element is built, so a failure above leaves it unset and the catch reports an
            	  // error.
            	  action.setResponseData(object.getDocumentElement());
                      action.setResponseStatus("success");
   		      } else if (action.getId().equals("editEntryPoint")) {
                      // While the user edits entry points in a DMP environment, the deployment
                      // change monitor gets a 15000 ms timeout. The cancel and cleanup branches
                      // set it back to 0.
                      if (NdDMPDeploymentUtil.isDMPEnv()) {
                              NdDMPDeploymentManagerChangeMonitor
                                              .setMonitorTimeout(15000L);
                      }
                      Hashtable configProps = ndRmaViewProperties.getCustomProperties();
                      NdPromProject daasProject = ((NdRmaProjectHandle)ndRmaProject).getPromProject();
                      String wizardType = (String)configProps.get(NdDaasConstants.WIZARD_TYPE);
                      // In the multi-project wizard, BOMs created locally in the Uploaded BOMS
                      // folder are checked in before the entry point is handled.
                      if (NdDaasConstants.WIZARD_TYPE_MULTI_PROJECT.equals(wizardType)) {
                          NdPromDirectory uploadedBomsFolder =
                              (NdPromDirectory)daasProject.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation("/Common DM Project Folder/Uploaded BOMS"));
                          if (uploadedBomsFolder != null) {
                              NdRomEntry [] entryArray = uploadedBomsFolder.getEntries();
                              ArrayList newList = new ArrayList();
                              for (NdRomEntry entry:entryArray){
                                  if (entry instanceof NdRomItem) {
                                      // Exactly one attribute is requested, so index 0 is the only
                                      // slot read. An item is collected only when that attribute
                                      // exists and its value is exactly "true"; items without it
                                      // are skipped.
                                      NdRepositoryEntryAttribute [] attrArrays = entry.getEntryAttributes(new String[] {"com.quarilix.repository.local.locallycreated"});
                                        if (attrArrays[0] != null) {
                                            boolean isLocalObject = "true".equals(attrArrays[0].getAttbValue());
                                            if (isLocalObject) {
                                                newList.add(entry);
                                            }
                                        }
                                  }
                              }
                              // Check-in happens only when at least one local BOM was found, and
                              // only the collected items go into the explicit entry set.
                              if (newList.size() > 0){
                                  NdRomEntry[] localBoms = new NdRomEntry[newList.size()];
                                  newList.toArray(localBoms);
                                  NdRomExplicitEntrySet explicitEntrySet = new NdRomExplicitEntrySet(uploadedBomsFolder, false, localBoms);
                                  String actionName = NdStrings.getString("AddNewBomFromProjectSetupWizard");
                                  uploadedBomsFolder.checkIn(actionName, explicitEntrySet);
                              }
                          }
                      }
                      boolean handlingRsd = false;
                      entryPoint = null;
                      NdLocation location = null;
                      // check the entry being point in pages 2
                      configPagePath = action.getRequestParameter("configPagePath");
                      if (configPagePath == null) {
                    	  // RSD Configure
                    	  configPagePath = action.getRequestParameter(NdDaasConstants.RSD_CONFIG_PATH);
                    	  handlingRsd = true;
                      }
                      String projType = (String)configProps.get(NdDaasConstants.COMPONENT_TYPE);
                      // When a DM component reaches the RSD step, the entry stored by the earlier
                      // page is closed out first: it is saved if modified, then checked in if this
                      // user changed it or released if not, then approved. The cast to
                      // NdRmaInstanceFile assumes the stored entry is an instance file.
                      if (handlingRsd && NdDaasConstants.COMPONENT_TYPE_DM.equals(projType)) {
                          // handle implicit checkin/cancel check out for the upload entry from previous page
                    	  entryPoint = (NdRmaEntry)configProps.get("entryPointPath");
                          if (entryPoint != null) {
                              if(((NdRmaInstanceFile)entryPoint).isModified()) {
                                 ((NdRmaInstanceFile) entryPoint).save();
                              }
                              if (NdRmaSessionSupport.isLocallyModifiedByThisUser(entryPoint)) {
                                 NdRmaSessionSupport.handleImplicitCheckIn(entryPoint, "");
                              }
                              else {
                                 NdRmaSessionSupport.handleImplicitCancelCheckOut(entryPoint);
                              }
                              approveEntryLcmProcess(session, entryPoint);
                              // Remembered so that, if a later step fails, the catch block can
                              // check this entry out again.
                              projectEntry = entryPoint;
                          }
                      }
                      try {
                          // When neither parameter was sent, location stays null and the lookup is
                          // skipped.
                          if (configPagePath != null) {
                        	  // this causes problems with trying to lookup the entry in a project that has a filter for this entry
                              location = NdLocationFactory.createLocation(configPagePath);
                              entryPoint = ndRmaProject.lookupEntryByLocation(NdLocationFactory.createLocation(configPagePath));
                          }
                      } catch (Exception e) {
                          throw new NdRMAException(e);
                      }
                      // An entry hidden by the project's exclusion filter is not found by the
                      // normal lookup, so a second lookup runs with the paths covering this
                      // location removed from the filter.
                      if (entryPoint == null && location != null) {
                          entryPoint = lookupEntryIgnoringExclusions(session, ndRmaProject, location);
                      }
                      // A missing parameter or an entry that neither lookup finds ends the request
                      // with EntryPointNotFoundError; the message argument is null when no
                      // parameter was sent.
                      if (entryPoint == null || location == null) {
                          throw new NdRMAException(NdStrings.formatWithArg(
                              "EntryPointNotFoundError", location));
                      }
                      ndRmaView.setViewEntry(entryPoint);
                      // Only for versioned projects: an entry not yet modified by this user is
                      // checked out and stored under the RSD key on the RSD step, or under
                      // "entryPointPath" otherwise. An entry this user already modified is neither
                      // checked out again nor stored, so finish will not check it in.
                      if (ndRmaProject.getVersioningOperations() != null) {
                          if (!NdRmaSessionSupport.isLocallyModifiedByThisUser(entryPoint)) {
                              NdRmaSessionSupport.handleImplicitCheckOut(entryPoint);
                              // keep track of entry point for implicit checkin later
                              configProps.put(handlingRsd ? NdDaasConstants.RSD_CONFIG_PATH : "entryPointPath", entryPoint);
                          }
                      }
                      // update the deployment
                      if (!NdDaasConstants.COMPONENT_TYPE_DM.equals(projType) ||
                    		  (handlingRsd && NdDaasConstants.COMPONENT_TYPE_DM.equals(projType))) {
                    	  boolean uploadedRsd = false;
                    	  // On the DM RSD step the entry from the earlier page, still held under
                    	  // "entryPointPath", replaces the one just looked up. Its presence marks
                    	  // the RSD as uploaded, and it is approved again.
                    	  if (handlingRsd && NdDaasConstants.COMPONENT_TYPE_DM.equals(projType)){
                    		  entryPoint = (NdRmaEntry)configProps.get("entryPointPath");
                    		  if (entryPoint != null) {
                    			  uploadedRsd = true;
                    			  approveEntryLcmProcess(session, entryPoint);
                    		  }
                    	  }
                          // The item at the page location is saved only when the deployer reports
                          // that the entry point value changed.
                          if (RuleServiceDeployer.updateEntryPointValue(ndRmaProject, null, configPagePath, uploadedRsd)) {
                              ((NdPromItem)daasProject.lookupEntryByAbsoluteLocation(location)).save();
                          }
                      }
                      // The reply holds only the resolved location as text under configPagePath,
                      // which is the document root here.
                      Document object = NdXMLParserFactory.getNewInstanceDOMDocument();
               Element configPath = object.createElement("configPagePath");
               NdXPathUtils.setNodeValue(configPath, location.toString());
               object.appendChild(configPath);
               action.setResponseData(object.getDocumentElement());
               action.setResponseStatus("success");

                } else if (action.getId().equals("finishProjectConfig")) {
                		ndRmaView.setViewEntry(ndRmaProject);
                		Hashtable configProps = ndRmaViewProperties.getCustomProperties();
                		String wizardType = (String)configProps.get(NdDaasConstants.WIZARD_TYPE);
                         // Entries are closed out only for these four wizard types and only when
                         // the repository is version controlled. For any other wizard type the
                         // keys are still removed below.
                         if ((NdDaasConstants.WIZARD_TYPE_CONFIGURE.equals(wizardType) ||
                                 NdDaasConstants.WIZARD_TYPE_DEPLOY.equals(wizardType) ||
                                 NdDaasConstants.WIZARD_TYPE_UPLOAD_RULES.equals(wizardType) ||
                                 NdDaasConstants.WIZARD_TYPE_MULTI_PROJECT.equals(wizardType)) && ndRmaRepository.isVersionControlled()) {
                        	 // A stored entry this user modified is checked in with an empty
                        	 // comment; an unmodified one has its checkout cancelled. Either way
                        	 // it is then approved.
                        	 NdRmaEntry entryPath = (NdRmaEntry)configProps.get("entryPointPath");
                        	 if (entryPath != null) {
                                 // implicit checkin
                                 if (NdRmaSessionSupport.isLocallyModifiedByThisUser(entryPath)) {
                                     NdRmaSessionSupport.handleImplicitCheckIn(entryPath, "");
                                 }
                                 else {
                                     NdRmaSessionSupport.handleImplicitCancelCheckOut(entryPath);
                                 }
                                 approveEntryLcmProcess(session, entryPath);
                        	 }
                        	 NdRmaEntry rsdEntryPath = (NdRmaEntry)configProps.get(NdDaasConstants.RSD_CONFIG_PATH);
                        	 if (rsdEntryPath != null) {
                                 // implicit checkin
                                 if (NdRmaSessionSupport.isLocallyModifiedByThisUser(rsdEntryPath)) {
                                     NdRmaSessionSupport.handleImplicitCheckIn(rsdEntryPath, "");
                                 }
                                 else {
                                     NdRmaSessionSupport.handleImplicitCancelCheckOut(rsdEntryPath);
                                 }
                                 approveEntryLcmProcess(session, rsdEntryPath);
                        	 }

                		// check in non-versioned xml-based BOMs
                     	checkInUnversionedBoms(session, action, "");
                     }
                         // The wizard type and component type are kept; cleanupProjectConfig
                         // removes the wizard type later.
                         configProps.remove("xmlBom");
                         configProps.remove("entryPointPath");
                         configProps.remove(NdDaasConstants.RSD_CONFIG_PATH);
                         configProps.remove(NdDaasConstants.DEPLOY_ON_FINISH);
                         action.setResponseStatus("success");
                     // Logged with true to mark a finished configuration; cancel logs the same
                     // call with false.
                     NdRmaProjectEndpointsHelper.logProjectConfigureChanges(session, true);
                } else if (action.getId().equals("cancelProjectConfig")) {
                    Hashtable configProps = ndRmaViewProperties.getCustomProperties();
                    // wizardPageIndex is compared only when the repository is version controlled;
                    // then it must be present, or equals throws and the catch reports an error.
                    String wizardPage = action.getRequestParameter("wizardPageIndex");
                    if (ndRmaRepository.isVersionControlled()) {
                        String projType = (String)configProps.get(NdDaasConstants.COMPONENT_TYPE);
                        // The project checkout is cancelled only from the wizard's first page,
                        // page "1" or page "2" for DM components, and only when this user holds a
                        // local checkout of an instance version. Cancelling from any other page
                        // leaves the project checkout alone.
                        String cancelPage = "1";
                        if (NdDaasConstants.COMPONENT_TYPE_DM.equals(projType)) {
                            cancelPage = "2";
                        }
                        if (wizardPage.equals(cancelPage) &&
                                    NdRmaSessionSupport.isInstanceVersion(ndRmaProject) &&
                                    NdRmaSessionSupport.isLocallyCheckedOutByThisUser(ndRmaProject)) {
                          commandSupport.cancelCheckOutProjectConfig(session, action);
                        }
                        // Unlike finish, cancel never checks stored entries in: their checkouts
                        // are always cancelled, then the entries are approved.
                        NdRmaEntry entryPath = (NdRmaEntry)configProps.get("entryPointPath");
                        if (entryPath != null) {
                            NdRmaSessionSupport.handleImplicitCancelCheckOut(entryPath);
                            approveEntryLcmProcess(session, entryPath);
                        }
                        NdRmaEntry rsdEntryPath = (NdRmaEntry)configProps.get(NdDaasConstants.RSD_CONFIG_PATH);
                        if (rsdEntryPath != null) {
                            NdRmaSessionSupport.handleImplicitCancelCheckOut(rsdEntryPath);
                            approveEntryLcmProcess(session, rsdEntryPath);
                        }
                    }
                    // The keys are removed whether or not the repository is versioned, so a later
                    // open starts from a clean state.
                    configProps.remove("xmlBom");
                    configProps.remove("entryPointPath");
                    configProps.remove(NdDaasConstants.RSD_CONFIG_PATH);
                    configProps.remove(NdDaasConstants.DEPLOY_ON_FINISH);
                    // In a DMP environment the project's deployment manager is rebuilt as an
                    // existing project, and the monitor timeout set by editEntryPoint is reset.
                    if (NdDMPDeploymentUtil.isDMPEnv()) {
                            boolean isNewProject = false;

                            NdDMPDeploymentManagerUtil.createDeploymentManagerForProject(
                                            isNewProject,
                                            NdRmaProjectEndpointsHelper
                                                            .getRmaProjectGUID(ndRmaProject), false);
                            NdDMPDeploymentManagerChangeMonitor.resetMonitorTimeout(0L);
                    }
                    NdRmaProjectEndpointsHelper.logProjectConfigureChanges(session, false);

                    // Cancel always ends with the project disposed and the session invalidated,
                    // unlike cleanup, which does this only for the configure wizard.
                    resetProjectSession(actionRequest, session, ndRmaProject);
                    action.setResponseStatus("success");
                } else if (action.getId().equals("cleanupProjectConfig")) {
                    Hashtable configProps = ndRmaViewProperties.getCustomProperties();
                    // The wizard type is read before its key is removed because it decides the
                    // session reset below.
                    String wizardType = (String)configProps.get(NdDaasConstants.WIZARD_TYPE);
                    configProps.remove(NdDaasConstants.WIZARD_TYPE);
                    configProps.remove("xmlBom");
                    configProps.remove("entryPointPath");
                    configProps.remove(NdDaasConstants.RSD_CONFIG_PATH);
                    configProps.remove(NdDaasConstants.DEPLOY_ON_FINISH);

                    // The project's search index is deleted after every cleanup except in BKM host
                    // mode.
                    if (!session.getSessionProperties().isBKMHostEnabled()) {
                        // delete search index for project unless running in BKM host mode
                        NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
                        searchHelper.deleteSearchIndex();
                    }

                    //reset monitorTimer
                    if (NdDMPDeploymentUtil.isDMPEnv()) {
                        NdDMPDeploymentManagerChangeMonitor.resetMonitorTimeout(0L);
                    }

                    // reset session for normal configure wizard
                    if (NdDaasConstants.WIZARD_TYPE_CONFIGURE.equals(wizardType)) {
                        resetProjectSession(actionRequest, session, ndRmaProject);
                    }

                    action.setResponseStatus("success");

                } else if (action.getId().equals("getProjectInfo")) {
                    Document object = NdXMLParserFactory.getNewInstanceDOMDocument();
                    Element list = object.createElement("list");
                    object.appendChild(list);

                    NdPromRulesProject promRulesProject = (NdPromRulesProject)((NdRmaProjectHandle)ndRmaProject).getPromProject();
                    boolean hasDmContent = (!session.getSessionProperties().isBKMHostEnabled()) &&
                        DmpUploadChecks.hasDmContent(promRulesProject);
                    Element dmElement = object.createElement(NdDaasConstants.HAS_DM_CONTENT);
                    NdXPathUtils.setNodeValue(dmElement, String.valueOf(hasDmContent));
                    list.appendChild(dmElement);

                    boolean isConfigured = false;
                    // Configuration is checked only when DM content exists, so a project without
                    // DM content always reports false for both flags.
                    if (hasDmContent) {
                       isConfigured = DmpUploadChecks.isConfiguredDmContent(promRulesProject);
                    }

                    Element configureElement = object.createElement(NdDaasConstants.IS_CONFIGURED_DM_CONTENT);
                    NdXPathUtils.setNodeValue(configureElement, String.valueOf(isConfigured));
                    list.appendChild(configureElement);

                    action.setResponseData(object.getDocumentElement());
                    action.setResponseStatus("success");
                }
         } catch (Exception e) {
                 // When the project's ROM repository holds errors and the first one comes from
                 // resource initialization, the first inner exception of that failure is reported
                 // instead of the caught one. In that case no error status is set and no
                 // re-checkout is attempted.
                 boolean setException = false;
                 // report a resource initialization error of the project, if there is one
                 if ((ndRmaProject != null) && ((NdRmaProjectHandle)ndRmaProject).getRomRepositoryHolder() != null) {
                         NdRomException [] romExceptions = ((NdRmaProjectHandle)ndRmaProject).getRomRepositoryHolder().getErrors();
                         if (romExceptions.length > 0 &&
                                         (romExceptions[0].getSourceThrowable() instanceof NdResourceInitializationException)) {
                                 action.setResponseExceptions(new Throwable[] {((NdResourceInitializationException)romExceptions[0].getSourceThrowable()).getExceptions()[0]});
                                 setException = true;
                         }
                 }

                 // For any other failure the caught exception is reported with status "error".
                 if (!setException) {
                         action.setResponseExceptions(new Exception [] {e});
                         action.setResponseStatus("error");

                         // check out again the entry that was checked in or released before the failure
                         try {
                                 // projectEntry is set only on the DM RSD step of editEntryPoint,
                                 // after that entry was checked in or released. It is checked out
                                 // again only when it is an instance version and this user does
                                 // not hold its checkout. A failure of this re-checkout is
                                 // dropped, so the original error stays the response.
                                 if (projectEntry != null &&
                                    NdRmaSessionSupport.isInstanceVersion(projectEntry) &&
                                    !NdRmaSessionSupport.isLocallyCheckedOutByThisUser(projectEntry)) {

                                         NdRmaSessionSupport.handleImplicitCheckOut(projectEntry, true);
                                 }
                      } catch (NdRMAException rmaEx) {
                      }
                 }
         }
         // Every path that got past the session check returns through here with whatever data,
         // status and exceptions the branch set.
         return action.getDocumentForResponse();
 }

	 /**
	  * Does nothing unless DMP is enabled and an entry is given, so callers may pass null. The LCM
	  * process is found by the entry path, project path and repository name; a missing one is
	  * created first.
	  */
	 private void approveEntryLcmProcess(NdRmaSession session, NdRmaEntry entryPoint) throws NdRMAException {
		// approve the entry's LCM process
        if (NdDMPUtil.isDmpEnabled() && entryPoint != null) {
            String entryPath = entryPoint.getLocation().toString();
            String projectPath = entryPoint.getProject().getLocation().toString();
            String serverName = NdLcmUtils.getRepositoryName(entryPoint.getProject().getRepository());
            // The version recorded with the approval is the entry's current version at call time,
            // so callers approve only after check-in or cancel.
            String versionId = entryPoint.getVersioningInfo().getVersioningStatusInfo().getCurrentVersionId();
            NdILcmDao daoHandler = NdDataAccessorFactory.getLCMDao();
            NdLcmProcess lcmProcess = daoHandler.getLcmProcess(entryPath, projectPath, serverName);
            if (lcmProcess == null) {
                 //lcm process entry does not exist for the entry point, create it
                lcmProcess = NdLcmHelper.createLcmProcess(session, entryPath, entryPoint.getDisplayName(), false);
            }
            // The user party is cleared and the process saved before the state change to APPROVED
            // is applied at that version.
            NdLcmProcessStatusCode statusCode = NdLcmCache.getLcmStatusObjectByName("APPROVED");
            lcmProcess.setUserPartyId(null);
            daoHandler.saveOrUpdate(lcmProcess);
            NdLcmHelper.changeToState(session, statusCode, lcmProcess, versionId, null, true);
        }
	 }
	 
		/**
		 * Disposes the project's cached table data and the project itself, then drops the override
		 * configuration, invalidates the request's session and resets the RMA session. After this
		 * the session holds no project, so a new open is needed.
		 */
		private void resetProjectSession(NdActionRequest request, NdRmaSession session, NdRmaProject project) {
			NdRmaServiceSupport.disposeCachedTableNodeInfo(project, null);
			NdRmaServiceSupport.projectDispose(project);

			// Purge current project and invalidate session
			if (request.getOverrideConfiguration() != null) {
				request.purgeOverrideConfiguration();
			}
			invalidateSession(request);
			session.resetSession();
			
		}
		
		/**
		 * Returns a new Vector with every excluded path kept except those whose location contains
		 * the given location; the input list is not changed. For example, three paths of which one
		 * contains the location give a result of size 2, and the caller sees the size drop from 3
		 * to 2 as a filter change.
		 */
		private Vector<String> removeEntriesAtLocation(List<String> entryPaths, NdLocation location) {
			Vector<String> filteredEntryPaths = new Vector<String>();
			for (String ePath : entryPaths) {
				NdLocation ndLocation = NdLocationFactory.createLocation(ePath);
				if (!ndLocation.contains(location)) {
					filteredEntryPaths.addElement(ePath);
				}
			}
			return filteredEntryPaths;
		}
		
		// Looks up an entry hidden by the project's excluded-paths filter by
		// temporarily installing a filter without the paths containing the location.
		private NdRmaEntry lookupEntryIgnoringExclusions(NdRmaSession session,
				NdRmaProject project, NdLocation location) throws NdRMAException {
	
		// Only two filter shapes are handled: a plain excluded-paths filter, or a composite whose
		// parts are excluded-paths filters. Any other shape leaves filterChanged false and the
		// method returns null.
		NdRmaEntryExclusionFilter exclusionFilter = project
				.getEntryFilterManager().getEntryExclusionFilter();
		NdRmaEntryExclusionFilter newFilter = null;
		boolean filterChanged = false;
		NdRmaEntry ndRmaEntry = null;
		if (exclusionFilter instanceof NdRmaEntryExcludedPathsFilter) {
			List<String> entryPaths = ((NdRmaEntryExcludedPathsFilter) exclusionFilter)
					.getExcludedEntryPaths();
			Vector<String> filteredEntryPaths = removeEntriesAtLocation(
					entryPaths, location);
			// A shorter list means at least one excluded path covered the location, so only then
			// is a narrowed filter built, with the session's DaaS and BKM host flags.
			filterChanged = (filteredEntryPaths.size() < entryPaths.size());
			if (filterChanged) {
				newFilter = new NdRmaEntryExcludedPathsFilter(
						filteredEntryPaths,
						session.getSessionProperties().isDaaSEnabled(),
						session.getSessionProperties().isBKMHostEnabled());
			}
		} else if (exclusionFilter instanceof NdCompositeEntryExclusionFilter) {
			// The first part is tried first; the second is narrowed only when the first did not
			// change. At most one part is rebuilt, and the other is reused as is in the new
			// composite.
			NdRmaEntryExclusionFilter filter1 = ((NdCompositeEntryExclusionFilter) exclusionFilter)
					.getFirstFilter();
			// When the first part is not an excluded-paths filter, the second part is never
			// examined.
			if (filter1 instanceof NdRmaEntryExcludedPathsFilter) {
				List<String> entryPaths = ((NdRmaEntryExcludedPathsFilter) filter1)
						.getExcludedEntryPaths();
				Vector<String> filteredEntryPaths = removeEntriesAtLocation(
						entryPaths, location);
				filterChanged = (filteredEntryPaths.size() < entryPaths.size());
				NdRmaEntryExclusionFilter filter2 = ((NdCompositeEntryExclusionFilter) exclusionFilter)
						.getSecondFilter();
				if (filterChanged) {
					filter1 = new NdRmaEntryExcludedPathsFilter(
							filteredEntryPaths, session
									.getSessionProperties().isDaaSEnabled(),
							session.getSessionProperties().isBKMHostEnabled());
				} else if (filter2 instanceof NdRmaEntryExcludedPathsFilter) {
					entryPaths = ((NdRmaEntryExcludedPathsFilter) filter2)
							.getExcludedEntryPaths();
					filteredEntryPaths = removeEntriesAtLocation(entryPaths,
							location);
					filterChanged = (filteredEntryPaths.size() < entryPaths
							.size());
					if (filterChanged) {
						filter2 = new NdRmaEntryExcludedPathsFilter(
								filteredEntryPaths, session
										.getSessionProperties().isDaaSEnabled(),
								session.getSessionProperties().isBKMHostEnabled());
					}
				}
				if (filterChanged) {
					newFilter = new NdCompositeEntryExclusionFilter(filter1,
							filter2);
				}
			}
		}
		// This cast runs whether or not the filter changed, so every call needs a rules project
		// even when no lookup follows.
		NdPromRulesProject ndPromRulesProject = ((NdPromRulesProject) ((NdRmaProjectHandle) project)
				.getPromProject());
		if (filterChanged) {
			// The filter swap and the lookup run under the project lock so that no other lookup
			// sees the narrowed filter half-installed. The finally block restores the original
			// filter and releases the lock even if the lookup throws.
			ndPromRulesProject.acquireLock();
			try {
				project.getEntryFilterManager().setEntryExclusionFilter(newFilter);
				ndRmaEntry = project.lookupEntryByLocation(location);
			} finally {
				project.getEntryFilterManager().setEntryExclusionFilter(exclusionFilter);
				ndPromRulesProject.releaseLock();
			}
		}
		// Null when no excluded path covered the location or when the narrowed lookup found
		// nothing; the lookup with the original filter is left to the caller.
		return ndRmaEntry;
	}

	/**
	 * Returns true when the project lacks the default RSD, DD or SD path settings, or one holds a
	 * value other than the expected path. The basic decision service project is always treated as
	 * complete.
	 */
	private boolean hasMissingDefaultAttributes(NdPromProject  promProject) throws NdRepositoryException, NdRomException {
		boolean hasMissing = false;

		String basicDDP = "/Basic Decision Service Folder/Basic Decision Service";
		if (basicDDP.equals(promProject.getLocation().toString())) {
			// basic project does not need defaults
			return hasMissing;
		}
		
		// projectName comes from the project location after its last external component is
		// removed, and it goes into all three expected paths.
		String projectName = promProject.getLocation().removeLastExternalComponent().lastExternalComponent();
		String [] settingNames  = new String[] {"dmp.defaultRSDPath", "dmp.defaultDDPath", "dmp.defaultSDPath"};
		// With projectName "Demo", for example, the expected RSD value is "/Business User
		// Projects/Demo/Excluded from RMA/defaultRsd", and likewise ending in defaultDd and
		// defaultSd.
		String rsdBomUri = "/Business User Projects/" + projectName + "/Excluded from RMA/defaultRsd";
		String ddBomUri = "/Business User Projects/" + projectName + "/Excluded from RMA/defaultDd";
		String cabBomUri = "/Business User Projects/" + projectName + "/Excluded from RMA/defaultSd";
		String [] settingValues = new String[] {rsdBomUri, ddBomUri, cabBomUri};
		
		// Names and expected values are matched by index, so the order of settingNames must stay
		// in step with settingValues.
		NdRepositoryEntryAttribute [] attrs = promProject.getEntryAttributes(settingNames);
		// A null result or one not holding exactly three slots counts as missing. Otherwise the
		// loop stops at the first null slot or mismatched value; for example, a project whose DD
		// setting points elsewhere returns true after checking index 1.
		if (attrs == null || attrs.length != 3) {
			hasMissing = true;
		} else {
			for (int i=0; i<3; i++) {
				if (attrs[i] == null || !settingValues[i].equals(attrs[i].getAttbValue())) {
					hasMissing = true;
					break;
				}
			}
		}
		return hasMissing;
	}

}
