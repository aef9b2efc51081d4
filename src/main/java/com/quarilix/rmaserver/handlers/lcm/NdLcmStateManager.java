/*
 * Finds which repository instances fall into a lifecycle status category and moves them to another
 * status. getAffectedInstances builds a map from instance location to current version id in one of
 * four modes: IDE version mismatch, no state, unapproved, or a named status. The initialize, fix
 * and update methods resolve a project, compute that map, gather process records through the DAO
 * and pass them to NdLcmHelper.changeToState. They then refresh the approved time when the project
 * differs from the session's. In a finally block each passes the project to projectDispose, or
 * null when it is the session's own project.
 */
package com.quarilix.rmaserver.handlers.lcm;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryExcludeTemplatesFilter;
import com.quarilix.rma.NdRmaEntryExclusionFilter;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.admin.page.NdRmaAdminUserPageHandler;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdRomException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NdLcmStateManager {

	/**
	 * Joins a root instance location to a sub-instance path when keys are built, and any key
	 * containing it is flagged as a sub-instance in initializeInstancesWithLCMStatus.
	 */
	private static final String PATH_SEPARATOR = ".";
	/**
	 * Status name that selects the no-state mode of getAffectedInstances; it is compared
	 * case-insensitively.
	 */
	private String noStateName = "none";
	
	/**
	 * Mode selector for getAffectedInstances, matched case-insensitively, so
	 * "lcm_ide_version_mismatch" also selects it.
	 */
	public static final String LCM_IDE_VERSION_MISMATCH = "LCM_IDE_VERSION_MISMATCH";
	public static final String UNAPPROVED = "UNAPPROVED";

    public List getAllLcmStateNames() {
        return NdLcmCache.getAllLcmStateNames();
    };
    
	/**
	 * The cache's states are copied into a fresh ArrayList, so callers can change the returned
	 * list without altering the collection the cache returned.
	 */
	public List getNextStates(String currentState) {
		List ldapResult = new ArrayList();
		ldapResult.addAll(NdLcmCache.getNextStatesForCurrentState(currentState));
		return ldapResult;
	};

	/**
	 * Resolves the project named by the search string, delegates to the overload below, and
	 * releases the project even when the delegate throws.
	 */
	public Map getAffectedInstances(NdRmaSession session,
			String subStrirngToSearch, String statusName) 
		throws NdRMAException, NdRomException {
		
		NdRmaProject relevantProject = null;
		try {
			relevantProject = _getRelevantProject(session, subStrirngToSearch);
			return getAffectedInstances(session, relevantProject, 
					subStrirngToSearch, statusName);
		} finally {
			NdRmaServiceSupport.projectDispose(
					_getRelevantProjectToBeDisposed(session, relevantProject));
		}
	};
	
	/**
	 * Mode is chosen by statusName: UNAPPROVED takes the outer else, LCM_IDE_VERSION_MISMATCH
	 * compares against DB versions, null or noStateName collects unrecorded instances, and any
	 * other name is looked up as a status id. Each result key is an instance location and each
	 * value is its current version id.
	 */
	public Map getAffectedInstances(NdRmaSession session, 
			NdRmaProject relevantProject, String subStrirngToSearch, 
			String statusName) 
		throws NdRMAException, NdRomException {
		
		Map result = new HashMap();
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		String ldapPath = NdLcmUtils.getRepositoryName(session.getRepository());
		
		// A null statusName passes this test and falls through to the no-state case below.
		if (statusName == null || !statusName.equalsIgnoreCase(UNAPPROVED)) {
			if (statusName != null && 
					statusName.equalsIgnoreCase(LCM_IDE_VERSION_MISMATCH)) {
				// Maps each file location to the version id recorded in the database for it.
				Map versionInfo = 
					lcmDao.getLatestInstanceVersionsInDB(ldapPath, subStrirngToSearch);
				Iterator entries = versionInfo.keySet().iterator();
				while (entries.hasNext()) {
					String fileName = (String) entries.next();
					NdRmaEntry entry = 
						NdLcmUtils.lookupByLocation(relevantProject, fileName); 
					if (entry != null) {
						String currentVersionId = entry.getVersioningInfo()
								.getVersioningStatusInfo().getCurrentVersionId();
						String versionId = (String) versionInfo.get(fileName);
						// Only valid entries whose repository version differs are kept; for
						// example, DB "3" and current "4" puts fileName -> "4", while equal
						// versions are skipped.
						if (_isValidEntry(entry) && !currentVersionId.equals(versionId))
							result.put(fileName, currentVersionId);
					}
				}
			} else if (statusName == null || statusName.equalsIgnoreCase(noStateName)) {
				// No-state mode collects every instance under the project except templates, then
				// drops any location that already has a process record.
				NdRmaEntryExcludeTemplatesFilter filter = 
					new NdRmaEntryExcludeTemplatesFilter();
				_collectInstancePaths(relevantProject, result, filter);
				if (result.size() > 0) {
					// Passes null as the second argument, whereas the fix methods pass the search
					// string here.
					List lcmProcessList = lcmDao.getLcmProcesses(result.keySet(), 
							null, ldapPath); 
					if (lcmProcessList != null) {
						for (int i = 0; i < lcmProcessList.size(); i++) {
							NdLcmProcess lcmProcess = 
								(NdLcmProcess) lcmProcessList.get(i);
							if (result.containsKey(lcmProcess.getInstanceLocation()))
								result.remove(lcmProcess.getInstanceLocation());
						}
					}
				}
			} else {
				// Named-status mode lists the processes holding that status and keeps those whose
				// repository entry is usable.
				Long statusId = 
					NdLcmCache.getLcmStatusIdByName(statusName);
				List returnList = lcmDao.getLCMProcessesByStatusId(statusId, 
						ldapPath, subStrirngToSearch);
				for (int i = 0; i < returnList.size(); i ++) {
					NdLcmProcess bean = (NdLcmProcess)returnList.get(i);
					NdRmaEntry entry = null;
					// A failed lookup leaves entry null, so that process is skipped and the loop
					// continues.
					try {
						entry = 
							NdLcmUtils.lookupByLocation(relevantProject, 
									bean.getInstanceLocation());
					} catch (Exception e) {
						// Ignored; the entry is treated as not found.
					}
					
					// Deleted entries are kept even when they fail the validity checks.
					if (_isValidEntry(entry) || 
							(entry != null && NdRmaSessionSupport.isDeleted(entry))) {
						String currentVersionId = entry.getVersioningInfo()
								.getVersioningStatusInfo().getCurrentVersionId();
						result.put(bean.getInstanceLocation(), currentVersionId);
					} 
				}
			}
		} else {
			// Unapproved mode keeps entries not created locally by this user; unlike the
			// named-status branch, lookup exceptions propagate here.
			List lcmProcessList = 
				lcmDao.getUnApprovedEntries(ldapPath, subStrirngToSearch); 
			if (lcmProcessList != null && lcmProcessList.size() > 0) {
				for (int i = 0; i < lcmProcessList.size(); i++) {
					NdLcmProcess lcmProcess = (NdLcmProcess) lcmProcessList.get(i);
					NdRmaEntry entry = 
						NdLcmUtils.lookupByLocation(relevantProject, 
								lcmProcess.getInstanceLocation());
					if (entry != null) {
						String currentVersionId = entry.getVersioningInfo()
								.getVersioningStatusInfo().getCurrentVersionId();
						if (!NdRmaSessionSupport.isLocallyCreatedByThisUser(entry))
							result.put(lcmProcess.getInstanceLocation(), currentVersionId);
					}
				}
			}
		}
		return result;
	};

	/**
	 * An entry is valid when it exists, is not a query or filter instance, was not created locally
	 * by this user, is not new and is not checked out.
	 */
	protected boolean _isValidEntry(NdRmaEntry entry) throws NdRMAException {
		return (entry != null &&
				!NdRmaSessionSupport.isQueryInstance(entry) &&
				!NdRmaSessionSupport.isFilterInstance(entry) &&
				!NdRmaSessionSupport.isLocallyCreatedByThisUser(entry) &&
				!NdRmaSessionSupport.isNew(entry) && 
				NdRmaSessionSupport.isNotCheckedOut(entry));
	}

	/**
	 * Takes the no-state instances, reuses an existing process record for each or creates and
	 * saves one, then moves them all to statusName, recording lcmNote.
	 */
	public Map initializeInstancesWithLCMStatus(NdRmaSession session, 
			String subStrirngToSearch, String lcmNote, 
			String statusName, String note) throws NdRMAException, NdRomException {
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		Map affectedInstances = new HashMap();
		String ldapPath = NdLcmUtils.getRepositoryName(session.getRepository());
		NdRmaProject relevantProject = null;
		try {
			relevantProject = _getRelevantProject(session, subStrirngToSearch);
			// We will calculate all the instances which have no state
			affectedInstances = getAffectedInstances(session, relevantProject,
					subStrirngToSearch, noStateName);
			// Looks up any process records already stored for these locations, keyed by location.
			Map instancePaths = lcmDao.getInstanceLocProcessMap(
					affectedInstances.keySet(), ldapPath);
			List lcmProcessList = new ArrayList();
			for (Iterator iterator = affectedInstances.keySet().iterator(); 
					iterator.hasNext();) {
				String fileName = (String) iterator.next();
				// Any location containing the separator counts as a sub-instance, which includes
				// the root-plus-path keys built by _collectInstancePaths.
				boolean isSubInst = (fileName.indexOf(PATH_SEPARATOR) != -1);
				NdLcmProcess lcmProcess = null;
				if (instancePaths.containsKey(fileName))
					lcmProcess = (NdLcmProcess) instancePaths.get(fileName);
				else {
					lcmProcess = NdLcmHelper.createLcmProcess(
							session, relevantProject, fileName, null, isSubInst);
					// New records are saved before the state change, so every process handed to
					// changeToState has been stored.
					lcmDao.saveOrUpdate(lcmProcess);
				}
				lcmProcessList.add(lcmProcess);
			}
	        // Passes the resolved session user explicitly; the fix methods call the overload
	        // without a user argument.
	        NdLcmHelper.changeToState(session, 
	        		this.resolveSessionUser(session), 
					NdLcmCache.getLcmStatusObjectByName(statusName), 
					lcmProcessList, 
					affectedInstances, note, false, 
					lcmNote, true);
			// Locations are compared as strings; the approved time is updated only when a project
			// other than the session's was opened.
			if ((relevantProject != null) && (session.getProject() != null) && 
				(!relevantProject.getLocation().toString().equals(
						session.getProject().getLocation().toString()))){
				NdLcmHelper.updateApprovedTime(relevantProject);
			}
		} finally {
			NdRmaServiceSupport.projectDispose(
					_getRelevantProjectToBeDisposed(session, relevantProject));
		}
		return affectedInstances;
	};

	/**
	 * Moves instances whose repository version differs from the DB to statusName, with an empty
	 * lifecycle note.
	 */
	public Map fixLcmIdeVersionMismatch(NdRmaSession session, 
			String subStrirngToSearch, String statusName, String note) 
		throws NdRMAException, NdRomException {
		
		NdRmaProject relevantProject = null;
		Map affectedInstances = new HashMap();
		String ldapPath = NdLcmUtils.getRepositoryName(session.getRepository());
		try {
			relevantProject = _getRelevantProject(session, subStrirngToSearch);
			affectedInstances = getAffectedInstances(session, relevantProject,
				subStrirngToSearch, LCM_IDE_VERSION_MISMATCH);
			// Fetches the process records for the affected locations, narrowed by the search
			// string.
			List returnList = NdDataAccessorFactory.getLCMDao()	.getLcmProcesses(
					affectedInstances.keySet(), subStrirngToSearch, ldapPath); 
			NdLcmHelper.changeToState(session, 
					NdLcmCache.getLcmStatusObjectByName(statusName), 
					returnList, 
					affectedInstances, note, false, 
					"", true);
			
			if ((relevantProject != null) && (session.getProject() != null) && 
				(!relevantProject.getLocation().toString().equals(
						session.getProject().getLocation().toString()))){
				NdLcmHelper.updateApprovedTime(relevantProject);
			}
		} finally {
			NdRmaServiceSupport.projectDispose(
					_getRelevantProjectToBeDisposed(session, relevantProject));
		}
		return affectedInstances;
	}

	/**
	 * Moves unapproved instances not created locally by this user to statusName, with an empty
	 * lifecycle note.
	 */
	public Map fixUnApprovedEntries(NdRmaSession session, String subStrirngToSearch, 
			String statusName, String note) 
		throws NdRMAException, NdRomException {
		
		NdRmaProject relevantProject = null;
		Map affectedInstances;
		String ldapPath = NdLcmUtils.getRepositoryName(session.getRepository());
		try {
			relevantProject = _getRelevantProject(session, subStrirngToSearch);
			affectedInstances = getAffectedInstances(session, relevantProject,
				subStrirngToSearch, UNAPPROVED);
			List returnList = NdDataAccessorFactory.getLCMDao()	.getLcmProcesses(
					affectedInstances.keySet(), subStrirngToSearch, ldapPath); 
			NdLcmHelper.changeToState(session, 
					NdLcmCache.getLcmStatusObjectByName(statusName), 
					returnList, 
					affectedInstances, note, false, 
					"", true);
			
			if ((relevantProject != null) && (session.getProject() != null) && 
				(!relevantProject.getLocation().toString().equals(
						session.getProject().getLocation().toString()))){
				NdLcmHelper.updateApprovedTime(relevantProject);
			}
		} finally {
			NdRmaServiceSupport.projectDispose(
					_getRelevantProjectToBeDisposed(session, relevantProject));
		}
		return affectedInstances;
	}
	
	/**
	 * Moves processes currently in fromStatusName to statusName; the status id is resolved before
	 * the project is opened.
	 */
	public Map updateToLCMState(NdRmaSession session, String subStrirngToSearch, 
			String fromStatusName, String statusName, String note) throws NdRMAException {
		Long statusId = NdLcmCache.getLcmStatusIdByName(fromStatusName); 
		NdILcmDao lcmDao = NdDataAccessorFactory.getLCMDao();
		String ldapPath = NdLcmUtils.getRepositoryName(session.getRepository());
		Map affectedInstances = new HashMap();
		NdRmaProject relevantProject = null;
		try{
			relevantProject = _getRelevantProject(session, subStrirngToSearch);
			List returnList = 
				lcmDao.getLCMProcessesByStatusId(statusId, ldapPath, subStrirngToSearch);
			List validReturnList = new ArrayList();
			for (Iterator iterator = returnList.iterator(); iterator.hasNext();) {
				NdLcmProcess process = (NdLcmProcess) iterator.next();
				NdRmaEntry entry = null;
				try {
					entry = NdLcmUtils.lookupByLocation(relevantProject, 
							process.getInstanceLocation());
				} catch (Exception e) {
					// Ignored; the entry is treated as not found.
				}
				// This filter differs from _isValidEntry: deleted entries pass even if checked
				// out, and query or filter instances are not excluded.
				if ((entry != null) && 
					(NdRmaSessionSupport.isNotCheckedOut(entry) || 
							(NdRmaSessionSupport.isDeleted(entry))) && 
					!NdRmaSessionSupport.isNew(entry) && 
					!NdRmaSessionSupport.isLocallyCreatedByThisUser(entry)) {
					String currentVersionId = entry.getVersioningInfo()
							.getVersioningStatusInfo().getCurrentVersionId();
					// The list and the map grow together, so changeToState receives matching
					// processes and versions.
					validReturnList.add(process);
					affectedInstances.put(process.getInstanceLocation(), currentVersionId);
				} 
			}
			
	        NdLcmHelper.changeToState(session, 
	        		this.resolveSessionUser(session), 
					NdLcmCache.getLcmStatusObjectByName(statusName), 
					validReturnList, 
					affectedInstances, 
					note, false, "", true);

			if ((relevantProject != null) && (session.getProject() != null) && 
					(!relevantProject.getLocation().toString().equals(
							session.getProject().getLocation().toString()))){
					NdLcmHelper.updateApprovedTime(relevantProject);
				}
		} finally {
			NdRmaServiceSupport.projectDispose(
					_getRelevantProjectToBeDisposed(session, relevantProject));
		}
        return affectedInstances;
	}
	
	/**
	 * With DMP enabled, the user is found by the DMP user id and, on a first miss, created and
	 * looked up again; otherwise it comes from the session's "userObject" property.
	 * NdRmaServerException is rethrown wrapped in NdRMAException.
	 */
	private NdSecrtyUser resolveSessionUser(NdRmaSession session) 
		throws NdRMAException {
		NdSecrtyUser user = null;
		try {
			if (NdDMPUtil.isDMPEnabled()) {
				String loggedUser = NdDMPUtil.getDMPUserInfo().getUserId();
				NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
				user = dao.findUserByName(loggedUser);
		        if (user == null) {
		    		NdRmaAdminUserPageHandler.createDMPUser(loggedUser);
		        	user = dao.findUserByName(loggedUser);
		        }
			} else 
				user = ((NdIRmaUser)session.getSessionProperties()
						.getSessionProperty("userObject"))
					.getNativeBeanUserObject();
		} catch ( NdRmaServerException e ) {
            throw new NdRMAException( e );
		}
		
		return user;
	}
	
	/**
	 * Reuses the session's project when its location string equals the search string exactly;
	 * otherwise the search string must be a project location, which is opened anew.
	 */
	protected NdRmaProject _getRelevantProject(NdRmaSession session, 
			String subStrirngToSearch) throws NdRMAException {
		NdRmaProject relevantProject = null;
		NdRmaRepository repository = session.getRepository();
		NdRmaEntry entry = session.getProject();
		if ((entry != null) && (entry.getLocation().toString().equals(subStrirngToSearch))) {
			relevantProject = (NdRmaProject)entry;
		} else {
			relevantProject = repository.openProject(
					NdLocationFactory.createLocation(subStrirngToSearch));
		}
		return relevantProject;
	}
	

	/**
	 * Reference comparison: the session's own project yields null, so it is not handed to
	 * projectDispose.
	 */
	protected NdRmaProject _getRelevantProjectToBeDisposed(NdRmaSession session, 
			NdRmaProject relevantProject) {
		NdRmaProject result = relevantProject;
		if (result == session.getProject())
			result = null;
		return result;
	}
	
	/**
	 * Recursive walk: directories, projects and subprojects descend into filtered children; an
	 * instance file that is valid or deleted is added with its current version. Each separately
	 * stored sub-instance is also added under root location, separator and sub path, e.g. "P/a"
	 * and "x" give "P/a.x".
	 */
	protected void _collectInstancePaths(NdRmaEntry parentEntry,  
			Map affectedInstances, NdRmaEntryExclusionFilter filter) 
		throws NdRMAException, NdRomException {
		if (NdRmaSessionSupport.isDirectory(parentEntry) || 
				NdRmaSessionSupport.isProject(parentEntry) || 
				NdRmaSessionSupport.isSubProject(parentEntry)) {
			// The child check runs without a filter, while the fetch applies it, so a container
			// with only excluded children yields no entries.
			if (NdRmaSessionSupport.hasChildEntries(parentEntry, false, null)) {
				NdRmaEntry[] entries = 
					NdRmaSessionSupport.getChildEntries(parentEntry, false, filter);
				if (entries != null) {
					for (int i = 0; i < entries.length; i++) {
						NdRmaEntry entry = (NdRmaEntry) entries[i];
						_collectInstancePaths(entry, affectedInstances, filter);
					}
				}
			}
		} else if ((_isValidEntry(parentEntry) || NdRmaSessionSupport.isDeleted(parentEntry)) && 
				NdRmaSessionSupport.isInstanceFile(parentEntry)) {
			NdRmaFile instFiles[] = 
				NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles(
						NdRmaSessionSupport.getEntryAsInstance(parentEntry));
			affectedInstances.put(parentEntry.getLocation().toString(), 
					parentEntry.getVersioningInfo().getVersioningStatusInfo().
							getCurrentVersionId());
			if (instFiles != null) {
				for ( int i = 0; i < instFiles.length; i++ ) {
					NdRmaFile instFile = (NdRmaFile) instFiles[i];
					String subInstFileEntryPath = instFile.getSubInstancePath();
					String rootInstLoc = 
						instFile.getRootInstanceFile().getLocation().toString();
					String fullPath = rootInstLoc + PATH_SEPARATOR + subInstFileEntryPath;
					affectedInstances.put(fullPath, 
							instFile.getVersioningInfo().getVersioningStatusInfo().
							getCurrentVersionId());
				}
			}
		} 
	}
	
}
