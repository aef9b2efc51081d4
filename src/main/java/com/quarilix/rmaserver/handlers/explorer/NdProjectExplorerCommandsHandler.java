/*
 * Handles project-explorer requests by numeric command: creating folders and instances, checking
 * entries in and out, cancelling checkouts, deleting, pasting, releasing locks, renaming, updating
 * the project, running BTL sync and checking whether a name is unique. execute resolves the
 * session, action, project, view and repository into instance fields, and the command methods then
 * read those fields, so execute must run first and one handler object holds one request's state at
 * a time. Most commands report results or failures through the action, then return its response
 * document. After each repository change the lifecycle (LCM), audit, search-index and favorites
 * helpers are notified. The static oldDisplayNames map carries a renamed file's previous display
 * name from the rename to a later check-in, which writes it into the audit record.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBusinessTermSetTemplate;
import com.quarilix.rma.NdRmaDecisionModelTemplate;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaDirectoryImpl;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaRulesetTemplate;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.NdBTLSyncSupport;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.metaphor.NdDecTableHandler;
import com.quarilix.rmaserver.handlers.metaphor.decisionmodel.NdDecisionModelSupport;
import com.quarilix.rmaserver.handlers.metaphor.dectree.NdDecJSTreeUtil;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaAuthorizationManager;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdProjectExplorerCommandsHandler extends NdAbstractActionHandler implements NdIProjectExplorerLcmOperations, NdRomSchemaConstants {

	/**
	 * Stays -1 until execute parses the request's commandId; the build*Response methods copy it
	 * into the response's commandId attribute.
	 */
	private int commandId = -1;
	private NdRmaSession session = null;
	private NdAction action = null;
	private NdRmaProject project = null;
	private NdRmaRepository repository;
	/**
	 * Null when the request carries no view id; in that case project comes straight from the
	 * session.
	 */
	private NdRmaView view = null;

	/**
	 * Static, so it is shared by every handler object. The key is the path a rename was requested
	 * for and the value is the display name the client sent as the old one; check-in reads and
	 * removes the entry stored under the checked-in entry's location.
	 */
	private static HashMap<String, String> oldDisplayNames = new HashMap<String, String>();
	
	/**
	 * Only enforces anything when the session has authorization enabled and an access name is
	 * given; the user object comes from the session property "userObject", and a denial throws
	 * instead of writing to the response.
	 */
	protected void checkAccess(NdActionRequest request, String access) throws NdRmaServerException {
		NdRmaSession session = getRmaSession(request);
		if (session.getSessionProperties().isAuthorizationEnabled()) {
			if (access != null) {
				NdIRmaUser user = (NdIRmaUser) session.getSessionProperties().getSessionProperty("userObject");
				if (!NdAdminHelper.canAccess(user, access)) {
					throw new NdRmaServerException("Access denied for " + access);
				}
			}
		}
	}
	
	@Override
	public Document execute(NdActionRequest request) throws NdRmaServerException {
		this.session = getRmaSession(request);
		this.action = request.getAction();
		// For an invalid session the action's response document is returned as it is, and no
		// command runs.
		if (!isSessionValid(request, this.session)) {
			return action.getDocumentForResponse();
		}
 		
		// Without a valid decision-model project the failure goes into the response rather than
		// being thrown.
		if (!NdDMPProjectPermissionValidator.getInstance().hasValidDMProject(this.session)) {
			NdRmaServerException e = new NdRmaServerException(NdStrings.getString("ProjectNotFound"));
			action.setResponseExceptions(new Exception[] { e });
			return action.getDocumentForResponse();
		}
		
		// A missing or blank view id means no view: the project is the session's own. Otherwise
		// the project is the entry of the named view.
		if ((this.action.getViewId() == null) || (this.action.getViewId().trim().length() == 0)) {
			this.view = null;
			this.project = session.getProject();
		} else {
			this.view = session.getView(this.action.getViewId());
			this.project = (NdRmaProject)this.view.getViewEntry();
		}
		this.repository = this.project.getRepository();

		// Integer.parseInt throws NumberFormatException when commandId is missing or not numeric;
		// an id not listed in the switch makes execute return null.
		this.commandId = Integer.parseInt(this.action.getRequestParameter("commandId"));
		switch (this.commandId) {
		  case 2: // create folder
			  return createFolder();
		  case 1: // create and save new instance
			  return saveInstance();
		  case 6: // update project
			  return updateProject();
		  case 3: // delete
		  case 4: // check out
		  case 5: // check in
		  case 7: // cancel check out
		  case 11: // paste
		  case 19: // release lock
			// Only lock release needs the BREAK_LOCK right, and a denial propagates out of
			// execute, so no entry is processed.
			if (this.commandId == 19) {
				checkAccess(request, "BREAK_LOCK");
			}
			return processEntries();
		  case 8: // rename
			  return renameEntryResponse();
		  case 12: // BTL sync
			  return btlSyncResponse();
	      case 30: // create decision tree
	    	  return createDecisionTree();
	      case 37: // create decision table
	    	  return createDecisionTable();
	      case 36: // unique name check
	    	  return checkUniqueName();
		}
		return null;
	}

	/**
	 * Looks up the folder at projectDirectoryPath, or the parent folder when that path names a
	 * file, and answers with a UniqueCheck element. isUnique is "false" when the folder already
	 * holds an entry with newDisplayName; for example, asking for "Rules" where "Rules" exists
	 * gives false. Unlike the other commands, failures are wrapped and thrown instead of being put
	 * into the response.
	 */
	private Document checkUniqueName() throws NdRmaServerException {
		Document document = null;
		try {
			String newDisplayName = action.getRequestParameter("newDisplayName");
			NdLocation projectParentLocation = NdLocationFactory.createLocation(action.getRequestParameter("projectDirectoryPath"));
			NdRmaEntry folder = project.lookupEntryByLocation(projectParentLocation);
			if (!NdRmaSessionSupport.isDirectory(folder)) {
				folder = folder.getParentDirectory();
			}
			document = action.getDocument(true);
			Element uniqueCheckElement = document.createElement("UniqueCheck");
			NdRmaDirectoryImpl directory = (NdRmaDirectoryImpl)folder;
			NdRmaEntry entry = directory.lookupEntryByDisplayName(newDisplayName);
			if (entry == null) {
				uniqueCheckElement.setAttribute("isUnique", "true");
			} else {
				uniqueCheckElement.setAttribute("isUnique", "false");
			}
			action.setResponseData(uniqueCheckElement);
			return action.getDocumentForResponse();
		} catch (Exception e) {
			throw new NdRmaServerException(e);
		}
	}

	/**
	 * Cached table node info is dropped only for delete (3), check out (4), cancel check out (7)
	 * and paste (11); check-in and lock release leave the cache alone.
	 */
	private void disposeCacheForOperation(int command, NdRmaEntry entry) {
		switch (command) { 
		case 3:
		case 4:
		case 7:
		case 11:
			NdRmaServiceSupport.disposeCachedTableNodeInfo(entry.getProject(), entry);
			break;
		}
	}

	private Document processEntries() throws NdRmaServerException { 
		Element[] nodeList = null;
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		try {
			// The request data lists one entry path per locations/entry element. An XPath failure
			// is reported in the response, and nothing is processed.
			nodeList = NdXPathUtils.getNodeList(action.getRequestData(), "locations/entry");
		} catch (NdXPathException e) {
			NdRmaServerException e2 = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] { e2 });
			return action.getDocumentForResponse();
		}
		try {
			// Collects the locations the client must refresh. Each key maps to itself, so a
			// location reached by several entries is sent only once.
			Hashtable locationsTable = new Hashtable();
			NdRmaDirectory targetDir = null; 
			NdAuditVersioningTO logProperties = null;
			int operation = -1;
			// Paste only: a target path naming a file pastes into that file's folder. Operation 9
			// is cut and paste, and other values copy.
			if (commandId == 11) {
				String targetLocation = action.getRequestParameter("targetLocation");
				NdRmaEntry target = NdRmaSessionSupport.getEntryByPath(session, targetLocation);
				if (!(target instanceof NdRmaDirectory)) {
					targetDir = target.getParentDirectory();
				} else {
					targetDir = (NdRmaDirectory)target;
				}
				operation = Integer.parseInt(action.getRequestParameter("operation"));
			}
			for (int i = 0; i < nodeList.length; i++) {
				// The path is the text of the entry element's first child.
				NdRmaEntry entry = NdRmaSessionSupport.getEntryByPath(session, nodeList[i].getFirstChild().getNodeValue());
				String key = null;
				// For files, and for directories being deleted, the parent directory is the
				// location to refresh; for example, a file at /P/Rules/A gives the key /P/Rules.
				// Other directories use their own location.
				if ((entry instanceof NdRmaFile) || ((entry instanceof NdRmaDirectory) && (commandId == 3))) {
					if ((entry instanceof NdRmaDirectory) && (commandId == 3)) {
						NdRmaDirectory dir = (NdRmaDirectory)entry;
						// An empty directory may be deleted. A directory with entries may be
						// deleted only when isEmptyOfUserContent finds nothing but system entries.
						if (dir.hasEntries()) {
							if (!isEmptyOfUserContent(dir)) {
								throw new NdRMAException(NdStrings.getString("DirectoryDeletionNotAllowed"));
							}
						}
					}
					key = entry.getParentDirectory().getLocation().toString();
				} else {
					key = entry.getLocation().toString();
				}

				disposeCacheForOperation(commandId, entry);
				if (commandId == 5) {
					logProperties = new NdAuditVersioningTO();
					try {
						// isNew is captured before checkIn, so LCM is told the state the entry had
						// before it was checked in.
						boolean isNew = NdRmaSessionSupport.isNew(entry) || NdRmaSessionSupport.isLocallyCreatedByThisUser(entry);
						String newInstanceName = entry.getDisplayName();
						String newInstancePath = entry.getLocation().toString();
						// The old name recorded by a rename is consumed here, so it appears in one
						// audit record only.
						logProperties.setOldInstanceName(oldDisplayNames.get(newInstancePath));
						oldDisplayNames.remove(newInstancePath);
						logProperties.setInstanceName(newInstanceName);
						logProperties.setInstancePath(entry.getLocation().toString());
						String comments = action.getRequestParameter("elm_checkInComments");
						String checkInSubInstances = action.getRequestParameter("elm_checkInSubInstances");
						// The working version before check-in is kept so it can be compared with
						// the version after check-in.
						String oldVersionId = entry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
						// Sub-instance tip versions are gathered before the check-in, and handed
						// to LCM after it.
						Map subentries = getLcmSubInstancesBeforeCheckin(session, entry, checkInSubInstances);
						NdRmaEntry mainInstance = entry;
						NdRmaEntry tipEntity = ((NdRmaFile) entry).getOriginalTipEntry();
						// The right to check in is tested on the original tip entry when there is
						// one, and otherwise on the entry itself.
						if (!NdRmaSessionSupport.canBeCheckedInByThisUser((tipEntity != null) ? tipEntity : entry)) {
							throw new NdRMAException(NdStrings.formatOne("EntryNotTip", entry.getLocation().toString()));
						}
						// checkIn returns a new entry object; mainInstance keeps the pre-check-in
						// reference, which is used for the deleted test, LCM and search.
						NdRmaEntry mainNewInstance = entry.getVersioningOperations().checkIn(comments);
						handleLcmMainInstanceCheckinOperation(session, mainInstance, isNew);
						
						boolean willBeDeleted = NdRmaSessionSupport.isDeleted(mainInstance);
						String newVersionId = "";
						// A deleted entry has no new version, so newVersionId stays "" and the
						// project's approved time is updated instead.
						if (!willBeDeleted) {
							newVersionId = mainNewInstance.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
						} else {
							if (willBeDeleted || isNew) {
								NdLcmHelper.updateApprovedTime(project);
							}
						}
						// do not log if oldVersionId and newVersionId are the same
						if ((oldVersionId == null) || (newVersionId == null) || !oldVersionId.equals(newVersionId)) {
							logProperties.setOldVersionId(oldVersionId);
							logProperties.setCurrentVersionId(newVersionId);
							logProperties.setSubInstance(false);
							logProperties.setSuccess(true);
							logProperties.setDeleted(willBeDeleted);
							logProperties.setCommandComments(comments);
							NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, logProperties);
						}
						// Sub-instances are checked in only when elm_checkInSubInstances is
						// "true", because Boolean.valueOf of null or any other text is false, and
						// only when the main instance was not deleted. Each sub-instance gets its
						// own audit record, marked as a sub-instance.
						if (!willBeDeleted && Boolean.valueOf(checkInSubInstances)) {
							NdRmaFile[] subFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFilesForCheckIn(NdRmaSessionSupport.getEntryAsInstance(mainNewInstance));
							if (NdRmaServiceSupport.isArraySignificant(subFiles)) {
								for (int x = 0; x < subFiles.length; x++) {
									NdRmaFile subFile = subFiles[x];
									logProperties = new NdAuditVersioningTO();									
									logProperties.setInstanceName(subFile.getDisplayName());
									logProperties.setInstancePath(subFile.getLocation().toString());
									oldVersionId = subFile.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
									tipEntity = subFile.getOriginalTipEntry();
									if (!NdRmaSessionSupport.canBeCheckedInByThisUser((tipEntity != null) ? tipEntity : subFile)) {
					                    throw new NdRMAException(NdStrings.formatOne("EntryNotTip", subFile.getLocation().toString()));
					                  }								
									subFiles[x] = (NdRmaFile)subFile.getVersioningOperations().checkIn(comments);
									willBeDeleted = NdRmaSessionSupport.isDeleted(subFile);
									newVersionId = "";
									if (!willBeDeleted) {
										newVersionId = subFile.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
									}
									if ((oldVersionId == null) || (newVersionId == null) || !oldVersionId.equals(newVersionId)) {
										logProperties.setOldVersionId(oldVersionId);
										logProperties.setCurrentVersionId(newVersionId);
										logProperties.setSubInstance(true);
										logProperties.setSuccess(true);
										logProperties.setDeleted(willBeDeleted);
										logProperties.setCommandComments(comments);
										NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, logProperties);
									}							
								}
							}
						}
						// The main instance's search entry is updated; LCM then gets the
						// sub-instance versions gathered before the check-in.
						searchHelper.handleCheckIn(mainInstance.getLocation().toString(), willBeDeleted);
						handleLcmSubInstanceCheckinOperation(session, subentries, isNew, willBeDeleted);
					} catch (NdRMAException e3) {
						logProperties.setSuccess(false);
						logProperties.setFailureReason(e3.getMessage());
						NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, logProperties);
						throw e3;
					}
				} else if (commandId == 4) {
					// A failed checkout is audited with the current working version and rethrown.
					// A successful one is audited inside handleLcmCheckoutOperation.
					try {
						entry.getVersioningOperations().checkOut();
					} catch (NdRMAException e) {
						logProperties = new NdAuditVersioningTO();
						logProperties.setInstanceName(entry.getDisplayName());
						logProperties.setInstancePath(entry.getLocation().toString());
						logProperties.setCurrentVersionId(entry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId());
						logProperties.setSubInstance(false);
						logProperties.setSuccess(false);
						logProperties.setFailureReason(e.getMessage());
						NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, logProperties);
						throw e;
					}
					handleLcmCheckoutOperation(session, entry);
				} else if (commandId == 7) {
					// LCM is notified before the cancel, so it sees the entry's deleted state and
					// tip version as they were before the checkout was dropped. When cancelling
					// changes the display name, favorites are told about the rename.
					handleLcmCancelCheckoutOperation(session, entry);
					String oldDisplayName = entry.getDisplayName();
					entry.getVersioningOperations().cancelCheckOut();
					if (!oldDisplayName.equals(entry.getDisplayName())) {
						if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
							NdUserFavoritesHelper.handleResourceRename(session, entry, entry.getLocation().toString());
						}
					}
					searchHelper.handleCancelCheckOut(entry.getLocation().toString());
					handleAuditCancelCheckoutOperation(session, entry);
				} else if (commandId == 19) {
					// The locks are released first, and the result is judged by asking whether the
					// entry is still locked afterwards. The audit record is built only when
					// auditing is enabled.
					NdRmaEntry[] entries = {entry};
					NdRmaSessionSupport.releaseLocks(repository, entries);
				    boolean isLoggingEnabled = NdAuditHelper.isAuditEnabled(session);
				    logProperties = null;
					String newVersionId = NdLcmUtils.getTipVersionId(entry);
				    if (isLoggingEnabled) {
						logProperties = new NdAuditVersioningTO();
						logProperties.setSubInstance(false);
						logProperties.setInstanceName(entry.getDisplayName());
						logProperties.setInstancePath(entry.getLocation().toString());
						logProperties.setCurrentVersionId(newVersionId);
				    }
					if (!entry.getVersioningInfo().getVersioningLockInfo().isEntryLocked()) {
						if (NdLcmHelper.isLCMEnabled(session) && !NdRmaSessionSupport.isQueryInstance(entry) && !NdRmaSessionSupport.isFilterInstance(entry)) {
							NdLcmHelper.handleLockRelease(session, entry.getLocation().toString(), newVersionId);
						}
					    if (isLoggingEnabled) {
							logProperties.setSuccess(true);
							NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, logProperties);
					    }
						searchHelper.handleReleaseLock(entry.getLocation().toString());
					} else {
						// A lock that is still held adds an exception to the response but does not
						// stop the loop, so later entries are still processed.
						action.addResponseException(new NdRMAException(NdStrings.formatOne("LockReleaseFailed", entry.getDisplayName())));
					    if (isLoggingEnabled) {
							logProperties.setSuccess(false);
							logProperties.setFailureReason(NdStrings.formatOne("LockReleaseFailed", entry.getDisplayName()));
							NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, logProperties);
					    }
					}
				} else if (commandId == 3) { 
					NdRmaEntry newEntry = entry;
					// An entry created locally by this user is deleted directly, without any
					// implicit versioning.
					if (NdRmaSessionSupport.isLocallyCreatedByThisUser(entry)) {
						entry.getParentDirectory().deleteEntry(entry);
						searchHelper.handleDelete(newEntry.getLocation().toString(), true);
					} else {
						if (view.getViewProperties().isImplicitlyVersioned()) {
							NdRmaSessionSupport.handleImplicitCheckOut(entry);
						}
						try {
							entry.getParentDirectory().deleteEntry(entry);
							searchHelper.handleDelete(newEntry.getLocation().toString());
						} catch (NdAssertionException e) {
							if (!(entry instanceof NdRmaDirectory)) {
								throw new NdRMAException(e);
							}
							NdRmaDirectory dir = (NdRmaDirectoryImpl)entry;
							if (dir.hasEntries()) {
								if (!isEmptyOfUserContent((NdRmaDirectoryImpl)dir)) {
									throw new NdRMAException(NdStrings.getString("DirectoryDeletionNotAllowed"));
								}
								boolean isVersionControlled = entry.getProject().getRepository().isVersionControlled();
								try {
									NdRmaEntry[] entries = (NdRmaEntry[])((NdRmaDirectoryImpl)dir).getEntries();
									for (int x = 0; x < entries.length; x++) {
										NdRmaEntry dirCurrentEntry = entries[x];
										if (isVersionControlled) {
											NdRmaSessionSupport.handleImplicitCheckOut(dirCurrentEntry, true);
										}
										((NdRmaDirectoryImpl)dir).deleteEntry(dirCurrentEntry);
										if (isVersionControlled) {
											NdRmaSessionSupport.handleImplicitCheckIn(dirCurrentEntry, "IMPLICIT VERSIONING: Delete");
										}
									}
									entry.getParentDirectory().deleteEntry(entry);
								} catch (NdRMAException e2) {
									throw e2;
								}
							}
						}
						// In implicitly versioned views a deleted non-directory is checked in, and
						// the entry returned by that check-in replaces entry, so the null test
						// below guards it.
						if (!NdRmaSessionSupport.isDirectory(entry) && view.getViewProperties().isImplicitlyVersioned()) {
							entry = NdRmaSessionSupport.handleImplicitCheckIn(entry, "IMPLICIT VERSIONING: Delete");
							searchHelper.handleCheckIn(newEntry.getLocation().toString(), true);
						}
					}
					if (entry != null) {
						String deletedLocation = entry.getLocation().toString();
						// Entries without versioning info give a null version id.
						String versionId = ((entry.getVersioningInfo() != null) ? entry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId() : null);
						notifyLcmDelete(session, entry, deletedLocation, versionId);
					}
				} else if (commandId == 11) {
					// The key is reset to the source's parent. A source already in the target
					// directory is skipped with continue, so it is neither pasted nor added to the
					// refresh list.
					key = entry.getParentDirectory().getLocation().toString();
					String oldLocation = entry.getLocation().toString();
					NdRmaEntry oldEntry = entry;
					if (key.equals(targetDir.getLocation().toString())) {
						continue;
					}
					NdRmaEntry pasteEntry = pasteEntry(entry, targetDir, operation);
					// 9: cut and paste
					if (operation == 9) {
						searchHelper.handleDelete(oldLocation, true);
						if (pasteEntry.getProject().getRepository().isVersionControlled()) {
							NdRmaFile[] subFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFilesForCheckIn(NdRmaSessionSupport.getEntryAsInstance(pasteEntry));
							if (NdRmaServiceSupport.isArraySignificant(subFiles)) {
								for (int x = 0; x < subFiles.length; x++) {
									NdRmaFile subFile = subFiles[x];
									subFile.getVersioningOperations().checkIn(NdStrings.getString("CheckedAfterCutPaste"));
								}
							}
							pasteEntry.getVersioningOperations().checkIn(NdStrings.getString("CheckedAfterCutPaste"));
						}
						handleLcmMainInstanceCheckinOperation(session, pasteEntry, false);
						handleLcmCutPasteOperation(session, oldLocation, pasteEntry.getLocation().toString(), oldEntry);
						notifyLcmDelete(session, oldEntry, oldLocation, null);
					}
					searchHelper.handlePaste(pasteEntry.getLocation().toString());
					NdLcmHelper.updateApprovedTime(project);
				}
				// operation stays -1 for commands other than paste, so their keys are always
				// added; a paste with operation 10 adds no source locations.
				if (operation != 10 && !locationsTable.containsKey(key)) {
					locationsTable.put(key, key);
				}
			}
			// The paste target folder is always refreshed, whatever the operation.
			if (commandId == 11) {
				String key = targetDir.getLocation().toString();
				if (!locationsTable.containsKey(key)) {
					locationsTable.put(key, key);
				}
			}
			action.setResponseData(buildEntriesResponse(locationsTable));
			action.setResponseStatus("success");
			return action.getDocumentForResponse();
		} catch (NdRMAException e) {
			NdRmaServerException e2 = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] { e2 });
			return action.getDocumentForResponse();
		}
	}


	/**
	 * The old name is the text after the last '/', so "/P/Rules/A" gives "A"; a path without '/'
	 * is used whole, because lastIndexOf returns -1.
	 */
	public void handleLcmCutPasteOperation(NdRmaSession session, String oldLocation, String newLocation, NdRmaEntry oldRmaEntry) throws NdRMAException {
		int idx = oldLocation.lastIndexOf("/");
		String oldName = oldLocation.substring(idx + 1, oldLocation.length());
		NdLcmHelper.handleCutPasteOperation(session, oldName, oldLocation, newLocation, oldRmaEntry);
	}
	
	@Override
	public void handleLcmDeleteOperation(NdRmaSession session, NdRmaEntry mainInstance) throws NdRMAException {
		// The deletion is reported with the entry's current location and working version id.
		notifyLcmDelete(session, mainInstance, mainInstance.getLocation().toString(), mainInstance.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId());
	}

	/**
	 * Reports a deletion to lifecycle management for versioned entries that are not queries or filters.
	 */
	private void notifyLcmDelete(NdRmaSession session, NdRmaEntry entry, String newLocation, String versionId) throws NdRMAException {
		if (NdLcmHelper.isLCMEnabled(session) && !NdRmaSessionSupport.isQueryInstance(entry) && !NdRmaServiceSupport.isQueryInstance(entry) && !NdRmaServiceSupport.isFilterInstance(entry) && entry.getVersioningInfo() != null) {
			NdLcmHelper.handleDeleteOperation(session, newLocation, versionId);
		}
	}

	/**
	 * Query and filter instances are not reported; LCM gets the old path and the entry's current
	 * location.
	 */
	public void handleLcmRenameOperation(NdRmaSession session, NdRmaEntry mainInstance, String oldPath) throws NdRMAException {
		if (NdLcmHelper.isLCMEnabled(session) && !NdRmaSessionSupport.isQueryInstance(mainInstance) && !NdRmaServiceSupport.isQueryInstance(mainInstance) && !NdRmaServiceSupport.isFilterInstance(mainInstance)) {
			NdLcmHelper.handleRenameOperation(session, oldPath, mainInstance.getLocation().toString());
		}
	}

	@Override
	public Map getLcmSubInstancesBeforeCheckin(NdRmaSession session, NdRmaEntry entry, String checkInSubInstances) throws NdRMAException {
		Map<String, String> subEntries = new HashMap<String, String>();
		if (NdLcmHelper.isLCMEnabled(session) && !NdRmaSessionSupport.isQueryInstance(entry) && NdRmaSessionSupport.isInstanceFile(entry)) {
			NdRmaFile[] subFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles(NdRmaSessionSupport.getEntryAsInstance(entry));
			if (subFiles != null && subFiles.length > 0) {
				for (int i = 0; i < subFiles.length; i++) {
					if (Boolean.valueOf(checkInSubInstances).booleanValue() && NdRmaSessionSupport.canBeCheckedInByThisUser(subFiles[i]) || NdRmaSessionSupport.isLocallyCreatedByThisUser(subFiles[i])) {
						String subInstancePath = subFiles[i].getSubInstancePath();
						String rootInstancePath = subFiles[i].getRootInstanceFile().getLocation().toString();
						
						subEntries.put(rootInstancePath+"."+subInstancePath, NdLcmUtils.getTipVersionId(subFiles[i]));
					}
				} 
			}
		}
		return subEntries;
	}
	
	@Override
	public void handleLcmMainInstanceCheckinOperation(NdRmaSession session, NdRmaEntry mainInstance, boolean isNew) throws NdRMAException {
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		searchHelper.handleCheckIn(mainInstance.getLocation().toString(), NdRmaSessionSupport.isDeleted(mainInstance));
		if (!NdRmaSessionSupport.isQueryInstance(mainInstance) && !NdRmaSessionSupport.isFilterInstance(mainInstance)) {
			String newVersionId = NdLcmUtils.getTipVersionId(mainInstance);
			NdLcmHelper.handleCheckIn(session, mainInstance.getLocation().toString(), newVersionId, NdRmaSessionSupport.isDeleted(mainInstance), false, isNew);
		}
	}

	@Override
	public void handleLcmSubInstanceCheckinOperation(NdRmaSession session, Map subInstancesBeforeCheckin, boolean isNew, boolean isDeleted) throws NdRMAException {
		if (NdLcmHelper.isLCMEnabled(session) && subInstancesBeforeCheckin != null && subInstancesBeforeCheckin.entrySet().size() > 0) {
			NdLcmHelper.handleCheckIn(session, subInstancesBeforeCheckin, true, isNew, isDeleted);
		}
	}

	@Override
	public void handleLcmCheckoutOperation(NdRmaSession session, NdRmaEntry entry) throws NdRMAException {
		String rmaElementLocation = entry.getLocation().toString();
		String newVersionId = NdLcmUtils.getTipVersionId(entry);
		
		
		if (!NdRmaSessionSupport.isQueryInstance(entry) && !NdRmaSessionSupport.isFilterInstance(entry)) {
			NdLcmHelper.handleCheckOut(session, rmaElementLocation, newVersionId, false);
		}
		NdAuditVersioningTO logProperties = new NdAuditVersioningTO();
		logProperties.setInstanceName(entry.getDisplayName());
		logProperties.setInstancePath(rmaElementLocation);
		logProperties.setCurrentVersionId(newVersionId);
		logProperties.setSubInstance(false);
		logProperties.setSuccess(true);
		NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, logProperties);
	}

	@Override
	public void handleLcmCancelCheckoutOperation(NdRmaSession session, NdRmaEntry entry) throws NdRMAException {
		String rmaElementLocation = entry.getLocation().toString();
		boolean isDeleted = NdRmaSessionSupport.isDeleted(entry);
		if (!NdRmaSessionSupport.isQueryInstance(entry) && !NdRmaSessionSupport.isFilterInstance(entry)) {
			NdLcmHelper.handleCancelCheckOut(session, rmaElementLocation, isDeleted, NdLcmUtils.getTipVersionId(entry));
		}
	}
	
	/**
	 * The audit record is marked as a sub-instance when the entry is an instance stored
	 * separately, and it carries the entry's deleted flag.
	 */
	public void handleAuditCancelCheckoutOperation(NdRmaSession session, NdRmaEntry entry) throws NdRMAException {
		String rmaElementLocation = entry.getLocation().toString();
		boolean isDeleted = NdRmaSessionSupport.isDeleted(entry);
		String newVersionRdf = NdLcmUtils.getTipVersionId(entry);
		
		boolean isSubInstanceStoredSeparately = false;
		if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {
			isSubInstanceStoredSeparately = true;
		}
		NdAuditVersioningTO logProperties = new NdAuditVersioningTO();
		logProperties.setInstanceName(entry.getDisplayName());
		logProperties.setInstancePath(rmaElementLocation);
		logProperties.setCurrentVersionId(newVersionRdf);
		logProperties.setSubInstance(isSubInstanceStoredSeparately);
		logProperties.setSuccess(true);
		logProperties.setDeleted(isDeleted);
		NdAuditHelper.handleVersioningOperation(this.session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, logProperties);
	}
	
	/**
	 * Clears the project's whole table cache (null entry), then updates the project. The returned
	 * project object replaces the field and is installed in the view's session and the view before
	 * the view refreshes. An authorization failure found anywhere in the exception's wrapped
	 * causes gets an UpdateFailed message built from the session's user-name property name.
	 */
	private Document updateProject() throws NdRmaServerException {
		NdRmaProjectImpl profile = (NdRmaProjectImpl)project;
		NdPromAuthorizationManager authManager = profile.getRomProject().getRomConnectionContext().getPromAuthorizationManager();
		try {
			// Authorization checks are switched off only for the update and switched back on
			// however the update ends.
			if (authManager instanceof NdIRmaAuthorizationManager) {
				((NdIRmaAuthorizationManager)authManager).disableAuthorizationChecks();
			}
			NdRmaServiceSupport.disposeCachedTableNodeInfo(project, null);
			project = (NdRmaProject)project.getVersioningOperations().update();
			this.view.getSession().setProject(project);
			this.view.setViewEntry(project);
			this.view.refresh();
			this.action.setResponseData(buildPathResponse(project.getLocation().toString()));
			this.action.setResponseStatus("success");
			return this.action.getDocumentForResponse();
		} catch (NdRMAException e) {
			NdRmaServerException e2;
			Throwable originalException = NdWrappedExceptionSupport.getOriginalSourceThrowable(e);
			if (originalException instanceof NdPromAuthorizationException) {
				e2 = new NdRmaServerException(NdStrings.formatOne("UpdateFailed", session.getSessionProperties().getUserNameConnectionArgPropertyName()));
			} else {
				e2 = new NdRmaServerException(e);
			}
			this.action.setResponseExceptions(new Exception[] { e2 });
			return this.action.getDocumentForResponse();
		} finally {
			if (authManager instanceof NdIRmaAuthorizationManager) {
				((NdIRmaAuthorizationManager)authManager).enableAuthorizationChecks();
			}
		}
	}
	
	/**
	 * The sync result string becomes the text of a syncResults element in a fresh document, and
	 * that element is sent as the response data.
	 */
	private Document btlSyncResponse() throws NdRmaServerException {		
		NdBTLSyncSupport support = new NdBTLSyncSupport();		
		String results = support.processBTLSync(session);

		Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element element = document.createElement("syncResults");
		NdXPathUtils.setNodeValue(element, results);
		document.appendChild(element);
		this.action.setResponseData(document.getDocumentElement());
		this.action.setResponseStatus("success");
		return this.action.getDocumentForResponse();
	}

	/**
	 * A location naming a file creates the folder next to it. The response path is the new
	 * folder's parent, which is the listing the client must refresh.
	 */
	private Document createFolder() throws NdRmaServerException {
		String directoryLocation = action.getRequestParameter("directoryLocation");
		try {
			String dirName = action.getRequestParameter("elm_folderName");
			NdRmaEntry entry = NdRmaSessionSupport.getEntryByPath(session, directoryLocation);
			if (!(entry instanceof NdRmaDirectory)) {
				entry = entry.getParentDirectory();
			}
			NdRmaDirectory dir = ((NdRmaDirectory)entry).createDirectory(dirName);
			action.setResponseData(buildPathResponse(dir.getParentDirectory().getLocation().toString()));
			action.setResponseStatus("success");
	
			return action.getDocumentForResponse();
		} catch (NdRMAException e) {
			NdRmaServerException e2 = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] { e2 });
		}
		return action.getDocumentForResponse();
	}

	/**
	 * Each step (create, save, add recent) writes its own failure into the response and yields
	 * null, which skips the later steps; the response document is returned either way.
	 */
	private Document saveInstance() throws NdRmaServerException {
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		NdRmaInstance instance = createInstance();
		if (instance != null) {
			NdRmaEntry entry = saveInstanceFile(instance);
			if (entry != null) {
				addRecentEntry(entry);
				searchHelper.handleSave(entry.getLocation().toString());
			}
		}
		
		return action.getDocumentForResponse();
	}
	
	
	private Document emptyResponse() throws NdRmaServerException {
		return null;
	}

	/**
	 * Creates the instance, stores the trimmed description (or "" when absent) on the instance's
	 * "0"/"comment" node, and builds the tree model from the condition variables, action
	 * variables, parameters and return type before saving. A model exception is wrapped with the
	 * TreeCreateError message; other exceptions are wrapped unless they already are
	 * NdRmaServerException.
	 */
	private Document createDecisionTree() throws NdRmaServerException {
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		try {
			NdRmaInstance instance = createInstance();
			if (instance != null) {
				String conditionVars = action.getRequestParameter("ConditionVarsParam");
				String actionVars = action.getRequestParameter("ActionVarsParam");
				String comment = action.getRequestParameter("description");
				if (comment != null) {
					comment = comment.trim();
				} else {
					comment = "";
				}
				instance.setNodeValue(instance.lookupInstanceElementNode("0", "comment", false), comment);
				String returnType = action.getRequestParameter("returntype");
				String parameters = action.getRequestParameter("parameters");				
				NdDecJSTreeUtil.initDecJSTreeInstanceModel(project, instance, conditionVars, actionVars, parameters, returnType);
				NdRmaEntry entry = saveInstanceFile(instance);
				if (entry != null) {
					addRecentEntry(entry);
					searchHelper.handleSave(entry.getLocation().toString());
				} 
			}
			return action.getDocumentForResponse();
		} catch (NdMetaphorModelException e) {
			NdRmaServerException e2 = new NdRmaServerException(NdStrings.formatArray("TreeCreateError", new String[] { e.getMessage() }), e);
			action.setResponseExceptions(new Exception[] { e2 });
		} catch (Exception e) {
			NdRmaServerException e2;
			if (e instanceof NdRmaServerException) {
				e2 = (NdRmaServerException)e;
			} else {
				e2 = new NdRmaServerException(e);
			}
			action.setResponseExceptions(new Exception[] { e2 });
		}
		return action.getDocumentForResponse();
	}

	/**
	 * Same flow as the decision tree, except that NdDecTableHandler builds the table model from
	 * the request, and model exceptions go into the response unwrapped.
	 */
	private Document createDecisionTable() throws NdRmaServerException {
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		try {
			NdRmaInstance instance = createInstance();
			
			if (instance != null) {
				NdDecTableHandler.initNewGenericDecTableInstanceModel(action, session, instance);
				NdRmaEntry entry = saveInstanceFile(instance);
				if (entry != null) {
					addRecentEntry(entry);
					searchHelper.handleSave(entry.getLocation().toString());
				} 
			}
			return action.getDocumentForResponse();
		} catch (NdMetaphorModelException e) {
			action.setResponseExceptions(new Exception[] { e });
		} catch (Exception e) {
			NdRmaServerException e2;
			if (e instanceof NdRmaServerException) {
				e2 = (NdRmaServerException)e;
			} else {
				e2 = new NdRmaServerException(e);
			}
			action.setResponseExceptions(new Exception[] { e2 });
		}
		return action.getDocumentForResponse();
	}

	private NdRmaInstance createInstance() throws NdRmaServerException {
		String instanceName = action.getRequestParameter("elm_fileName");
		String templateLocation = action.getRequestParameter("elm_templates");
		String newInstanceLocation = getNewInstanceLocation(action);
		try {
			// Recovery state is captured before any instance is generated.
			session.captureRecoveryState();
			NdRmaEntry entry = NdRmaSessionSupport.getEntryByPath(session, newInstanceLocation);
			// A location naming a file creates the instance in that file's folder.
			if (!(entry instanceof NdRmaDirectory)) {
				entry = entry.getParentDirectory();
			}
			NdRmaTemplate templateEntry = NdRmaSessionSupport.lookupTemplateForInstanceCreation(session.getProject(), NdLocationFactory.createLocation(templateLocation));
			Object ins;
			// The template's kind selects the generator. Decision-model instances also get
			// NdDecisionModelSupport.initInstance, and unmatched kinds use the generic
			// generateInstance.
			if (templateEntry.isBusinessTermSetTemplate()) {
				ins = ((NdRmaBusinessTermSetTemplate)templateEntry).generateBusinessTermSetInstance((NdRmaDirectory)entry, instanceName);
			} else if (templateEntry.isRulesetTemplate()) {
				ins = ((NdRmaRulesetTemplate)templateEntry).generateRulesetInstance((NdRmaDirectory)entry, instanceName);			
			} else if (templateEntry.isDecisionModelTemplate()) {
				ins = ((NdRmaDecisionModelTemplate)templateEntry).generateDecisionModelInstance((NdRmaDirectory)entry, instanceName);
				NdDecisionModelSupport.initInstance((NdRmaInstance)ins);
			} else {
				ins = templateEntry.generateInstance((NdRmaDirectory)entry, instanceName);
			}
			return (NdRmaInstance)ins;
		} catch (NdRMAException e) {
			NdRmaServerException e2 = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] {e2});
		}
		return null; 
	}

	private NdRmaEntry saveInstanceFile(NdRmaInstance instance) throws NdRmaServerException {
		try {
			NdRmaEntry entry = instance.getFile();
			NdRmaEditableFile ef = NdRmaSessionSupport.getEntryAsEditableFile(entry);
			ef.save();
			// In implicitly versioned views the saved file is checked in at once, and the entry
			// returned by that check-in is what callers get.
			if (this.view.getViewProperties().isImplicitlyVersioned()) {
				entry = NdRmaSessionSupport.handleImplicitCheckIn(entry, "IMPLICIT VERSIONING: New File Creation");
			}
			return entry;
		} catch (NdRMAException e) {
			NdRmaServerException e2 = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] { e2 });
			return null;
		}
	}

		
	/**
	 * When favorites are enabled the entry is added to the "Recent" list. The response then names
	 * the new entry and its parent folder.
	 */
	private void addRecentEntry(NdRmaEntry entry) throws NdRmaServerException {
		try {
			if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
			    NdUserFavoritesHelper.addFavoriteEntry(session, entry.getLocation().toString(), "Recent");
			}
			action.setResponseData(buildNewEntryResponse(entry));
			action.setResponseStatus("success");
		} catch (NdRMAException e) {
			NdRmaServerException e2 = new NdRmaServerException(e);
			action.setResponseExceptions(new Exception[] { e2 });
		}
	}

	public String getNewInstanceLocation(NdAction action) throws NdRmaServerException {
		return action.getRequestParameter("newFileLocation");
	}

	/**
	 * Editable files are renamed through renameEntry with save enabled, and the client-sent old
	 * display name is stored under the old path for a later check-in's audit record. Directories
	 * are renamed directly. Search is updated when the repository is not version controlled, and
	 * otherwise the project is refreshed. A directory with no parent answers with an empty path,
	 * and other entry types get DoesNotSupportRename.
	 */
	private Document renameEntryResponse() throws NdRmaServerException {
		NdRmaEntry entry;
		String oldPath = action.getRequestParameter("locationToRename");
		String oldDisplayName = action.getRequestParameter("oldDisplayName");
		String newDisplayName = action.getRequestParameter("newDisplayName");
		try {
			entry = NdRmaSessionSupport.getEntryByPath(this.session, oldPath);
			NdRmaServiceSupport.disposeCachedTableNodeInfo(entry.getProject(), entry);
			if (entry instanceof NdRmaEditableFile) {
				renameEntry(entry, newDisplayName, this.view, this.session, true);
				oldDisplayNames.put(oldPath, oldDisplayName);
				action.setResponseData(buildPathResponse(entry.getParentDirectory().getLocation().toString()));
				action.setResponseStatus("success");
				return action.getDocumentForResponse();
			}
			if (entry instanceof NdRmaDirectory) {
				((NdRmaDirectory)entry).rename(newDisplayName);
				if (!session.getRepository().isVersionControlled()) {
					new NdRmaSearchHelper(session).handleFolder(entry.getLocation().toString());
				} else {
					project.refresh();
				}
				if (entry.getParentDirectory() == null) {
					action.setResponseData(buildPathResponse(""));
				} else {
					action.setResponseData(buildPathResponse(entry.getParentDirectory().getLocation().toString()));
				}
				action.setResponseStatus("success");
				return action.getDocumentForResponse();
			}
			NdRmaServerException exp = new NdRmaServerException(NdStrings.getString("DoesNotSupportRename"));
			action.setResponseExceptions(new Exception[] { exp });
			return action.getDocumentForResponse();
		} catch (NdRMAException e3) {
			NdRmaServerException e2 = new NdRmaServerException(e3);
			action.setResponseExceptions(new Exception[] { e2 });
			return action.getDocumentForResponse();
		}		
	}

	public void renameEntry(NdRmaEntry entry, String newDisplayName, NdRmaView view, NdRmaSession session, boolean save) throws NdRMAException {
		// The path is captured before renaming, so LCM and favorites receive the location the
		// entry had before the change.
		String oldPath = entry.getLocation().toString();
		String oldFavoritesPath = entry.getLocation().toString();
		// With save false only the LCM and favorites steps run. With save true the entry is
		// implicitly checked out, renamed (instance files through setDisplayName, other editable
		// files through rename), saved and implicitly checked in in implicitly versioned views,
		// and then indexed.
		if (save) {
			if (view.getViewProperties().isImplicitlyVersioned()) {
				NdRmaSessionSupport.handleImplicitCheckOut(entry);
			}
			if (entry instanceof NdRmaInstanceFile) {
				((NdRmaInstanceFile)entry).setDisplayName(newDisplayName);
			} else {
				((NdRmaEditableFile)entry).rename(newDisplayName);
			}
			((NdRmaEditableFile)entry).save();
			if (view.getViewProperties().isImplicitlyVersioned()) {
				entry = NdRmaSessionSupport.handleImplicitCheckIn(entry, "IMPLICIT VERSIONING: Rename");
			}
			NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
			searchHelper.handleSave(entry.getLocation().toString());
		}
		
		// LCM hears about the rename only for entries created locally by this user.
		if (NdRmaSessionSupport.isLocallyCreatedByThisUser(entry)) {
			handleLcmRenameOperation(session, entry, oldPath);
		}
		if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
		    NdUserFavoritesHelper.handleResourceRename(session, entry, oldFavoritesPath);
		}
	}

	private NdRmaEntry pasteEntry(NdRmaEntry entry, NdRmaDirectory targetDirectory, int operation) throws NdRMAException {
		if (entry instanceof NdRmaEditableFile) {
			// 9: cut and paste, otherwise copy
			if (operation == 9) {
				NdRmaDirectory parentDir = entry.getParentDirectory();
				if (targetDirectory != parentDir) {
					if (view.getViewProperties().isImplicitlyVersioned()) {
						NdRmaSessionSupport.handleImplicitCheckOut(entry);
					}
					NdRmaEntry newEntry;
					try {
						newEntry = parentDir.transferEntry(entry, targetDirectory);
					} catch (NdRMAException e) {
						if (view.getViewProperties().isImplicitlyVersioned()) {
							NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
						}
						throw e;
					}
					// Failures of the implicit check-in on the source are ignored, so the move
					// still counts as done.
					if (entry.getVersioningInfo() != null) { 
						try {
							NdRmaSessionSupport.handleImplicitCheckIn(entry, "IMPLICIT VERSIONING: Delete");
						} catch (Exception e2) {
						 //quiet
						}
					}
					if (view.getViewProperties().isImplicitlyVersioned()) {
						newEntry = NdRmaSessionSupport.handleImplicitCheckIn(newEntry, "IMPLICIT VERSIONING: Delete");
					}
					entry = newEntry;
				}
			} else {
				// A copy gets a display name generated to be unique in the target folder, is saved
				// there, is implicitly checked in when the view requires it and is reported to LCM
				// as a paste.
				String newDisplayName = NdRmaSessionSupport.generateUniqueDisplayName(entry.getDisplayName(), targetDirectory);
				NdRmaEntry newEntry = ((NdRmaEditableFile)entry).saveAs(targetDirectory, newDisplayName);
				if (view.getViewProperties().isImplicitlyVersioned()) {
					newEntry = NdRmaSessionSupport.handleImplicitCheckIn(newEntry, "IMPLICIT VERSIONING: New File Creation");
				} 
				NdLcmHelper.handlePaste(session, newEntry.getLocation().toString(), null, NdRmaSessionSupport.isSubInstanceStoredSeparately(newEntry));
				entry = newEntry;
			}
		} else { 
			// A directory is recreated under a unique name in the target and its children are
			// pasted into it with the same operation, recursing through subdirectories. The entry
			// returned for a directory is the source directory itself.
			if (entry instanceof NdRmaDirectory) {
				NdRmaDirectory source = (NdRmaDirectory)entry;
				String newDisplayName = NdRmaSessionSupport.generateUniqueDisplayName(entry.getDisplayName(), targetDirectory);
				NdRmaEntry oldEntries[] = source.getEntries();
				NdRmaDirectory newDirectory = targetDirectory.createDirectory(newDisplayName);
				pasteEntries(source, newDirectory, oldEntries, operation);
			}
		}
		return entry;
	}

	private void pasteEntries(NdRmaDirectory source, NdRmaDirectory target, NdRmaEntry[] entries, int operation) throws NdRMAException {
		for (int i = 0; i < entries.length; i++) {
			pasteEntry(entries[i], target, operation);
		}
	}

	/**
	 * Returns true if the directory is not empty and holds only system-generated entries.
	 */
	private boolean isEmptyOfUserContent(NdRmaDirectory directory) throws NdRMAException {
		// An empty directory yields false, so callers test hasEntries before calling this.
		NdRmaEntry[] entries = directory.getEntries();
		if (entries.length == 0) {
			return false;
		}
		// Entries of content type 2 with subtypes 55 to 59, and entries of content type 1 with
		// type 34, are passed over; any other entry returns false at once. For example, a folder
		// holding only one entry of content type 2 and subtype 56 gives true, and adding an entry
		// of content type 1 and type 12 gives false.
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getContentType() == 2) {
				switch (entries[i].getSubType()) {
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
					continue;
				}
			} else if (entries[i].getContentType() == 1) {
				if (entries[i].getType() == 34) {
					continue;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds a location element holding one entry element per key; Hashtable enumeration order is
	 * unspecified, so the client gets the locations in no set order.
	 */
	private Element buildEntriesResponse(Hashtable entriesTable) {
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element rootEl = doc.createElement("location");
		rootEl.setAttribute("commandId", new Integer(commandId).toString());
		for (Enumeration keys = entriesTable.keys(); keys.hasMoreElements();) {
			Element entryElement = doc.createElement("entry");
			NdXPathUtils.setNodeValue(entryElement, keys.nextElement().toString());
			rootEl.appendChild(entryElement);
		}
		doc.appendChild(rootEl);
		return doc.getDocumentElement();
	}

	/**
	 * The element's text is the new entry's parent folder, and the newEntryLocation attribute
	 * holds the entry's own path.
	 */
	private Element buildNewEntryResponse(NdRmaEntry entry) {
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element rootEl = doc.createElement("location");
		NdXPathUtils.setNodeValue(rootEl, entry.getParentDirectory().getLocation().toString());
		rootEl.setAttribute("commandId", new Integer(commandId).toString());
		rootEl.setAttribute("newEntryLocation", entry.getLocation().toString());
		doc.appendChild(rootEl);
		return doc.getDocumentElement();
	}

	/**
	 * The element's text is the path to refresh, and it is tagged with the current commandId.
	 */
	private Element buildPathResponse(String path) {
		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element rootEl = doc.createElement("location");
		NdXPathUtils.setNodeValue(rootEl, path);
		rootEl.setAttribute("commandId", new Integer(commandId).toString());
		doc.appendChild(rootEl);
		return doc.getDocumentElement();
	}
}
