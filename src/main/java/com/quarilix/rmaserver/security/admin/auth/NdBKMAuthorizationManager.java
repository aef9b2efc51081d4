/*
 * Turns the current DMP context's solution roles into an access level of full, read-only or none
 * for this repository connection. openConnection opens the base connection, reads the context and
 * sets the level. When the level is read-only it also fills the set of request class names that
 * isReadOperationAuthorized looks up, so that method depends on openConnection having run first. A
 * separate flag, switched by the enable and disable methods, reports whether authorization checks
 * are on.
 */
package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.fico.dmp.manager.model.SolutionUserRole;

import java.util.HashSet;
import java.util.Vector;

public class NdBKMAuthorizationManager extends NdDMAuthorizationManager implements NdIRmaAuthorizationManager {

	private static final String ACCESS_FULL = "2";
	private static final String ACCESS_READ_ONLY = "1";
	private static final String ACCESS_NONE = "0";

	/**
	 * Holds one of the three ACCESS_ strings; it stays at none when openConnection finds no DMP
	 * context.
	 */
	private String access = ACCESS_NONE;
	

	/**
	 * Stays null until _populateReadOnlySet runs, which happens only when openConnection settles
	 * on read-only access.
	 */
	private java.util.HashSet readOnlyOperations = null;

	private boolean authorizationChecksEnabled2 = true;

	public NdBKMAuthorizationManager() {
		super();
	}

	/**
	 * Opens the base connection and determines the access level from the current user's solution roles.
	 */

	public void openConnection(NdRepository conn) throws NdRepositoryAuthorizationException {
		super.openBaseConnection(conn);
		NdDMPContext context = NdDMPUtil.getDMPContext();
		if (context != null) {
			Vector roleVector = null;
			// Seeded with the read-only marker, so a locked solution or a user with no matching
			// role ends up with read-only access.
			Vector<String> resultVec = new Vector<>();
			resultVec.addElement(ACCESS_READ_ONLY);
			// A locked solution skips the role scan, leaving roleVector null, and that null is
			// what the log line prints.
			if (!context.isSolutionLocked()) {
				roleVector = (Vector) context.getUserSolutionRole();
				String currentUserRole = null;
				for (int i =0; i <roleVector.size(); i++) {
					String role = (String)roleVector.elementAt(i);
					// Roles are compared without regard to case against three solution roles; the
					// first match adds the full marker and ends the loop, so with roles [other,
					// admin] the scan stops after two entries.
					if(SolutionUserRole.SOLUTION_ADMIN.getValue().equalsIgnoreCase(role) || 
							SolutionUserRole.SOLUTION_CONFIGURER.getValue().equalsIgnoreCase(role) || 
							SolutionUserRole.SOLUTION_CLIENT.getValue().equalsIgnoreCase(role)) {
						resultVec.addElement(ACCESS_FULL);
						break;
					}
				}
				
			}
			if (resultVec.contains(ACCESS_FULL)) {
				setAccess(ACCESS_FULL);
			} else if (resultVec.contains(ACCESS_READ_ONLY)) {
				setAccess(ACCESS_READ_ONLY);
				_populateReadOnlySet();
			} else {
				setAccess(ACCESS_NONE);
			}
			System.out.println("BKM Authorization Manager initialized. Current Role is " + roleVector + " Access " + getAccess());
		}
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	protected void _populateReadOnlySet() {

		readOnlyOperations = new java.util.HashSet();
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromDirectoryEntriesListAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromDirectoryEntryLookupAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromEntryAttributesReadAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromEntryManagementPropertiesListAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromEntryManagementPropertiesReadAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesReadAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromProjectDirectoriesListAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromProjectEntryLookupAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromProjectProjectAttributesReadAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromProjectSubprojectsListAuthorizationRequest");
		readOnlyOperations.add("com.quarilix.template.repository.security.NdPromProjectFilterReadAuthorizationRequest");
	}

	/**
	 * Matches fully qualified request class names exactly, and uses the set filled by
	 * _populateReadOnlySet.
	 */
	public boolean isReadOperationAuthorized(String className) {
		return readOnlyOperations.contains(className);
	}

	/**
	 * This flag is separate from the access level; openConnection never reads or changes it.
	 */
	public boolean isAuthorizationChecksEnabled() {
		return authorizationChecksEnabled2;
	}

	public void enableAuthorizationChecks() {
		authorizationChecksEnabled2 = true;
	}

	public void disableAuthorizationChecks() {
		authorizationChecksEnabled2 = false;
	}

}
