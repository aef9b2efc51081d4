package com.quarilix.rmaserver.handlers.editor;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaStoredSeparatelyFile;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.query.NdQueryHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.NdPromProject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Supporter for Edit instance and view creation commands.
 */
public class NdInstanceEditCommandSupport {

	private NdInstanceEditorUtils editorUtils;

	// static cache of old instance display names, keyed by instance location
	private static HashMap<String, String> nameCache = new HashMap<String, String>();

	/**
	 * Holds the payload with the query on change of instance content.
	 */
	private String changeLogPayload = null;


	/**
	 * Checks in the edited instance, or a stored separately sub instance.
	 * 
	 * @param session
	 *            RMA session.
	 * @param action
	 *            Action.
	 * @return a boolean flag.
	 * @throws NdRmaServerException
	 *             In case of server exception.
	 * @throws NdRMAException
	 *             If a lookup or versioning operation fails.
	 */
	protected boolean checkInInstance(NdRmaSession session, NdAction action)
			throws NdRmaServerException, NdRMAException {
		NdRmaSearchHelper searchHandler = new NdRmaSearchHelper(session);
		NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

		String comments = editorUtils.getParameter(
				"CommentParam", action); //$NON-NLS-1$

		if (comments == null) {
			comments = ""; //$NON-NLS-1$
		}
		boolean alreadyCheckedOut = false;
		// Two paths: with neither stored-separately parameter present, the whole view entry is
		// checked in; if either one is present, only the sub instance named by both (each then
		// mandatory) is checked in.
		if (editorUtils
				.getParameter(
						"StoredSeparatelyNodePathParam", //$NON-NLS-1$
						action) == null
				&& editorUtils
						.getParameter(
								"StoredSeparatelySectionNameParam", //$NON-NLS-1$
								action) == null) {

			editorUtils.assertTipEntry(entry);

			NdRmaEntry tipEntry = editorUtils.getTipRmaEntry(entry);

			Map<String, String> instanceVersionIds = new HashMap<String, String>();
			Set<String> lockedInstances = new HashSet<String>();
			NdAuditVersioningTO auditVersioningTO = new NdAuditVersioningTO();
			auditVersioningTO.setInstanceName(tipEntry.getDisplayName());
			auditVersioningTO.setInstancePath(tipEntry.getLocation().toString());
			setSubInstanceUidPath(session, action, tipEntry);

			if (NdRmaSessionSupport.canBeCheckedInByThisUser(tipEntry)) {

				try {
					boolean parentSaved = false;

					// Get current view.

					NdRmaView view = editorUtils.getView(session, action);

					// Save the parent entry first (if any) to register the child
					// versions in the parent.

					NdRmaEntry parentEntry = null;
					if (view.isChildView()) {
						parentEntry = view.getParentView().getViewEntry();

						boolean instanceCreatedLocally = NdRmaSessionSupport
								.isLocallyCreatedByThisUser(tipEntry);
						boolean parentCreatedLocally = NdRmaSessionSupport
								.isLocallyCreatedByThisUser(parentEntry);

						// The parent is saved before the child check-in only when one of the two
						// was created locally by this user and the parent may be checked in by
						// this user; parentSaved later decides whether the parent view is
						// refreshed and made read only.
						if ((parentCreatedLocally || instanceCreatedLocally)
								&& NdRmaSessionSupport
										.canBeCheckedInByThisUser(parentEntry)) {
							editorUtils.saveIfModified(parentEntry);
							parentSaved = true;
						}
					}

					// Read before the check-in replaces the view entry, so the decision reflects
					// the view as it was opened.
					boolean openSeparateSubInstView = isSourceDefinedForView(view);

					String checkInSubInstances = editorUtils
							.getParameter("SubInstancesParam", //$NON-NLS-1$
									action);

					// Save the instance.
					editorUtils.saveIfModified(tipEntry);

					// With LCM on, tip version ids of loaded stored-separately sub instances are
					// gathered now, before the check-in, and applied in one batch update near the
					// end.
					if (isLCMEnabled(session, tipEntry)) {

						// LCM is enabled, therefore the tip versions of the
						// loaded sub instances are collected for the batch
						// update after the check in.
						NdRmaInstance impl = null;

						// get the root instance
						String path = tipEntry.getLocation().toString();

						// For a stored-separately file the sub instances are read from the parent
						// view's instance when there is one, otherwise from its root instance
						// file.
						if (tipEntry instanceof NdRmaStoredSeparatelyFile) {
							if (parentEntry != null) {
								impl = NdRmaSessionSupport
										.getEntryAsInstance(parentEntry);
							} else {

								impl = NdRmaSessionSupport
										.getEntryAsInstance(((NdRmaStoredSeparatelyFile) tipEntry)
												.getRootInstanceFile());
							}
						} else {
							impl = NdRmaSessionSupport.getEntryAsInstance(tipEntry);
						}

						NdRmaFile[] loadedSubInstFiles = NdRmaSessionSupport
								.getSubInstanceStoredSeparatelyFiles(impl);

						if (loadedSubInstFiles != null
								&& loadedSubInstFiles.length > 0) {
							for (int sifCnt = 0; sifCnt < loadedSubInstFiles.length; sifCnt++) {
								// check if sub instance belongs to other
								// users...if so don't check in.
								if (((checkInSubInstances != null
										&& (Boolean.valueOf(checkInSubInstances)) && NdRmaSessionSupport
											.canBeCheckedInByThisUser(loadedSubInstFiles[sifCnt])) || (NdRmaSessionSupport
										.isLocallyCreatedByThisUser(loadedSubInstFiles[sifCnt])))
										&& !loadedSubInstFiles[sifCnt]
												.getLocation().toString()
												.equals(path)) {

									String subUIDPath = loadedSubInstFiles[sifCnt]
											.getSubInstancePath();

									// Get the root instance
									String rootInstanceName = loadedSubInstFiles[sifCnt]
											.getRootInstanceFile()
											.getLocation().toString();

									String versionId = NdLcmUtils
											.getTipVersionId(loadedSubInstFiles[sifCnt]);

									// Keys have the form root location + "." + sub instance UID
									// path, the same form passed to NdLcmHelper for single
									// check-ins below.
									instanceVersionIds
											.put(rootInstanceName + "." //$NON-NLS-1$
													+ subUIDPath, versionId);

									// These locations get a search index update after the
									// check-in, one per collected sub instance.
									lockedInstances.add(loadedSubInstFiles[sifCnt]
											.getLocation().toString());

								}
							}
						}
					}

					// Check-in the entry.

					String oldWorkingVersionId = tipEntry.getVersioningInfo()
							.getVersioningStatusInfo().getWorkingVersionId();
					// In case of check in, remove the corresponding table row
					// node from the cache as well.
					removeCachedSubInstanceRows(tipEntry);
					boolean bupCheckIn = false;
					// A business-user project that is not yet checked in is checked in as a whole
					// project instead of checking in the single entry; the entry is then reloaded
					// rather than replaced by a returned entry.
					if (!getProjectCommandSupport()
							.isProjectCheckedIn(session)) {
						if (NdProjectCreationHandler
								.isBusinessUserProject(session.getProject())) {
							bupCheckIn = true;
						}
					}

					if (bupCheckIn) {
						getProjectCommandSupport().checkInProject(session,
								action, comments);
						NdRmaSessionSupport.reload(tipEntry);
					} else {
						tipEntry = tipEntry.getVersioningOperations().checkIn(
								comments);
					}

					String currentVersionId;

					String subInstancePath = ""; //$NON-NLS-1$
					String rootInstanceName = ""; //$NON-NLS-1$
					boolean isSubInstance = NdRmaSessionSupport
							.isInstanceStoredSeparatelyFile(tipEntry);

					if (isSubInstance) {
						subInstancePath = ((NdRmaFile) tipEntry)
								.getSubInstancePath();
						// Get the root instance
						rootInstanceName = ((NdRmaFile) tipEntry)
								.getRootInstanceFile().getLocation().toString();
					} else {
						rootInstanceName = tipEntry.getLocation().toString();
					}

					currentVersionId = NdLcmUtils.getTipVersionId(tipEntry);

					// check if the checkin actually happened....else log an
					// error
					if (oldWorkingVersionId != null
							&& currentVersionId.equals(oldWorkingVersionId)
							&& session.getRepository()
									.getRepositoryVersioningType() != 3) {
						throw new NdRMAException(
								(isLockReleased(tipEntry)) ? NdStrings
										.getString("CheckInFailedLockReleased") //$NON-NLS-1$
										: NdStrings.getString("CheckInFailed")); //$NON-NLS-1$

					}

					// The entry returned by the check-in decides the delete flag, so a check-in
					// that deletes is indexed and logged as a deletion.
					boolean deleteFlg = NdRmaSessionSupport.isDeleted(tipEntry);

					searchHandler.handleCheckIn(tipEntry.getLocation().toString(),
							deleteFlg);

					boolean authorizationEnabled = session
							.getSessionProperties().isAuthorizationEnabled();

					// LCM bookkeeping and the audit record run when LCM or authorization is
					// enabled; query and filter instances never get LCM handling but are still
					// audited.
					if (isLCMEnabled(session, null) || authorizationEnabled) {
						if (!(NdRmaSessionSupport.isQueryInstance(tipEntry) || NdRmaSessionSupport
								.isFilterInstance(tipEntry))) {
							NdLcmHelper.handleCheckIn(session, rootInstanceName
									+ ((isSubInstance) ? "." + subInstancePath //$NON-NLS-1$
											: ""), currentVersionId, deleteFlg, //$NON-NLS-1$
									isSubInstance);
						}
						// The old display name is taken from the static cache and the cache entry
						// removed, so a later check-in of the same location does not report a
						// stale old name.
						auditVersioningTO.setOldInstanceName(nameCache
								.get(tipEntry.getLocation().toString()));
						nameCache.remove(tipEntry.getLocation().toString());
						auditVersioningTO.setInstanceName(tipEntry
								.getDisplayName());
						// The audited path uses the same root + "." + UID path form as the LCM
						// key.
						auditVersioningTO.setInstancePath(rootInstanceName
								+ ((isSubInstance) ? "." + subInstancePath //$NON-NLS-1$
										: "")); //$NON-NLS-1$
						auditVersioningTO.setOldVersionId(oldWorkingVersionId);
						auditVersioningTO.setCurrentVersionId(currentVersionId);
						auditVersioningTO.setSubInstance(isSubInstance);
						auditVersioningTO.setSuccess(true);
						auditVersioningTO.setDeleted(deleteFlg);
						auditVersioningTO.setCommandComments(comments);
						NdAuditHelper
								.handleVersioningOperation(
										session,
										NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
										auditVersioningTO);
					}
					
					// Change comparison runs only when DMP is enabled and the
					// nd.rulesFiredInfoEnabled property equals "true" ignoring case; its payload
					// is kept in changeLogPayload.
					if (NdDMPUtil.isDmpEnabled() && Boolean.TRUE.toString()
							.equalsIgnoreCase(NdDMPUtil.getProperty(
									"nd.rulesFiredInfoEnabled"))){ //$NON-NLS-1$
						// compare and find changes
						NdQueryHelper queryHelper = new NdQueryHelper(session);
						queryHelper.executeCompareAndLogChangesTask(entry, oldWorkingVersionId,
								comments, view.getViewId());
						changeLogPayload = queryHelper.getChangeLogPayLoad();
					}

					// Replace the view entry and refresh the parent.

					view.setViewEntry(tipEntry);

					if (parentSaved) {
						NdRmaView viewsParent = view.getParentView();
						viewsParent.refresh();
						viewsParent.getViewProperties().setReadOnly(true);
					}

					// Remove the entry info from the clipboard cache.

					removeClipboardNode(session, null);

					// Each sub instance is saved, checked in and audited on its own; the audit
					// object is reused, so every field is set again per iteration.
					if (checkInSubInstances != null
							&& Boolean.valueOf(checkInSubInstances)) {
						NdRmaInstance instanceImpl = null;
						// get the root instance
						if (tipEntry instanceof NdRmaStoredSeparatelyFile) {
							instanceImpl = ((NdRmaStoredSeparatelyFile) tipEntry)
									.getRootInstanceFile().getInstance();
						} else {
							instanceImpl = NdRmaSessionSupport
									.getEntryAsInstance(tipEntry);
						}

						NdRmaFile[] subInstEntries = NdRmaSessionSupport
								.getSubInstanceStoredSeparatelyFilesForCheckIn(instanceImpl);
						if (NdRmaServiceSupport.isArraySignificant(subInstEntries)) {

							for (int subEntCnt = 0; subEntCnt < subInstEntries.length; subEntCnt++) {

								NdRmaFile subInstFile = subInstEntries[subEntCnt];

								auditVersioningTO.setInstanceName(subInstFile
										.getDisplayName());
								auditVersioningTO.setInstancePath(subInstFile
										.getLocation().toString());

								oldWorkingVersionId = subInstFile
										.getVersioningInfo()
										.getVersioningStatusInfo()
										.getWorkingVersionId();
								editorUtils.saveIfModified(subInstFile);
								subInstEntries[subEntCnt] = (NdRmaFile) subInstFile
										.getVersioningOperations()
										.checkIn(comments);

								deleteFlg = NdRmaSessionSupport
										.isDeleted(subInstFile);
								// A deleted sub instance has no working version, so an empty
								// current version id is recorded.
								currentVersionId = ""; //$NON-NLS-1$
								if (!deleteFlg) {
									currentVersionId = subInstFile
											.getVersioningInfo()
											.getVersioningStatusInfo()
											.getWorkingVersionId();
								}
								auditVersioningTO
										.setOldVersionId(oldWorkingVersionId);
								auditVersioningTO
										.setCurrentVersionId(currentVersionId);
								auditVersioningTO.setSubInstance(true);
								auditVersioningTO.setSuccess(true);
								auditVersioningTO.setDeleted(deleteFlg);
								auditVersioningTO
										.setCommandComments(comments);
								NdAuditHelper
										.handleVersioningOperation(
												session,
												NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
												auditVersioningTO);
							}

						}

					}

					// do the entire batch update

					if (instanceVersionIds.entrySet().size() > 0) {

						NdRmaEntry rmaEntry = tipEntry;

						boolean deleteFlag = NdRmaSessionSupport
								.isDeleted(rmaEntry);

						// Every collected location is indexed with the delete flag of the main
						// entry, not its own.
						for (String updatedEntityLocation : lockedInstances) {

							searchHandler.handleCheckIn(
									updatedEntityLocation, deleteFlag);
						}

						NdLcmHelper.handleCheckIn(session, instanceVersionIds,
								true, deleteFlag);
					}

					// Refresh current view, set the view to read only and open
					// the required view
					view.refresh();
					view.getViewProperties().setReadOnly(true);
					if (openSeparateSubInstView) {
						openSeparateSubinstanceView(view);
					}

				} catch (NdRMAException e4) {

					// On a versioning failure the failure is audited, the response marked as an
					// error, and editing cancelled; errors during the cleanup are ignored so the
					// original error stays in the response. The method still returns true.
					action.addResponseException(e4, "ERR_0X04"); //$NON-NLS-1$
					auditVersioningTO.setSuccess(false);
					auditVersioningTO.setFailureReason(e4.getMessage());
					NdAuditHelper
							.handleVersioningOperation(
									session,
									NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
									auditVersioningTO);
					action.setResponseStatus("error");//$NON-NLS-1$

					// On error, cancel the editing and update the entry.

					try {
						cancelEditInstance(session, action);

						NdPromProject project = ((NdRmaProjectImpl) session
								.getProject()).getPromProject();

						NdRmaServiceSupport.updateEntry(entry.getLocation(),
								project.getRomConnectionContext(), false);

					} catch (Exception ex) {
						// ignored
					}

					return true;
				}
			} else {
				auditVersioningTO.setSuccess(false);
				auditVersioningTO.setFailureReason(NdStrings
						.getString("InstanceAlreadyCheckedOut")); //$NON-NLS-1$
				NdAuditHelper.handleVersioningOperation(session,
						NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
						auditVersioningTO);
				alreadyCheckedOut = true;
			}

		}

		// New handling of stored separately controls.

		else {

			String instUidPath = editorUtils
					.getMandatoryParameter(
							"StoredSeparatelyNodePathParam", //$NON-NLS-1$
							action);

			String tableName = editorUtils
					.getMandatoryParameter(
							"StoredSeparatelySectionNameParam", //$NON-NLS-1$
							action);

			// Passing false as the last argument to the element node lookup; a null result goes to
			// handleLookupFailure, whose exception is audited and rethrown.
			NdInstanceElementNode ien = NdRmaSessionSupport.getEntryAsInstance(
					entry).lookupInstanceElementNode(tableName, instUidPath,
					false);

			NdAuditVersioningTO auditVersioningTO = new NdAuditVersioningTO();
			auditVersioningTO.setSubInstance(true);

			setEntryCustomProperty(session, action, "subInstanceUidPath", instUidPath); //$NON-NLS-1$

			if (ien == null) {
				try {
					// No subinstance by this UID path found in this table.
					editorUtils.handleLookupFailure(instUidPath);
				} catch (NdRMAException e) {
					auditVersioningTO.setSuccess(false);
					auditVersioningTO.setFailureReason(e.getMessage());
					NdAuditHelper
							.handleVersioningOperation(
									session,
									NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
									auditVersioningTO);
					throw e;
				}
			}

			// Reached with a null node only if handleLookupFailure returns without throwing.
			NdAbstractInstanceNode node = (NdAbstractInstanceNode) ien;
			NdRmaEntry subInstanceEntry = node
					.getInstanceStoredSeparatelyFile();
			auditVersioningTO.setInstanceName(subInstanceEntry.getDisplayName());
			auditVersioningTO.setInstancePath(subInstanceEntry.getLocation()
					.toString());

			// Check in the sub instance if this user may do so.

			if (NdRmaSessionSupport.canBeCheckedInByThisUser(subInstanceEntry)) {
				editorUtils.saveIfModified(subInstanceEntry);

				String oldWorkingVersionId = subInstanceEntry
						.getVersioningInfo().getVersioningStatusInfo()
						.getWorkingVersionId();
				// In case of check in, remove the corresponding table row node
				// from the cache as well.
				removeCachedSubInstanceRows(subInstanceEntry);
				boolean bupCheckIn = false;
				if (!getProjectCommandSupport().isProjectCheckedIn(session)) {
					if (NdProjectCreationHandler.isBusinessUserProject(session
							.getProject())) {
						bupCheckIn = true;
					}
				}
				if (bupCheckIn) {
					getProjectCommandSupport().checkInProject(session, action,
							comments);
					NdRmaSessionSupport.reload(subInstanceEntry);
				} else {
					subInstanceEntry = subInstanceEntry
							.getVersioningOperations().checkIn(
									comments);
				}

				removeClipboardNode(session, ien);

				NdRmaView view = editorUtils.getView(session, action);
				// Read from the outer entry: the view, or its parent for a child view, becomes
				// read only only when this user no longer holds a local check-out of the outer
				// entry.
				boolean locallyCheckedOutByThisUser = NdRmaSessionSupport
						.isLocallyCheckedOutByThisUser(entry);
				if (!view.isChildView()) {
					if (!locallyCheckedOutByThisUser) {
						view.getViewProperties().setReadOnly(true);
					}
				} else {
					NdRmaView parentView = view.getParentView();
					if (parentView != null) {
						if (!locallyCheckedOutByThisUser) {
							parentView.getViewProperties().setReadOnly(true);
						}
					}
				}

				String currentVersionId;
				// LCM key for the sub instance: outer entry location + "." + UID path, e.g. "a/b"
				// with UID path "3" gives "a/b.3".
				String path = entry.getLocation().toString() + "." //$NON-NLS-1$
						+ instUidPath;

				currentVersionId = NdLcmUtils
						.getTipVersionId(subInstanceEntry);

				boolean deleteFlg = NdRmaSessionSupport
						.isDeleted(subInstanceEntry);
				searchHandler.handleCheckIn(subInstanceEntry.getLocation()
						.toString(), deleteFlg);

				if (!(NdRmaSessionSupport.isQueryInstance(entry) || NdRmaSessionSupport
						.isFilterInstance(entry))) {
					NdLcmHelper.handleCheckIn(session, path, currentVersionId,
							deleteFlg, true);
				}
				String newWorkingVersionId = ""; //$NON-NLS-1$
				if (!deleteFlg) {
					newWorkingVersionId = subInstanceEntry.getVersioningInfo()
							.getVersioningStatusInfo().getWorkingVersionId();
				}
				auditVersioningTO.setOldVersionId(oldWorkingVersionId);
				auditVersioningTO.setCurrentVersionId(newWorkingVersionId);
				auditVersioningTO.setSuccess(true);
				auditVersioningTO.setDeleted(deleteFlg);
				auditVersioningTO.setCommandComments(comments);
				
				// Unlike the whole-entry path, this comparison needs only DMP to be enabled.
				if (NdDMPUtil.isDmpEnabled()){
					// compare and find changes
					NdQueryHelper queryHelper = new NdQueryHelper(session);
					queryHelper.executeCompareAndLogChangesTask(entry, oldWorkingVersionId,
							comments, view.getViewId());
					changeLogPayload = queryHelper.getChangeLogPayLoad();
				}
				
				
			} else {
				// When this user may not check the sub instance in, one failure is audited below
				// and the common error handling after the branches then cancels the edit.
				auditVersioningTO.setSuccess(false);
				auditVersioningTO.setFailureReason(NdStrings
						.getString("CheckInFailed")); //$NON-NLS-1$
				alreadyCheckedOut = true;
			}
			NdAuditHelper
					.handleVersioningOperation(
							session,
							NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
							auditVersioningTO);
		}

		// Shared failure handling for both paths: reports the instance as already checked out,
		// cancels the edit and refreshes the stored entry, ignoring any error in that cleanup.
		if (alreadyCheckedOut) {
			// Report the error and cancel the editing.
			action.addResponseException(new NdRMAException(NdStrings
					.getString("InstanceAlreadyCheckedOut")), "ERR_0X04"); //$NON-NLS-1$ //$NON-NLS-2$
			action.setResponseStatus("error");//$NON-NLS-1$
			try {
				cancelEditInstance(session, action);
				// handle the search table update

				NdPromProject project = ((NdRmaProjectImpl) session.getProject())
						.getPromProject();

				NdRmaServiceSupport.updateEntry(entry.getLocation(),
						project.getRomConnectionContext(), false);
			} catch (Exception ex) {
				// ignored
			}
		}
		// Always true, on success and on reported failures; errors reach the caller through the
		// action response.
		return true;
	}

	/**
	 * Returns true, if a lock has been released for this instance, otherwise
	 * returns false.
	 * 
	 * @param entry
	 *            Instance entry.
	 * @return true, if a lock has been released for this instance, otherwise
	 *         returns false.
	 * @throws NdRMAException
	 *             NdRMA API exception.
	 */
	private boolean isLockReleased(NdRmaEntry entry) throws NdRMAException {
		// A lock counts as released when this user no longer holds a local check-out of the entry.
		return !NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry);
	}

	/**
	 * Returns the sub instance stored separately files to be checked in.
	 * 
	 * @param entry
	 *            Instance entry.
	 * @return the sub instance stored separately files to be checked in.
	 * @throws NdRMAException
	 *             NdRMA API exception.
	 */
	private NdRmaFile[] getSubInstanceFilesForCheckIn(NdRmaEntry entry)
			throws NdRMAException {
		NdRmaInstance instanceImpl = null;
		// Sub instance files are always collected from the root instance, also when the entry is a
		// stored-separately file.
		if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {
			instanceImpl = NdRmaSessionSupport
					.getEntryAsInstance(((NdRmaFile) entry)
							.getRootInstanceFile());
		} else {
			instanceImpl = NdRmaSessionSupport.getEntryAsInstance(entry);
		}
		NdRmaFile[] subInstEntries = NdRmaSessionSupport
				.getSubInstanceStoredSeparatelyFilesForCheckIn(instanceImpl);
		return subInstEntries;
	}

	/**
	 * Removes from the cache the corresponding table row node.
	 * 
	 * @param entry
	 *            Instance entry.
	 * @throws NdRMAException
	 *             NdRMA API exception.
	 */
	private void removeCachedSubInstanceRows(NdRmaEntry entry)
			throws NdRMAException {
		NdRmaFile[] subInstEntries = getSubInstanceFilesForCheckIn(entry);
		// An empty or missing array leaves the cache untouched.
		if (NdRmaServiceSupport.isArraySignificant(subInstEntries)) {
			for (int subEntCnt = 0; subEntCnt < subInstEntries.length; subEntCnt++) {
				NdRmaFile instFile = subInstEntries[subEntCnt];
				String subInstPath = instFile
						.getSubInstancePath();
				NdRmaServiceSupport.removeCachedTableRowNode(
						instFile.getRootInstanceFile(),
						subInstPath);
			}
		}
	}

}
