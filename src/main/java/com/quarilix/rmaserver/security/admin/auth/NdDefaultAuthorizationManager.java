/*
 * Decides whether the logged-in user may carry out each repository request, adding its own checks
 * after the base secure manager's checks. openConnection records the repository name and user name
 * and calls reload. reload loads the user, builds the sets of allowed request class names for the
 * read-only and no-access permissions, loads the user's stored permissions into a map keyed by
 * path and project, and adds default entries for the system libraries.
 * checkPromAuthorizationRequest maps each request type to a target location;
 * _isOperationAuthorized then walks from that path up through its parents and the project to find
 * the governing permission, and tests the request class against it. closeConnection drops all
 * loaded state, after which the guarded methods throw.
 */
package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdISeedDataDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyAction;
import com.quarilix.rmaserver.data.bean.NdSecrtyActionOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.security.NdDefSecurePromAuthorizationManager;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntriesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryCreateAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryDeleteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryItemAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryItemRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryVersioningAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryAttributesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryAttributesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoriesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoryAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoryRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectEntryLookupAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectFilterReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectFilterWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectProjectAttributesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectsListAuthorizationRequest;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Each instance holds the state of one connection: one user, one repository name and that user's
 * permission map. closeConnection clears this state and reload rebuilds it.
 */
public class NdDefaultAuthorizationManager extends NdDefSecurePromAuthorizationManager implements NdIRmaAuthorizationManager {

	

	
    /**
     * Separator for repository paths, and also the root path itself, which getPermissionEntry and
     * getParentPath handle as a special case.
     */
    public static final String _REPOSITORY_FILE_SEPARATOR = "/";
    /**
     * Wildcard value. A resource whose repository name is this value applies in every repository.
     * One whose project location is this value matches any project in findMatchingPermissions, and
     * is the fallback key for the root path.
     */
    public static final String _GLOBAL = "Global";
	
    // system libraries that get a default permission when none has been stored
    private static final String [] systemLibraries = { "/system/System Library",
       												   "/system/Queries Library",
       												   "/system/Query Object Model Library",
       												   "/system/Management Properties Library",
       												   "/system/Business Terms Support Library",
       												   "/system/Custom Table Filter" };
    
	/**
	 * Shared by all instances; used only to log use of the instance after it has been closed.
	 */
	private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdDefaultAuthorizationManager.class.getName());

    /**
     * Maps a permission id (the Integer from getReadOnlyPermission or getNoAccessPermission) to a
     * Hashtable whose keys are the request class names that permission allows; the values only
     * mark presence. Built by buildOperationActionClasses and read by isActionAllowed.
     */
    private Hashtable operationActionClasses = null;
    
    /**
     * All actions from the DAO; buildOperationActionClasses reads the action with id k at index
     * k-1 of this list.
     */
    private java.util.List actions = null;
    
    /**
     * User record fetched by reload for the stored username; its name appears in the denial
     * message.
     */
    private NdSecrtyUser user = null;
    
    /**
     * Set in openConnection and nulled in closeConnection, so reload works only while a connection
     * is open.
     */
    private NdIAuthorizationDao authorizationDao = null;
    
    /**
     * Permission map with keys of the form resourcePath + "::" + projectLocation, e.g.
     * "/proj/dir::/proj". It holds at most one permission per key; when two stored permissions
     * share a key, resolvePermissionConflicts settles it during loading.
     */
    private Hashtable permissionEntries = new Hashtable();
    
    /**
     * Joins path and project into a map key; _isOperationAuthorized splits keys at its first
     * occurrence to get the path back.
     */
    private final String keySeparator = "::";
    
    /**
     * Repository of the open connection. Permissions whose resource names another repository
     * (other than Global) are skipped when loaded and rejected in lookups.
     */
    private String repositoryName = null;
    
    /**
     * Last project location outside /system seen in a project attributes read request;
     * findPermissions falls back to it when the requested project has no permission of its own.
     */
    private String lastProjectLocation = null;
    
    // allows turning on/off authorization checks done by the server
    private boolean authorizationChecksEnabled = true;
    
    /**
     * Kept so reload can fetch the same user again after clearState has wiped the user record.
     */
    private String username = null;

    /**
     * True between openConnection and closeConnection; assertConnectionHasBeenClosed checks it.
     */
    private boolean connectionOpen = false;
    
    /**
     * Stack captured at close and reported if the instance is used afterwards.
     */
    private StackTraceElement[] closeStackTrace;
    

    // cached permission ids, so the seed data is not queried each time
    private Integer readOnlyPermission = null;
    /**
     * Cached in the same way as readOnlyPermission; filled on first use by getNoAccessPermission.
     */
    private Integer noAccessPermission = null;
    /**
     * Cached full-access id, filled on first use by getDefaultPermission. Neither clearState nor
     * closeConnection resets it, so it lasts for the life of the instance.
     */
    private Integer defaultPermission = null;
    
    /**
     * Open the authorization manager connection
     * 1) initialize the authorization manager with a user loggin in...
     * 2) load all necessary information from RMA Server databinding layer
     *  
     */    
    @Override
    public void openConnection(NdRepository repository) throws NdRepositoryAuthorizationException
    {		
        // The base class is opened first. connectionOpen must be true before reload, because
        // getPermissionEntry and putPermissionEntry assert it.
        super.openConnection(repository);
        connectionOpen = true;
        // Must be set before reload, because applyPermissions calls repositoryName.equals on every
        // loaded permission.
        repositoryName =  NdLcmUtils.getRepositoryName(repository);
        //store username for usage in reload
        username = NdRepositorySupport.getRepositoryUsername(repository);
		
		//get DAO object for later usage in all methods...
		authorizationDao = NdDataAccessorFactory.getAuthorizationDao();
        // reload relies on username and authorizationDao, both set just above.
        reload();

    }

    /**
     * Resets only the per-user state. The cached permission ids stay, since they come from seed
     * data and not from the user.
     */
    private void clearState() {
        user = null;
        operationActionClasses = null; 
        // A new empty map rather than null, so applyPermissions can put into it straight away.
        permissionEntries = new Hashtable();    
        actions = null;
    }
    
    /**
     * Rebuilds all permission state for the stored username, in this order: user, action sets,
     * stored permissions, system-library defaults. It can be called again on an open connection to
     * pick up changed permissions.
     */
    public void reload() throws NdRepositoryAuthorizationException {

        clearState();
        
		//load the user information based on the username stored in the connection
		user = authorizationDao.findUserByName(username);

		// If the user is missing, reload ends with NoCredentials and leaves the state cleared:
		// user null and an empty permission map.
		if (user == null) {
			throw new NdRepositoryAuthorizationException(NdStrings.lookupString("NoCredentials"));
		}

		//build the operation action classes once
		if (this.operationActionClasses == null) {
			// clearState has just nulled this field, so the action sets are rebuilt on every
			// reload.
			buildOperationActionClasses();
		}

		// Stored permissions are loaded before the system-library check, so a stored entry for the
		// System Library stops the defaults from being created.
		applyPermissions(authorizationDao.fetchUserPermissions(user));

		//get the user roles
		boolean isAdmin =  false;
		// isAdmin becomes true if any role's name is exactly "RmaAdmin"; the match is
		// case-sensitive.
		Set roles = user.getSecrtyUserRole();
		if (roles != null) {
			java.util.Iterator iterator = roles.iterator();
			while (iterator.hasNext()) {
			    NdSecrtyUserRole role = (NdSecrtyUserRole) iterator.next();
			    String roleName = role.getRoleName();
			    if (roleName.equals("RmaAdmin")) isAdmin = true;
			}
		}
	    
		// Only the System Library key is probed ("/system/System Library::/system/System
		// Library"). If that entry exists, none of the six defaults is added, even if the other
		// libraries have no entry.
		if (getPermissionEntry(_REPOSITORY_FILE_SEPARATOR + "system/System Library","/system/System Library") == null) {
			for (int i = 0; i < systemLibraries.length; ++i) {
				// Each library gets an in-memory entry whose path and project location are both
				// the library path, in this repository. Admins get full access and others get
				// read-only.
				createPermissionEntry(systemLibraries[i], systemLibraries[i], isAdmin?getDefaultPermission():getReadOnlyPermission());
			}
		}

    }
    
    /**
     * Keeps permissions for this repository or Global and merges them into the map. Example: two
     * permissions on the same path and project with operation ids 2 and 5 are both loaded; the
     * second one meets the first, and id 2 is kept.
     */
    private void applyPermissions(ArrayList permissions) {
        //for each permission entry, add to permission entries
        for (int i = 0; i < permissions.size(); i++) {
            
            NdSecrtyPermission theSecrtyPermission = (NdSecrtyPermission)permissions.get(i);
            NdSecrtyResource theSecrtyResource = theSecrtyPermission.getSecrtyResource();
            
            //verify if you are in the right repository and if the permission applies to you otherwise
            //skip it
            String theRepositoryName = theSecrtyResource.getRepositoryName();
            // Example: with repositoryName "Repo1", a resource in "Repo2" is skipped, while one in
            // "Global" is kept.
            if (!repositoryName.equals(theRepositoryName)  && !_GLOBAL.equals(theRepositoryName))
                continue;

            String theResourcePath = theSecrtyResource.getResourcePath();
            String theProjectLocation = theSecrtyResource.getProjectLocation();
            
           // A Global permission and a repository-specific one with the same path and project
           // share one key, so they compete here.
           NdSecrtyPermission existingPermission =  getPermissionEntry(theResourcePath, theProjectLocation);
            
            // check if such permission exists 
            if (existingPermission != null) {
                // The winner replaces the loser at the key; without this step, the later
                // permission in list order would simply overwrite the earlier one.
                theSecrtyPermission = resolvePermissionConflicts(existingPermission, theSecrtyPermission);
            }
            
            putPermissionEntry(theResourcePath, theProjectLocation, theSecrtyPermission);
            
        }
    }

    
    /**
     * Reads the full-access operation id from seed data on first call and caches it.
     * _isOperationAuthorized treats this id as allowing every request, without looking up any
     * class name.
     */
    public Integer getDefaultPermission() {
        if (defaultPermission == null) {
            NdISeedDataDao seed = NdDataAccessorFactory.getSeedData();
            defaultPermission = new Integer(seed.getOperationNameFullaccess().intValue());
        }
        return defaultPermission;
    }
    
    /**
     * The read-only id serves as a key in operationActionClasses and as the permission forced for
     * /system paths and for inherited access.
     */
    public Integer getReadOnlyPermission() {
        if (readOnlyPermission == null ) {
            NdISeedDataDao seed = NdDataAccessorFactory.getSeedData();            
            readOnlyPermission = new Integer(seed.getOperationNameReadonlyAccess().intValue());
        }
        return readOnlyPermission;
    }
    
    
    /**
     * The no-access id; buildOperationActionClasses builds its action set alongside the read-only
     * one.
     */
    public Integer getNoAccessPermission() {
        if (noAccessPermission == null ) {
            NdISeedDataDao seed = NdDataAccessorFactory.getSeedData();            
            noAccessPermission = new Integer(seed.getOperationNameNoAccess().intValue());
        }
        return noAccessPermission;
    }
    
    /**
     * Exact lookup by path and project. Only the root "/" has a fallback: a miss on "/::/proj"
     * retries "/::Global". For any other path, a missing exact key gives null.
     */
    protected NdSecrtyPermission getPermissionEntry(String theResourcePath, String theProjectLocation) {
        assertConnectionHasBeenClosed();
        
        // String concatenation, so a null path or project becomes the text "null" inside the key.
        String theKey = theResourcePath + keySeparator + theProjectLocation;
        
		NdSecrtyPermission permission = (NdSecrtyPermission) permissionEntries.get(theKey);
		
		//for the root path, also look for a permission stored for the global project
		if ( (permission == null) && (theResourcePath.equals(_REPOSITORY_FILE_SEPARATOR)) ) {
			
			theKey = theResourcePath + keySeparator + NdDefaultAuthorizationManager._GLOBAL;
			
			permission = (NdSecrtyPermission) permissionEntries.get(theKey);
	    }
		
        return permission;
    }
    
    /**
     * Overwrites any permission at the same key; applyPermissions runs resolvePermissionConflicts
     * first so the winner is the one stored.
     */
    protected void putPermissionEntry(String theResourcePath, String theProjectLocation, NdSecrtyPermission theSecrtyPermission) {
        assertConnectionHasBeenClosed();
        
        // Same key format as getPermissionEntry, so entries written here are found there.
        String theKey = theResourcePath + keySeparator + theProjectLocation;
        permissionEntries.put(theKey, theSecrtyPermission);
    }

    /**
     * Builds operationActionClasses with exactly two entries, for the read-only and no-access ids.
     * Each maps to the set of request class names the DAO lists for that permission. No set is
     * built for the full-access id, because _isOperationAuthorized answers that case before any
     * lookup.
     */
    private void buildOperationActionClasses() {
		// load the actions once
		if (actions == null) {
			// clearState and closeConnection both null this, so in practice the list is fetched
			// again on every build.
			actions = authorizationDao.getAllActions();
		}
		operationActionClasses = new Hashtable();

		// for each permission, the set of action request class names it allows
		
		//read-only permission
		java.util.List secrtyActionOperations = authorizationDao.getAllActionRequestClassNames(getReadOnlyPermission());
		
		// Keys are class names and "1" marks presence; a class name listed twice collapses into
		// one key.
		Hashtable filteredActionsHash = new Hashtable();
		for(int idx = 0; idx < secrtyActionOperations.size(); idx++) {
		    //the actions list is indexed by action id
		    NdSecrtyActionOperation secrtyActionOperation = (NdSecrtyActionOperation) secrtyActionOperations.get(idx);
		    Integer actionId = secrtyActionOperation.getActionId();
		    // Precondition: the actions list is ordered so that action id k sits at index k-1; for
		    // example, id 3 is read from index 2. An id of 0, or one beyond the list size, throws
		    // IndexOutOfBoundsException.
		    int index = actionId.intValue() - 1; // 0 based
		    NdSecrtyAction secrtyAction = (NdSecrtyAction) actions.get(index);
		    String operationActionClassName = secrtyAction.getActionRequestClass();
		    filteredActionsHash.put(operationActionClassName, "1"); //fill a hashtable...
		}
		
		//for fast access to the read-only action classes..
		operationActionClasses.put(getReadOnlyPermission(), filteredActionsHash);

		
		//no-access permission
		secrtyActionOperations = authorizationDao.getAllActionRequestClassNames(getNoAccessPermission());
		 
		// A new table, so the no-access set shares no entries with the read-only set just stored.
		filteredActionsHash = new Hashtable();
		for(int idx = 0; idx < secrtyActionOperations.size(); idx++) {
		    
		    //the actions list is indexed by action id
		    NdSecrtyActionOperation secrtyActionOperation = (NdSecrtyActionOperation) secrtyActionOperations.get(idx);
		    
		    Integer actionId = secrtyActionOperation.getActionId();
		    
		    // Same id-to-index rule as for the read-only set.
		    int index = actionId.intValue() - 1; // 0 based
		    NdSecrtyAction secrtyAction = (NdSecrtyAction) actions.get(index);
		
		    String operationActionClassName = secrtyAction.getActionRequestClass();
		    
		    filteredActionsHash.put(operationActionClassName, "1"); //fill a hashtable...
		}
		
		//for fast access to the no access  classes..
		operationActionClasses.put(getNoAccessPermission(), filteredActionsHash);
		
    }
    
    /**
     * Close the authorization manager connection
     */    
    @Override
    public void closeConnection(NdRepository repository) throws NdRepositoryAuthorizationException
    {                
    	// store the trace where the connection has been closed
    	closeStackTrace = Thread.currentThread().getStackTrace();
        
        // The trace is captured before anything else. The base class is closed before the local
        // fields are dropped.
        super.closeConnection(repository);
        
        operationActionClasses = null;    
        actions = null;
        
        // With the DAO gone, reload cannot run until openConnection sets it again.
        authorizationDao = null;
        permissionEntries = null;
        user = null;
        
        // From here on, every method that calls assertConnectionHasBeenClosed throws.
        connectionOpen = false;
    }    
    

    /**
     * Check if authorization should be performed for the PROM request      
     */    
    @Override
    public boolean isAuthorizationChecksEnabled() {
        // Even reading the flag requires an open connection.
        assertConnectionHasBeenClosed();
        
        return authorizationChecksEnabled;
    }   
    
    /**
     * Enable authorization checks for the current connection (and everything open from it)       
     */        
    @Override
    public void enableAuthorizationChecks() {
        assertConnectionHasBeenClosed();
        
        // The flag belongs to this instance; once it is true again, both the base and local checks
        // run.
        authorizationChecksEnabled = true;
    }        

    /**
     * Disable authorization checks for the current connection (and everything open from it)       
     */            
    @Override
    public void disableAuthorizationChecks() {
        assertConnectionHasBeenClosed();
        
        // While the flag is false, checkPromAuthorizationRequest returns before the base checks
        // and before the local checks.
        authorizationChecksEnabled = false;
    }                
    
    /**
     * Check if operation is authorized and if not, throw the exception 
     */    
    @Override
    public void checkPromAuthorizationRequest(NdPromAuthorizationRequest authorizationRequest) throws NdPromAuthorizationException
    {
        // A closed connection fails here, before the enabled flag is read.
        assertConnectionHasBeenClosed();
        
        if (isAuthorizationChecksEnabled() == false) {
            //checks are disabled
            return;
        }

        //now make standard checking
        super.checkPromAuthorizationRequest(authorizationRequest);

        NdLocation targetLocation = null;
        NdPromEntry targetEntry = null;
        
        // Each branch takes the entry the request acts on, and its location. Directory, entry and
        // item requests use getTargetPromEntry; project requests use getProject.
        if (authorizationRequest instanceof NdPromDirectoryEntriesListAuthorizationRequest) {
            NdPromDirectoryEntriesListAuthorizationRequest request = (NdPromDirectoryEntriesListAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromDirectoryEntryCreateAuthorizationRequest) {
            NdPromDirectoryEntryCreateAuthorizationRequest request = (NdPromDirectoryEntryCreateAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromDirectoryEntryDeleteAuthorizationRequest) {
            NdPromDirectoryEntryDeleteAuthorizationRequest request = (NdPromDirectoryEntryDeleteAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromDirectoryEntryLookupAuthorizationRequest) {
            NdPromDirectoryEntryLookupAuthorizationRequest request = (NdPromDirectoryEntryLookupAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromDirectoryItemAddAuthorizationRequest) {
            NdPromDirectoryItemAddAuthorizationRequest request = (NdPromDirectoryItemAddAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromDirectoryItemRemoveAuthorizationRequest) {
            NdPromDirectoryItemRemoveAuthorizationRequest request = (NdPromDirectoryItemRemoveAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromDirectoryVersioningAuthorizationRequest) {
            NdPromDirectoryVersioningAuthorizationRequest request = (NdPromDirectoryVersioningAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromEntryAttributesReadAuthorizationRequest) {
            NdPromEntryAttributesReadAuthorizationRequest request = (NdPromEntryAttributesReadAuthorizationRequest)authorizationRequest;
            // Entry attribute reads return here without any permission lookup.
            request.getTargetPromEntry();
            
            //reading entry attributes is always allowed
            return;
        } else if (authorizationRequest instanceof NdPromEntryAttributesWriteAuthorizationRequest) {
            NdPromEntryAttributesWriteAuthorizationRequest request = (NdPromEntryAttributesWriteAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertiesListAuthorizationRequest) {
            NdPromEntryManagementPropertiesListAuthorizationRequest request = (NdPromEntryManagementPropertiesListAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertiesReadAuthorizationRequest) {
            NdPromEntryManagementPropertiesReadAuthorizationRequest request = (NdPromEntryManagementPropertiesReadAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertiesWriteAuthorizationRequest) {
            NdPromEntryManagementPropertiesWriteAuthorizationRequest request = (NdPromEntryManagementPropertiesWriteAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertyValuesReadAuthorizationRequest) {
            NdPromEntryManagementPropertyValuesReadAuthorizationRequest request = (NdPromEntryManagementPropertyValuesReadAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertyValuesWriteAuthorizationRequest) {
            NdPromEntryManagementPropertyValuesWriteAuthorizationRequest request = (NdPromEntryManagementPropertyValuesWriteAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromItemContentReadAuthorizationRequest) {
            NdPromItemContentReadAuthorizationRequest request = (NdPromItemContentReadAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromItemContentWriteAuthorizationRequest) {
            NdPromItemContentWriteAuthorizationRequest request = (NdPromItemContentWriteAuthorizationRequest)authorizationRequest;
            targetEntry = request.getTargetPromEntry();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectContentWriteAuthorizationRequest) {
            NdPromProjectContentWriteAuthorizationRequest request = (NdPromProjectContentWriteAuthorizationRequest)authorizationRequest;
            // For project requests the target is the project itself, so the checked path is the
            // project's location.
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectDirectoriesListAuthorizationRequest) {
            NdPromProjectDirectoriesListAuthorizationRequest request = (NdPromProjectDirectoriesListAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectDirectoryAddAuthorizationRequest) {
            NdPromProjectDirectoryAddAuthorizationRequest request = (NdPromProjectDirectoryAddAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectDirectoryRemoveAuthorizationRequest) {
            NdPromProjectDirectoryRemoveAuthorizationRequest request = (NdPromProjectDirectoryRemoveAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectEntryLookupAuthorizationRequest) {
            NdPromProjectEntryLookupAuthorizationRequest request = (NdPromProjectEntryLookupAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectProjectAttributesReadAuthorizationRequest) {
            NdPromProjectProjectAttributesReadAuthorizationRequest request = (NdPromProjectProjectAttributesReadAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
            
            //try to determine if it is a project open...
            String targetLocationString = (targetLocation!=null)?targetLocation.toString() : null;            

	        // Example: reading attributes of "/proj" and then "/system/lib" leaves
	        // lastProjectLocation at "/proj". Reading "/proj" again does not change it.
	        if (targetLocationString!=null && (targetLocationString.startsWith("/system") == false) && (targetLocationString.equals(lastProjectLocation) == false)) {
	            //remember the last opened project outside of /system
	            lastProjectLocation = targetLocationString; 
	        }
            
        } else if (authorizationRequest instanceof NdPromProjectSubprojectAddAuthorizationRequest) {
            NdPromProjectSubprojectAddAuthorizationRequest request = (NdPromProjectSubprojectAddAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectSubprojectRemoveAuthorizationRequest) {
            NdPromProjectSubprojectRemoveAuthorizationRequest request = (NdPromProjectSubprojectRemoveAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectSubprojectsListAuthorizationRequest) {
            NdPromProjectSubprojectsListAuthorizationRequest request = (NdPromProjectSubprojectsListAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectFilterReadAuthorizationRequest) {
            NdPromProjectFilterReadAuthorizationRequest request = (NdPromProjectFilterReadAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else if (authorizationRequest instanceof NdPromProjectFilterWriteAuthorizationRequest) {
            NdPromProjectFilterWriteAuthorizationRequest request = (NdPromProjectFilterWriteAuthorizationRequest)authorizationRequest;
            targetEntry = request.getProject();
            targetLocation = targetEntry.getLocation();
        } else {
            //something else? raise exception
            String message =  NdStrings.formatWithTwoArgs("RequestNotSupported", authorizationRequest, authorizationRequest.getClass().getName());
                
            // Unknown request types are denied, not allowed.
            throw new NdPromAuthorizationException(message);
        }
        
        //no location: nothing to check
        if (targetLocation == null) return;
        
        // This outer variable differs from the one scoped inside the project-attributes branch
        // above.
        String targetLocationString = targetLocation.toString();        
        
        // The request's class name is the action name matched against operationActionClasses. The
        // project path comes from the target entry's project, so directory and item requests are
        // also checked within their project.
        if (_isOperationAuthorized(targetLocationString, authorizationRequest.getClass().getName(), targetEntry.getProject().getLocation().toString())) return;

        // Reached only when access is denied. The second chain picks a localized text describing
        // the operation, for use in the error message.
        String operationDisplayName = null;
        
        if (authorizationRequest instanceof NdPromDirectoryEntriesListAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirEntriesListAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromDirectoryEntryCreateAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirEntryCreateAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromDirectoryEntryDeleteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirEntryDeleteAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromDirectoryEntryLookupAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirEntryLookupAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromDirectoryItemAddAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirItemAddAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromDirectoryItemRemoveAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirItemRemoveAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromDirectoryVersioningAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("DirVersioningAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryAttributesReadAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryAttributesReadAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryAttributesWriteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryAttributesWriteAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertiesListAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryManagementPropertiesListAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertiesReadAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryManagementPropertiesReadAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertiesWriteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryManagementPropertiesWriteAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertyValuesReadAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryManagementPropertyValuesReadAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromEntryManagementPropertyValuesWriteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("EntryManagementPropertyValuesWriteAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromItemContentReadAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ItemContentReadAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromItemContentWriteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ItemContentWriteAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectContentWriteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ProjectContentWriteAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectDirectoriesListAuthorizationRequest) {
            
			// targetLocationString was taken from targetLocation.toString(), so this test holds
			// and the message names the project.
			if (targetLocationString.equals(targetLocation.toString())) 
			{
				String prettyName = "";
				try
				{
					// The display name is preferred; if reading it throws NdRomException, the
					// storage name is used instead.
					prettyName = targetEntry.getDisplayName();
				}
				catch (NdRomException exc)
				{
					//no display name available, use the storage name instead
					prettyName = targetEntry.getStorageName();
				}
				operationDisplayName = NdStrings.formatWithArg("CannotOpenProject", prettyName);                            
			} 
            else 
            {
            	operationDisplayName = NdStrings.formatWithArg("DirEntriesListAuthRequest", targetLocation);
            }
        } else if (authorizationRequest instanceof NdPromProjectDirectoryAddAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ProjectDirectoryAddAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectDirectoryRemoveAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ProjectDirectoryRemoveAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectEntryLookupAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ProjectEntryLookupAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectProjectAttributesReadAuthorizationRequest) {
            
			// As in the directories-list case, this test holds, so the message names the project
			// that cannot be opened.
			if (targetLocationString.equals(targetLocation.toString()))
			{
				String prettyName = "";
				try
				{
					prettyName = targetEntry.getDisplayName();
				}
				catch (NdRomException exc)
				{
					//no display name available, use the storage name instead
					prettyName = targetEntry.getStorageName();
				}
				operationDisplayName = NdStrings.formatWithArg("CannotOpenProject", prettyName);                    
			}              
			else 
			{
				// Generic attribute-read text, used only when the location strings differ.
				operationDisplayName = NdStrings.formatWithArg("ProjectAttributesReadAuthRequest", targetLocation);
			}
            
        } else if (authorizationRequest instanceof NdPromProjectSubprojectAddAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("SubprojectAddAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectSubprojectRemoveAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("SubprojectRemoveAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectSubprojectsListAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("SubprojectsListAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectFilterReadAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ProjectFilterReadAuthRequest", targetLocation);
        } else if (authorizationRequest instanceof NdPromProjectFilterWriteAuthorizationRequest) {
            operationDisplayName = NdStrings.formatWithArg("ProjectFilterWriteAuthRequest", targetLocation);
        } else {
            //something else? raise exception
            String message =  NdStrings.formatWithTwoArgs("RequestNotSupported", authorizationRequest, authorizationRequest.getClass().getName());;
            
            throw new NdPromAuthorizationException(message);
        }
        
        
        //the operation is not authorized
        String message = NdStrings.formatWithTwoArgs("NoAuthorization", user.getUserName(), operationDisplayName);
        
        // The message combines the user's name with the operation text chosen above.
        throw new NdPromAuthorizationException(message);                        
    }

    /**
     * The lower operation id wins; when the ids are equal, the new permission is returned.
     * Example: existing 3 and new 1 gives the new permission; existing 1 and new 3 keeps the
     * existing one.
     */
    public NdSecrtyPermission resolvePermissionConflicts(NdSecrtyPermission existingPermission, NdSecrtyPermission newPermission) {
        assertConnectionHasBeenClosed();
        
        Long existingOperationId = existingPermission.getSecrtyOperation().getOperationId();
        Long newOperationId = newPermission.getSecrtyOperation().getOperationId();
        
        // the permission with the lower operation id wins
        if (existingOperationId < newOperationId) {
            return existingPermission;
        }
        return newPermission;
    }
    
    /**
     * Builds a permission in memory only and never writes it through the DAO. It sets just the
     * resource path, repository, project and operation id.
     */
    private void createPermissionEntry(String resourcePath, String projectLocation, Integer operationId) {
        NdSecrtyPermission permission = new NdSecrtyPermission();
        NdSecrtyResource resource = new NdSecrtyResource();
        resource.setResourcePath(resourcePath);
        resource.setRepositoryName(repositoryName);
        resource.setProjectLocation(projectLocation);
        NdSecrtyOperation operation = new NdSecrtyOperation();
        // Converts the Integer to a Long through its text, e.g. 2 becomes 2L.
        operation.setOperationId(Long.valueOf(operationId.toString()));
        permission.setSecrtyResource(resource);
        permission.setSecrtyOperation(operation);
        putPermissionEntry(resourcePath, projectLocation, permission);
    }

    /**
     * Decision order: first, the nearest permission that findPermissions finds on the path or its
     * ancestors. If there is none: when the path is the project itself, read-only if the user has
     * any entry in that project; under /system, read-only; otherwise read-only if any permission
     * exists on this path or below it in the project. If none of these apply, access is denied.
     */
    public boolean _isOperationAuthorized(String repositoryFullPath, String actionClassName, String projectPath) {

        //find the matching permissions starting with the repositoryFullPath
        ArrayList permissions = findPermissions(repositoryFullPath, projectPath);

        // A non-null result always has at least one element. Empty lists from
        // findMatchingPermissions are either passed over by recursion or turned into null by
        // findProjectPermissions.
        if (permissions != null) {
            
            //get the first permission applicable
            NdSecrtyPermission permission = (NdSecrtyPermission) permissions.get(0);
            
            Long operationIdLong = permission.getSecrtyOperation().getOperationId();
            int operationId = operationIdLong.intValue();
            
            // Full access returns true without consulting operationActionClasses.
            if(operationId == getDefaultPermission().intValue()) {
                return true;
            }
           	else
            {
           		// Under /system, any permission other than full access is narrowed to read-only,
           		// whatever its id. Example: a no-access entry on "/system/x" still allows the
           		// read-only action set.
           		if (repositoryFullPath.startsWith(_REPOSITORY_FILE_SEPARATOR + "system"))          			
           			return isActionAllowed(getReadOnlyPermission(), actionClassName);           			
           		else 
           			return isActionAllowed(operationId, actionClassName);
            }    
        }
        else
        {
			//it's probably a project open..
			if (repositoryFullPath.equals(projectPath))
			{
				//verify if the user has any permission in this project and repository
				Enumeration theEnumeration = permissionEntries.elements();
				
				// Stops at the first entry for this project and repository in Hashtable order.
				// Which entry comes first does not matter, since every match leads to the same
				// read-only check. Entries whose repository is Global do not count here.
				while (theEnumeration.hasMoreElements() == true ) 
				{											
				   NdSecrtyPermission theSecrtyPermission = (NdSecrtyPermission)theEnumeration.nextElement();
						        
				   NdSecrtyResource theSecrtyResource = theSecrtyPermission.getSecrtyResource();

				   //in this case you have only read-only access.... 
					   
					//verify if you are in the right repository / project otherwise you have no access and skip it
					String theProjectLocation = theSecrtyResource.getProjectLocation();					
					if (projectPath.equals(theProjectLocation) == false )
					   continue;
					   
					String theRepositoryName = theSecrtyResource.getRepositoryName();
					if (repositoryName.equals(theRepositoryName) == false )
					   continue;
					   
					return isActionAllowed(getReadOnlyPermission(), actionClassName); 
				}      
									
				// The user has no entry in this project, so opening it is denied.
				return false;
			}                                    
           		else 
           		{
					//for read-only system folder we can return  read-only permission						
					if (repositoryFullPath.startsWith(_REPOSITORY_FILE_SEPARATOR + "system"))          			
						return isActionAllowed(getReadOnlyPermission(), actionClassName);
					else
					{
						// a permission on a path containing this one gives read-only access
						Enumeration theEnumeration = permissionEntries.keys();
						
						// Scans every key. A permission on this path or anywhere below it grants
						// read-only access, so a user can reach the ancestors of what they may
						// use.
						while (theEnumeration.hasMoreElements() == true ) 
						{
							String thePermissionKey = (String)theEnumeration.nextElement();
							
							int theKeySeparatorIndex = thePermissionKey.indexOf(keySeparator);							
							// The text before the first "::" is the resource path.
							String thePermissionRepositoryPath = thePermissionKey.substring(0, theKeySeparatorIndex);					
							
							// This is a path-prefix match. A stored "/a/b" matches repositoryFullPath
							// "/a", while "/x/a/b" and "/ab" do not.
							boolean isBelow = thePermissionRepositoryPath.equals(repositoryFullPath)
									|| thePermissionRepositoryPath.startsWith(repositoryFullPath.endsWith(_REPOSITORY_FILE_SEPARATOR) ? repositoryFullPath : repositoryFullPath + _REPOSITORY_FILE_SEPARATOR);
							if (isBelow) {			
									
								// The lookup uses the requested project, not the key's own
								// project. A key stored for another project finds nothing here
								// unless the same path also has an entry for this project, or the
								// path is the root with a Global fallback.
								NdSecrtyPermission theSecrtyPermission = getPermissionEntry(thePermissionRepositoryPath, projectPath);			
								if (theSecrtyPermission == null) continue;
								
								NdSecrtyResource theSecrtyResource = theSecrtyPermission.getSecrtyResource();
										
								//in this case you have only read-only access.... 
									
								//verify if you are in the right repository / project otherwise you have no access and skip it
								String theRepositoryName = theSecrtyResource.getRepositoryName();
								// Only this repository counts; Global-repository entries are
								// skipped here.
								if (repositoryName.equals(theRepositoryName) == false )
									continue;
											
									String theProjectLocation = theSecrtyResource.getProjectLocation();
									if (projectPath.equals(theProjectLocation) == false ) 
										continue;
								
									return isActionAllowed(getReadOnlyPermission(), actionClassName); 
							}
						}
					}
									
				// Reached when the path is outside /system and nothing on or below it matched.
				return false;
			}
        }
    }
    
    /**
     * Looks up the class-name set for the permission id and tests whether it contains the class
     * name. Only the read-only and no-access ids have sets.
     */
    private boolean isActionAllowed(int operationId, String actionClassName) {
        
        // A new Integer finds the cached key because Hashtable compares keys by equals, not by
        // identity.
        Hashtable permissionOperationActionClassNames =  (Hashtable) operationActionClasses.get(new Integer(operationId));
        
        if (permissionOperationActionClassNames.get(actionClassName) != null) {
            return true;
        }
        
        return false;
    }

    
    
    /**
     * This method is looking for an entry permission which ASSOCIATED with the path and walking the
     * path in up-root directions
     * and applying the inheritance rules...
     */
    private ArrayList findPermissions(String path, String projectPath) {        
       
        // A blank path means the walk has passed the root. The lookup then moves to the project
        // itself, and then to lastProjectLocation if that is a different project.
        if (path.trim().length() == 0) {

            ArrayList permissions = findProjectPermissions(projectPath);
        
            //fall back to the last opened project
            if(lastProjectLocation != null && (permissions==null||permissions.size() == 0) && lastProjectLocation.equals(projectPath)==false)
            {
                permissions = findProjectPermissions(lastProjectLocation);
            }                   
            return permissions;            
        }
         	    
        // An exact match for this path only; inheritance comes from the walk below.
        ArrayList permissions = findMatchingPermissions(path, projectPath);
        
        //if no permissions has been found - recursive up movement with inheritance rules applied
        if (permissions.size() == 0) {
        
            //get the parent path
            String parentPath = getParentPath(path);
            
                // Walk example for "/p/d/x" in project "/p": "/p/d/x", then "/p/d", then "/p". At
                // "/p" the parent is "/", so project permissions for "/p" are tried. If there are
                // none, the walk goes on to "/" and then to "", which ends in the blank-path
                // branch above.
                if (parentPath != null) {                
                    //check if it is a project item
                    if (parentPath.equals(_REPOSITORY_FILE_SEPARATOR)) {
                        
                        ArrayList projectPermissions = findProjectPermissions(projectPath);                    
                          
                        //fall back to the last opened project
                        if(lastProjectLocation != null && (projectPermissions==null||projectPermissions.size() == 0) && lastProjectLocation.equals(projectPath)==false)
                        {
                            projectPermissions = findProjectPermissions(lastProjectLocation);
                        }                                                    
                            
                        // A project-level permission takes priority over a root or Global entry at
                        // "/".
                        if (projectPermissions != null && projectPermissions.size() > 0) {
                            //we found the project permissions, return them
                            return projectPermissions;
                        }                    
                    }                

                    //look for this parent and inherit the permissions if they exists
                    return findPermissions(parentPath, projectPath);
                }
                else {
                    //we got to the top of the hierarchy, and didn't have any permissions
                    return null;
                }            
        }
        
        return permissions;        
    }

    /**
     * A project-level permission is the entry whose path and project are both the project
     * location, e.g. "/p::/p". Returns null rather than an empty list when there is none.
     */
    private ArrayList findProjectPermissions(String projectLocation) {
        
        ArrayList permissions = findMatchingPermissions(projectLocation, projectLocation);
                    
        if (permissions.size() == 0) {
            //there isn't any permissions on this project yet
            
            return null;
        }
        
        return permissions;

    }


    /**
	 * Returns the permission stored exactly for the path in this project and repository (or global).
	 */
	private ArrayList findMatchingPermissions(String path, String projectPath) 
	{
		//look for a match of the permission on the path
		ArrayList permissions = new ArrayList();
		// For the root path, the Global fallback in getPermissionEntry can return an entry stored
		// under the Global project, and the test below accepts it.
		NdSecrtyPermission theSecrtyPermission = getPermissionEntry(path, projectPath);
		
		if (theSecrtyPermission != null) {
		    
		    NdSecrtyResource theSecrtyResource = theSecrtyPermission.getSecrtyResource();
		    
		    String theResourcePath = theSecrtyResource.getResourcePath();        
		    String theProjectLocation = theSecrtyResource.getProjectLocation();        
		    
		    String theRepositoryName = theSecrtyResource.getRepositoryName();        
		        
		    // Accepts the entry if its stored path equals the lookup path, and its project and
		    // repository each match or are Global. Otherwise the list stays empty.
		    if (theResourcePath.equals(path) && 
		                    (projectPath.equals(theProjectLocation) || NdDefaultAuthorizationManager._GLOBAL.equals(theProjectLocation)) &&
		                      (repositoryName.equals(theRepositoryName) || NdDefaultAuthorizationManager._GLOBAL.equals(theRepositoryName))) {
		        permissions.add(theSecrtyPermission);
		    }        
		}
		return permissions;
	}
	
	/**
	 * Returns the parent path for a given path leading all the way
	 * down to '/'.  
	 * 
	 * @param path
	 * @return String
	 */
	private String getParentPath(String path) {
	    
	    // Examples: "/a/b" gives "/a"; "/a" first gives "" and is then replaced by "/"; "/" gives
	    // "" (kept, since the path is "/"), which findPermissions treats as blank; "abc", with no
	    // separator, gives "/".
	    if (path == null || path.lastIndexOf(_REPOSITORY_FILE_SEPARATOR) == -1) {
			if (path.lastIndexOf(_REPOSITORY_FILE_SEPARATOR) == -1) {
				return _REPOSITORY_FILE_SEPARATOR;
			}
		    return null;
		}
		String parentPath = path.substring(0, path.lastIndexOf(_REPOSITORY_FILE_SEPARATOR));
		if ("".equals(parentPath)) {
			if (!path.equals(_REPOSITORY_FILE_SEPARATOR))
				parentPath = _REPOSITORY_FILE_SEPARATOR;
		}
		return parentPath;
		
	    
	}
    
    /**
     * Throws when connectionOpen is false. It logs both the stack where the connection was closed
     * and the current stack, then throws NdAssertionException with a reopen message.
     */
    final protected void assertConnectionHasBeenClosed() throws NdAssertionException
    {
        if (connectionOpen==false) {
            // If the instance was never closed, closeStackTrace is null and Arrays.toString gives
            // "null" for that part of the log.
            String currentTrace = Arrays.toString(Thread.currentThread().getStackTrace());
            String closeTrace = Arrays.toString(closeStackTrace);                    
            
            String message =  NdStrings.formatWithTwoArgs("ThisConnectionHasBeenClosedAndCanNoLongerBeUsed", closeTrace, currentTrace);            
            
            logger.severe(message);
            
            throw new NdAssertionException( NdStrings.lookupString("ConnectionHasBeenClosedReopenagain"));
        }
    }






}
