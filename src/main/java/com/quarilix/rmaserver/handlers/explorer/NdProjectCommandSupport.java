package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaBomFile;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningOperations;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;

/**
 * The Class NdProjectCommandSupport is used to check in the project.
 */
public class NdProjectCommandSupport {
	
	/**
	 * Check in project.
	 *
	 * @param session the session
	 * @param action the action
	 * @param checkInMessage the check in message
	 * @return the nd rma directory
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaDirectory checkInProject(NdRmaSession session, NdAction action, String checkInMessage) throws NdRMAException, NdRmaServerException {
		NdRmaProject project = session.getProject();
		NdLocation projectLocation = project.getLocation();
		// The directory whose location contains the project location is the project's root; only
		// the first match is used.
		NdRmaDirectory[] directories = project.getDirectories(false);
		for (int index = 0; index < directories.length; index++) {
			NdRmaDirectory directory = directories[index];
			if (directory.getLocation().contains(projectLocation)) {
				NdRmaEntryVersioningOperations operations = directory.getVersioningOperations();
				// A missing message is replaced by a default text formatted with the project name.
				if (checkInMessage == null) {
					checkInMessage = NdStrings.formatOne("ProjectInitialCheckIn", project.getDisplayName());
				}
				// A directory without versioning operations is still returned, but nothing is
				// checked in.
				if (operations != null) {
					String operationName = "checkInProject";
					try {
						operations.checkIn(checkInMessage);
					} catch (NdRMAException rmaException) {
						// The failure is audited before rethrowing, so every attempt leaves an
						// audit entry.
						logVersioningAudit(session, operationName, directory, false, checkInMessage);
						throw rmaException;
					}
					logVersioningAudit(session, operationName, directory, true, checkInMessage);
					// Cached table data and directory entries are cleared so later reads see the
					// post check in state.
					NdRmaServiceSupport.disposeCachedTableNodeInfo(project, null);
					directory.resetEntries();
				}
				return directory;
			}
		}
		// Null means no directory contains the project location.
		return null;
	}
	
	/**
	 * Check out project.
	 *
	 * @param session the session
	 * @return the nd rma directory
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaDirectory checkOutProject(NdRmaSession session) throws NdRMAException, NdRmaServerException {
		NdRmaProject project = session.getProject();
		NdLocation projectLocation = project.getLocation();
		NdRmaDirectory[] directories = project.getDirectories(false);
		for (int index = 0; index < directories.length; index++) {
			NdRmaDirectory directory = directories[index];
			// Same root directory lookup as checkInProject; audits use an empty comment.
			if (directory.getLocation().contains(projectLocation)) {
				NdRmaEntryVersioningOperations operations = directory.getVersioningOperations();
				if (operations != null) {
					String operationName = "checkOutProject";
					try {
						operations.checkOut();
					} catch (NdRMAException rmaException) {
						logVersioningAudit(session, operationName, directory, false, "");
						throw rmaException;
					}
					logVersioningAudit(session, operationName, directory, true, "");
					NdRmaServiceSupport.disposeCachedTableNodeInfo(project, null);
					directory.resetEntries();
				}
				return directory;
			}
		}
		return null;
	}
	
	/**
	 * Find default project directory.
	 *
	 * @param project the project
	 * @return the nd rma directory
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaDirectory findDefaultProjectDirectory(NdRmaProject project) throws NdRMAException, NdRmaServerException {
		NdRmaDirectory[] directories = project.getDirectories(false);
		for (int index = 0; index < directories.length; index++) {
			NdRmaDirectory directory = directories[index];
			if (directory.getLocation().contains(project.getLocation())) {
				return directory;
			}
		}
		return null;
	}
	
	/**
	 * Check in project config.
	 *
	 * @param session the session
	 * @param action the action
	 * @param checkInMessage the check in message
	 * @return the nd rma project
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaProject checkInProjectConfig(NdRmaSession session, NdAction action, String checkInMessage) throws NdRMAException, NdRmaServerException {
		NdRmaProject project = session.getProject();
		String operationName = "checkInProjectFile";
		try {
			NdRmaSessionSupport.handleImplicitCheckIn(project, checkInMessage);
		} catch (NdRMAException rmaException) {
			logVersioningAudit(session, operationName, project, false, checkInMessage);
			throw rmaException;
		}
		logVersioningAudit(session, operationName, project, true, checkInMessage);
		return project;
	}
	
	/**
	 * Check out project config.
	 *
	 * @param session the session
	 * @return the nd rma project
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaProject checkOutProjectConfig(NdRmaSession session) throws NdRMAException, NdRmaServerException {
		NdRmaProject project = session.getProject();
		String operationName = "checkOutProjectFile";
		try {
			NdRmaSessionSupport.handleImplicitCheckOut(project);
		} catch (NdRMAException rmaException) {
			logVersioningAudit(session, operationName, project, false, "");
			throw rmaException;
		}
		logVersioningAudit(session, operationName, project, true, "");
		return project;
	}
	
	/**
	 * Check in unversioned boms.
	 *
	 * @param session the session
	 * @param action the action
	 * @param checkInMessage the check in message
	 * @return the nd rma project
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaProject checkInUnversionedBoms(NdRmaSession session, NdAction action, String checkInMessage) throws NdRMAException, NdRmaServerException {
		NdRmaProject project = session.getProject();
		NdRmaBom[] boms = project.getBoms();
		for (int index = 0; index < boms.length; index++) {
			NdRmaBom bom = boms[index];
			NdRmaBomFile bomFile = (NdRmaBomFile) bom.getFile();
			// Only boms that are deleted, new, or checkable in by this user are checked in, and no
			// audit entry is written for them.
			if (bomFile.isLogicallyDeleted() || bomFile.isNew() || NdRmaSessionSupport.canBeCheckedInByThisUser(bomFile)) {
				NdRmaSessionSupport.handleImplicitCheckIn(bomFile, checkInMessage);
			}
		}
		return project;
	}
	
	/**
	 * Checks if is project checked in.
	 *
	 * @param session the session
	 * @return true, if is project checked in
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public boolean isProjectCheckedIn(NdRmaSession session) throws NdRMAException, NdRmaServerException {
		return isProjectCheckedIn(session.getProject());
	}
	
	/**
	 * Checks if is project checked in.
	 *
	 * @param project the project
	 * @return true, if is project checked in
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public boolean isProjectCheckedIn(NdRmaProject project) throws NdRMAException, NdRmaServerException {
		return NdRmaSessionSupport.isInstanceVersion(project);
	}
	
	/**
	 * Cancel check out project config.
	 *
	 * @param session the session
	 * @param action the action
	 * @return the nd rma project
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	public NdRmaProject cancelCheckOutProjectConfig(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaProject project = session.getProject();
		String operationName = "cancelCheckOutProjectFile";
		try {
			NdRmaSessionSupport.handleImplicitCancelCheckOut(project);
		} catch (NdRMAException rmaException) {
			logVersioningAudit(session, operationName, project, false, "");
			throw rmaException;
		}
		logVersioningAudit(session, operationName, project, true, "");
	
		// After the project cancel, only logically deleted boms are cancelled too, and the project
		// is refreshed to drop stale state.
		NdRmaBom[] boms = project.getBoms();
		for (int index = 0; index < boms.length; index++) {
		    NdRmaBom bom = boms[index];
		    NdRmaBomFile bomFile = (NdRmaBomFile) bom.getFile();
		    if (bomFile.isLogicallyDeleted()) {
		    	NdRmaSessionSupport.handleImplicitCancelCheckOut(bomFile);
		    }
		}
		project.refresh();
		return project;
	}
	
	/**
	 * Log versioning audit.
	 *
	 * @param session the session
	 * @param operation the operation
	 * @param folder the folder
	 * @param operationSuccessful the success
	 * @param finalCheckInMessage the final check in message
	 * @throws NdRMAException the nd rma exception
	 * @throws NdRmaServerException the nd rma server exception
	 */
	private void logVersioningAudit(NdRmaSession session, String operation, NdRmaEntry folder, boolean operationSuccessful, String finalCheckInMessage) throws NdRMAException, NdRmaServerException {
		NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
		auditTO.setInstancePath(folder.getLocation().toString());
		auditTO.setInstanceName(folder.getDisplayName());
		NdRmaProject project = session.getProject();
		if (project != null) {
			auditTO.setProjectName(project.getDisplayName());
			auditTO.setProjectPath(project.getLocation().toString());
		}
		auditTO.setDeleted(NdRmaSessionSupport.isDeleted(folder));
		auditTO.setSuccess(operationSuccessful);
		// An operation name not listed below leaves the sub type null.
		Long auditSubTypeId = null;
		if (operation.equals("checkInProjectFile") || operation.equals("checkInProject")) {
			auditSubTypeId = NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN;
			auditTO.setCommandComments(finalCheckInMessage);
			// Inside the check in branch the cancel name can never match, so checkInProject is the
			// only name logged as a folder.
			if (operation.equals("checkInProjectFile")|| operation.equals("cancelCheckOutProjectFile")) {
				auditTO.setResourceType(NdAuditVersioningTO.RESOURCE_TYPE_PROJECT);
			} else {
				auditTO.setResourceType(NdAuditVersioningTO.RESOURCE_TYPE_FOLDER);
			}
		} else if (operation.equals("cancelCheckOutProjectFile")) {
			auditSubTypeId = NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID;
			auditTO.setResourceType(NdAuditVersioningTO.RESOURCE_TYPE_PROJECT);
		} else if (operation.equals("checkOutProject") || operation.equals("checkOutProjectFile")) {
			auditSubTypeId = NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID;
			auditTO.setResourceType(NdAuditVersioningTO.RESOURCE_TYPE_PROJECT);
		}
		NdAuditHelper.handleVersioningOperation(session, auditSubTypeId, auditTO);
	}
}
