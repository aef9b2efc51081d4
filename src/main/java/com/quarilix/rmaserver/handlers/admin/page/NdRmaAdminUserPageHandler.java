/*
 * Static helpers that sit between the admin pages, the DMP integration and the authorization DAO
 * returned by NdDataAccessorFactory. installDB starts the application context and runs script
 * generation, and isDbAvailable reports whether that context is up. The read methods load users,
 * roles and permission sets, then null out their associations on the returned entities so the
 * objects can go into a response string without circular references. saveUser and insertUser stamp
 * GMT timestamps before they delegate to the DAO. Users are provisioned from IDE or DMP identities
 * by mapping a DMP component role to an RMA role name and a seeded permission set id, and
 * buildAuthorizations turns that id into authorization rows. createPermissionSet builds three
 * folder-scoped permission sets inside a single transaction.
 */
package com.quarilix.rmaserver.handlers.admin.page;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.engines.rules.NdRuntimeException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdISeedDataDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyDefaultRolePermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.util.NdRMAEncryptionUtil;
import com.quarilix.rmaserver.util.NdRmaDbScriptGenerator;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.manager.model.ComponentUserRole;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for handling admin configuration actions.
 */
public final class NdRmaAdminUserPageHandler {

    /**
     * Class-wide logger that installDB uses to report context start-up and to log the full stack
     * trace of any failure.
     */
    private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdRmaAdminUserPageHandler.class.getName());

    /**
     * Returns true at once when the application context is already initialized. Otherwise it
     * returns true only if the database is reported available and both context start-up and script
     * generation finish without an exception. With .NET support enabled, the context is not
     * started here, but script generation still runs.
     */
    public static boolean installDB() throws NdRuntimeException {
        // Starts as true so that an already running context skips all the work below; it is reset
        // to false before any start-up attempt.
        boolean dbAvl = true;
        if (!NdApplicationContextProvider.isContextInitialized()) {
            dbAvl = false;
            //Initialize and check script generation or not
            if (NdRmaDbScriptGenerator.isDbAvailable()) {
                try {
                    // Context start-up is skipped when .NET support is enabled, so in that mode
                    // only script generation decides the result.
                    if (!NdDotNETLib.isDotNETSupportEnabled()) {
                        logger.fine("*************  Initialized DM Application context ***********");
                        NdApplicationContextProvider.initializeContext();
                    }
                    // Runs after context start-up, so an exception here still leaves dbAvl false
                    // and lands in the catch block, which destroys the context that was just
                    // started.
                    NdRmaDbScriptGenerator.generateScript(true);
                    dbAvl = true;
                    logger.info("*************  DB service is available ***********");
                } catch (Exception ex) {
                    // Renders the whole stack trace into a string so it is written as one severe
                    // log entry instead of to standard error.
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    logger.severe(sw.toString());
                    // Reached for any exception, whether it comes from context start-up or from
                    // script generation.
                    NdApplicationContextProvider.destroyContext();  //destroy already started threads in application context
                }
            }
        }
        return dbAvl;
    }

    /**
     * Check if the database is available for connection
     *
     * @return True if available otherwise False
     */
    public static boolean isDbAvailable() {
        // Availability here means only that the application context has been initialized; no
        // connection is opened or tested by this call.
        return NdApplicationContextProvider.isContextInitialized();
    }

    /**
     * Thic method return all the active users in current schema
     *
     * @return List Containing NdSecrtyUser
     */
    public static List getAllUsers() {
        // A null list from the DAO is passed on as null instead of being turned into an empty
        // list.
        List<NdSecrtyUser> users = NdDataAccessorFactory.getAuthorizationDao().getAllActiveUsers();
        if (users == null) {
            return null;
        }
        NdSecrtyUser usr;
        for (int i = 0; i < users.size(); i++) {
            // Associations are nulled in place on the entities the DAO returned, and the same list
            // is returned, so callers receive users without roles, authorizations or audit-user
            // links.
            usr = (NdSecrtyUser) users.get(i);
            usr.setSecrtyAuthorizations(null);
            usr.setSecrtyPermissionSets(null);
            usr.setSecrtyUserByCreatedByUserId(null);
            usr.setSecrtyUserByLastUpdatedByUserId(null);
            usr.setSecrtyUserRole(null);
            usr.setSecrtyUserRoleMapsForUserPartyId(null);
            usr.setSecrtyUserStatusesForUserPartyId(null);
            usr.setActiveTenant(null);
        }
        return users;
    }

    /**
     * This Method returns all user roles in current tenant
     *
     * @return List Of NdSecrtyUserRole
     */
    public static List getAllRoles() {
        // Same pattern as getAllUsers: null is passed through, and each role loses its tenant,
        // users, maps, authorizations and audit-user links before the list is returned.
        List<NdSecrtyUserRole> roles = NdDataAccessorFactory.getAuthorizationDao().getAllRoles();
        if (roles == null) {
            return null;
        }
        NdSecrtyUserRole role;
        for (int i = 0; i < roles.size(); i++) {
            role = (NdSecrtyUserRole) roles.get(i);
            role.setSecrtyAuthorizations(null);
            role.setSecrtyTenant(null);
            role.setSecrtyUserByCreatedByUserId(null);
            role.setSecrtyUserByLastUpdatedByUserId(null);
            role.setSecrtyUserRoleMaps(null);
            role.setSecrtyUsers(null);
        }
        return roles;
    }

    /**
     * This Method returns all permission sets avaialble in system.
     *
     * @return List Of NdSecrtyPermissionSet
     */
    public static List getAllPermissionSets() {
        // Only the permission-set maps are cleared here; authorizations and permissions stay as
        // the DAO loaded them, unlike getPermissionSets, which clears all three.
        List<NdSecrtyPermissionSet> p_sets = NdDataAccessorFactory.getAuthorizationDao().getAllPermissionSets();
        if (p_sets == null) {
            return null;
        }
        NdSecrtyPermissionSet set;
        for (int i = 0; i < p_sets.size(); i++) {
            set = (NdSecrtyPermissionSet) p_sets.get(i);
            set.setSecrtyPermissonSetMaps(null);
        }
        return p_sets;
    }

    /**
     * This Method returns mapping of all roles with their resepctive permission set
     *
     * @return Map of Role id as key and permission set as value
     */
    public static Map getRolePermSetMappings() {
        // Builds role id to permission set id from the default role-permission rows. If the same
        // role id appears twice, the later row wins, e.g. rows (5,10) then (5,11) give {5=11}.
        Map roleSPMap = new HashMap();
        List rolePSList = NdDataAccessorFactory.getAuthorizationDao().getRolePermSetMappings();
        // Unlike the other getters, a null or empty DAO result yields an empty map, never null.
        if (rolePSList == null || rolePSList.isEmpty()) return roleSPMap;
        roleSPMap.clear();
        NdSecrtyDefaultRolePermission ndSecrtyDefaultRolePermission;
        for (int i = 0; i < rolePSList.size(); i++) {
            ndSecrtyDefaultRolePermission = (NdSecrtyDefaultRolePermission) rolePSList.get(i);
            roleSPMap.put(ndSecrtyDefaultRolePermission.getRoleId(), ndSecrtyDefaultRolePermission.getPermissionsetId());
        }
        return roleSPMap;
    }

    /**
     * This method fetches the role details for given role ids.
     *
     * @param roles String[] containing role ids that need to fetch objects for
     * @return list of NdSecrtyUserRole
     */
    public static List getRolesWithIds(String[] roles) {
        // Builds stub roles that carry only an id and lets the DAO load the full rows. Each string
        // is parsed with Long.valueOf, so "12" becomes 12L and a non-numeric id throws
        // NumberFormatException before the DAO is called. The returned roles keep their
        // associations.
        NdIAuthorizationDao authDAO = NdDataAccessorFactory.getAuthorizationDao();
        List<NdSecrtyUserRole> roleList = new ArrayList<NdSecrtyUserRole>();
        for (int i = 0; i < roles.length; i++) {
            NdSecrtyUserRole obj = new NdSecrtyUserRole();
            obj.setUserRoleId(Long.valueOf(roles[i]));
            roleList.add(obj);
        }
        List<NdSecrtyUserRole> roleDetails = authDAO.loadUserRoles(roleList);
        if (roleDetails == null) {
            return null;
        }
        return roleDetails;
    }

    /**
     * This method fetches the permission set details for provided permission set ids
     * and clears the references that are not needed in the returned objects.
     *
     * @param pSets String[] cotaining the permission set ids
     * @return list of NdSecrtyPermissionSet matching with supplied ids
     */
    public static List getPermissionSets(String[] pSets) {
        // Ids are parsed in order, so {"3","7"} becomes [3L, 7L]; a non-numeric id throws
        // NumberFormatException before any DAO call.
        NdIAuthorizationDao authDAO = NdDataAccessorFactory.getAuthorizationDao();
        List<Long> pSetList = new ArrayList<Long>();
        for (int i = 0; i < pSets.length; i++) {
            pSetList.add(Long.valueOf(pSets[i]));
        }
        List<NdSecrtyPermissionSet> pSetDetails = authDAO.loadPermissionSets(pSetList);
        if (pSetDetails == null) {
            return null;
        }
        NdSecrtyPermissionSet temp;
        // Null entries in the DAO result are left in the list; only non-null sets lose their
        // authorizations, permissions and maps.
        for (int i = 0; i < pSetDetails.size(); i++) {
            temp = (NdSecrtyPermissionSet) pSetDetails.get(i);
            if (temp != null) {
                temp.setSecrtyAuthorizations(null);
                temp.setSecrtyPermissions(null);
                temp.setSecrtyPermissonSetMaps(null);
            } else {
                continue;
            }
        }

        return pSetDetails;
    }

    /**
     * Method return if permission set can deleted ordinarily by checking its assignment to users.
     *
     * @param pSetID
     * @return boolean  True if Permission Set is not assigned to any user otherwise false
     */
    public static boolean canDeletePermSet(Long pSetID) {
        // True exactly when the DAO reports no user assignment for the set; the decision is the
        // negation of that single check.
        boolean canDelete = false;
        canDelete = !NdDataAccessorFactory.getAuthorizationDao().isPermissionAssignedToAUser(pSetID);
        return canDelete;
    }

    /**
     * Passes both ids straight to the DAO, which performs the removal.
     */
    public static void removePermissionSet(Long pSetID, Long userID) {
        NdDataAccessorFactory.getAuthorizationDao().removePermissionSet(pSetID, userID);
    }

    /**
     * This method saves/persist new user in the database.
     *
     * @param user NdSecurityUser to persist
     * @return NdSecrtyUser which contains user specific information after insertion
     */
    public static NdSecrtyUser saveUser(NdSecrtyUser user) {
        // Stamps only the last-updated time; the creation time is set by insertUser, so new users
        // should be saved through insertUser.
        NdIAuthorizationDao dao
                = NdDataAccessorFactory.getAuthorizationDao();
        user.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());

        // Associations are nulled on the object the DAO returns, and that object, not the
        // argument, is handed back to the caller.
        NdSecrtyUser tmp = dao.saveUser(user);
        //Since this object is going to returned as response string we can'tafford
        //to send circular references, so set desired values as null.
        tmp.setSecrtyAuthorizations(null);
        tmp.setSecrtyPermissionSets(null);
        tmp.setSecrtyUserByCreatedByUserId(null);
        tmp.setSecrtyUserByLastUpdatedByUserId(null);
        tmp.setSecrtyUserRole(null);
        tmp.setSecrtyUserRoleMapsForUserPartyId(null);
        tmp.setSecrtyUserStatusesForUserPartyId(null);
        tmp.setActiveTenant(null);
        return tmp;
    }

    /**
     * This method persists passed user to the database.
     *
     * @param user NdSecrtyUser to create new  entry into database
     * @return NdSecrtyUser with all the available information after successful persist
     */
    public static NdSecrtyUser insertUser(NdSecrtyUser user) {
        // Reads the GMT clock once for each field here, and saveUser reads it again for
        // last-updated, so created and last-updated can differ by the time between those calls.
        user.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
        user.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
        return saveUser(user);
    }

    /**
     * This method returns useful user information by filtering the NdSecrtyUser fields
     *
     * @param userID long id of user to be fetched
     * @return NdSecrtyUser filtered user object with cleared NdObject references
     */
    public static NdSecrtyUser getUser(Long userID) {
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        // The loaded user is handed to getUserToSave, which attaches its permission sets and trims
        // associations before it is returned.
        NdSecrtyUser user = dao.findUserById(userID);
        return getUserToSave(user);
    }

    /**
     * Loads the permission sets of the given user and clears the references that are not needed.
     *
     * @param user user to prepare
     * @return the same user
     */
    public static NdSecrtyUser getUserToSave(NdSecrtyUser user)
    {
        // Precondition: both the DAO's permission-set result and the user's role set must be
        // non-null, because both are iterated without a check. The same user object is modified
        // and returned.
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        Set pmset = dao.fetchUserPermissionSets(user);
        Set roles = user.getSecrtyUserRole();
        NdSecrtyPermissionSet pset;
        NdSecrtyUserRole role;
        // Each permission set loses its authorizations, permissions and maps, so only the set's
        // own fields remain.
        for (Iterator it = pmset.iterator(); it.hasNext();) { //clear unwanted data and peopulate important fields
            pset = (NdSecrtyPermissionSet) it.next();
            pset.setSecrtyAuthorizations(null);
            pset.setSecrtyPermissions(null);
            pset.setSecrtyPermissonSetMaps(null);

        }
        // Afterwards the user carries its permission sets but no authorizations; addRoleIfAbsent
        // rebuilds authorizations from a permission set id when it needs them.
        user.setSecrtyPermissionSets(pmset);
        user.setSecrtyAuthorizations(null);
        user.setSecrtyUserByCreatedByUserId(null);
        user.setSecrtyUserByLastUpdatedByUserId(null);
        user.setSecrtyUserRoleMapsForUserPartyId(null);
        user.setSecrtyUserStatusesForUserPartyId(null);
        user.setActiveTenant(null);
        // Roles are kept on the user, but each one loses the references that lead back to users,
        // tenant and maps.
        for (Iterator it = roles.iterator(); it.hasNext();) { //clear unwanted data
            role = (NdSecrtyUserRole) it.next();
            role.setSecrtyAuthorizations(null);
            role.setSecrtyTenant(null);
            role.setSecrtyUserByCreatedByUserId(null);
            role.setSecrtyUserByLastUpdatedByUserId(null);
            role.setSecrtyUserRoleMaps(null);
            role.setSecrtyUsers(null);
        }
        return user;
    }

    /**
     * Encrypts the password with the default encryption manager.
     *
     * @param password password that should be encrypted
     * @return encrypted password as string.
     */
    public static String encryptText(String password) throws NdRmaServerException {
        // Thin wrapper that uses the default encryption manager.
        return NdRMAEncryptionUtil.encryptPasswordWithDefaultEncryptionManager(password);
    }

    /**
     * Check for the user for IDE user and add required details to current tenant
     *
     * @param userName     the name of the user
     * @param userPassword password of the user
     * @param doEncrypt    whether an empty password of an existing user should be set
     * @return true if user is created or updated, false otherwise
     */
    public static boolean createAdminUserForIDEUser(String userName, String userPassword, boolean doEncrypt) throws NdRmaServerException, NdRMAException {
        // For an existing user, this ensures the RmaAdmin and ReleaseManager roles and a
        // Default_FullAccess authorization, and it saves only when one of those was missing. For
        // an unknown name, it creates an active user with both roles and full access.
        boolean isUserAdded = false;
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        NdISeedDataDao seedDataDao = NdDataAccessorFactory.getSeedData();
        NdSecrtyUser user = null;

        // Any lookup failure is reported as a database connection error, so a null user below can
        // only mean that no user has this name.
        try {
            user = dao.findUserByName(userName);
        } catch (Exception e) {
            throw new NdRMAException(NdStrings.getMessage("DatabaseConnectionError"), e);
        }

        if (user != null) {
            // A password is filled in only when doEncrypt is set, the stored password is null or
            // blank, and a new one is supplied; an existing non-blank password is never replaced.
            // This save is separate from the saveUser call below.
            if (doEncrypt && (user.getUserPassword() == null || user.getUserPassword().trim().equals("")) && userPassword != null) {
                String dmPassword = encryptText(userPassword);
                user.setUserPassword(dmPassword);
                dao.saveOrUpdate(user);
            }

            Set roles = user.getSecrtyUserRole();
            boolean roleAdmin = false;
            boolean roleRM = false;
            if (roles != null) {
                for (Iterator iter = roles.iterator(); iter.hasNext();) {
                    NdSecrtyUserRole role = (NdSecrtyUserRole) iter.next();
                    // Role names are matched case-sensitively here, unlike addRoleIfAbsent, which
                    // uses equalsIgnoreCase.
                    if (role.getRoleName().equals("RmaAdmin")) {
                        roleAdmin = true;
                    }

                    if (role.getRoleName().equals("ReleaseManager")) {
                        roleRM = true;
                    }
                }
            }

            boolean permSetPopulated = false;

            Set authorizations = user.getSecrtyAuthorizations();

            if (authorizations != null) {
                for (Iterator iter = authorizations.iterator(); iter.hasNext();) {
                    NdSecrtyAuthorization auth = (NdSecrtyAuthorization) iter.next();
                    // Checks the permission set name of each authorization and stops at the first
                    // Default_FullAccess match.
                    if (auth.getSecrtyPermissionSet().getPermissionSetName().equals("Default_FullAccess")) {
                        permSetPopulated = true;
                        break;
                    }
                }
            }

            if (!roleAdmin) {
                // The added role carries only the seeded admin role id and is appended to the
                // user's existing role set.
                NdSecrtyUserRole newUserRole = new NdSecrtyUserRole();
                newUserRole.setUserRoleId(seedDataDao.getUserRoleAdminId());
                roles.add(newUserRole);
                user.setSecrtyUserRole(roles);
            }

            if (!roleRM) {
                NdSecrtyUserRole newUserRole = new NdSecrtyUserRole();
                newUserRole.setUserRoleId(seedDataDao.getUserRoleReleaseManagerId());
                roles.add(newUserRole);
                user.setSecrtyUserRole(roles);
            }

            if (!permSetPopulated) {
                // When full access is missing, the user's authorizations are replaced by a new set
                // that holds only the full-access authorization, so any other loaded
                // authorizations are dropped from the object.
                String permSetId = String.valueOf(seedDataDao.getPermissionSetFullAccessId());
                List<NdSecrtyPermissionSet> pSet = getPermissionSets(new String[]{permSetId});

                user.setSecrtyAuthorizations(buildAuthorizations(user, pSet));
            }

            // Saves only when something was added, e.g. a user who already has both roles and
            // Default_FullAccess returns false with no save, although a blank password may already
            // have been stored above.
            if (!roleAdmin || !roleRM || !permSetPopulated) {
                saveUser(user);
                isUserAdded = true;
            }
        } else {
            //Add new user with RmaAdmin and ReleaseManager roles and full access
            final String roleId1 = String.valueOf(seedDataDao.getUserRoleAdminId());
            final String roleId2 = String.valueOf(seedDataDao.getUserRoleReleaseManagerId());
            final List<NdSecrtyUserRole> userRoles = getRolesWithIds(new String[]{roleId1, roleId2});
            final Set<NdSecrtyUserRole> roleSet = new HashSet<NdSecrtyUserRole>(userRoles);

            final NdSecrtyUser defaultUser = new NdSecrtyUser();
            defaultUser.setUserName(userName);
            // With a null password the new user is created without one; otherwise the encrypted
            // form is stored.
            if (userPassword != null) {
                //create DM User with encrypted password
                String dmPassword = encryptText(userPassword);
                defaultUser.setUserPassword(dmPassword);
            }
            defaultUser.setRowStatusCd("Active");
            defaultUser.setSecrtyUserRole(roleSet);

            // The seeded id is turned into a string because getPermissionSets parses string ids
            // back to longs.
            String permSetId = String.valueOf(seedDataDao.getPermissionSetFullAccessId());
            final List<NdSecrtyPermissionSet> pSet = getPermissionSets(new String[]{permSetId});

            defaultUser.setSecrtyAuthorizations(buildAuthorizations(defaultUser, pSet));
            // insertUser sets both creation and update timestamps before saving.
            insertUser(defaultUser);
            isUserAdded = true;
        }
        return isUserAdded;
    }

    private static Set buildAuthorizations(NdSecrtyUser u, List<NdSecrtyPermissionSet> pSet) {
        // Creates one authorization per permission set, all marked Active, with type "random" and
        // created/updated-by ids of 0; an empty list gives an empty set. Each authorization is
        // linked to the user through the created-by association and the user's party id.
        final Set<NdSecrtyAuthorization> auths = new HashSet<NdSecrtyAuthorization>();
        NdSecrtyAuthorization authorization;

        for (Iterator<NdSecrtyPermissionSet> it = pSet.iterator(); it.hasNext();) {
            authorization = new NdSecrtyAuthorization();
            authorization.setLastUpdatedDttm(
                    NdLcmUtils.getCurrentDateInGMT());
            authorization.setAuthorizationTypeStrg(
                    "random");
            // The string "0" parses to 0L; the same value is used for the last-updated-by id
            // below.
            authorization.setCreatedByUserId(new Long("0"));
            authorization.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
            authorization.setLastUpdatedByUserId(new Long("0"));
            authorization.setRowStatusCd(
                    "Active");
            authorization.setSecrtyUserByCreatedByUserId(u);
            authorization.setUserPartyId(u.getUserPartyId());
            authorization.setSecrtyPermissionSet(it.next());
            auths.add(authorization);
        }
        return auths;
    }

    // Assigns role and permission set according to the roles of the current DMP user
    private static void assignRoleFromDmpContext(NdSecrtyUser u) {
        // Replaces the user's roles with exactly one role and its authorizations with one
        // permission set chosen from the DMP context flags.
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        NdISeedDataDao seedDao = NdDataAccessorFactory.getSeedData();
        NdSecrtyUserRole role;

        final NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
        final Set roles = new HashSet();
        long pSetId = -1;

        // Administrator is checked first, so a user who is both administrator and configurer gets
        // RmaAdmin; administrator and configurer both get full access, approver gets read access,
        // and everyone else gets ReleaseManager with no access.
        if (dmpContext.isUserAdministrator() || dmpContext.isUserConfigurer()) {
            role = dao.getRoleByName(
                    dmpContext.isUserAdministrator() ? "RmaAdmin" : "Author");
            pSetId = seedDao.getPermissionSetFullAccessId();
        } else if (dmpContext.isUserApprover()) {
            role = dao.getRoleByName("Approver");
            pSetId = seedDao.getPermissionSetReadAccessId();
        } else {
            role = dao.getRoleByName("ReleaseManager");
            pSetId = seedDao.getPermissionSetNoAccessId();
        }
        roles.add(role);
        u.setSecrtyUserRole(roles);
        List permset = NdRmaAdminUserPageHandler.getPermissionSets(new String[]{String.valueOf(pSetId)});
        u.setSecrtyAuthorizations(buildAuthorizations(u, permset));
    }

    public static void addDMPRoles() {
    }

    public static NdSecrtyUser createDMPUser(String userName, String dmpRoleName, String firstName, String lasName) throws NdRmaServerException {

        // The role name given is passed unchanged to getRoleByName, and no permission set id is
        // passed, so the new user gets one role and no authorizations from this call.
        NdSecrtyUser usr = new NdSecrtyUser();
        usr.setUserName(userName);
        usr.setFirstName(firstName);
        usr.setLastName(lasName);
        usr.setRowStatusCd("Active");
        setRoleAndAuthorizations(usr, dmpRoleName, null);
        NdSecrtyUser createdUser = insertUser(usr);
        return createdUser;
    }

    public static String createDMPUser(String userName) throws NdRmaServerException {

        // Creates or updates the RMA user for a DMP user name and returns that name unchanged.
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        List roleName = new ArrayList();
        NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
        // The DMP role comes from the design-environment component role map, keyed by the
        // context's current user id rather than by userName; each value is itself a map read under
        // the "role" key.
        Map mapUser = dmpContext.getUsersComponentRoleInDesingEnv();
        // E.g. with map {u1 -> {role -> r}} and current user id u1, roleName becomes [r]; with no
        // entry the list stays empty and resolves to ReleaseManager with no access, unless the
        // name is dmpadmin.
        if (mapUser.get(dmpContext.getUserId()) != null) {
            roleName.add(((Map) mapUser.get(dmpContext.getUserId())).get("role"));
        }
        NdSecrtyUser existingUser = dao.findUserByName(userName);
        if (existingUser != null) {
            //Update User
            NdSecrtyUser tmp=getUserToSave(existingUser);
            // Saves only when the resolved role is not already present (compared
            // case-insensitively); a user who already has the role is not saved, even if its
            // permission set differs.
            if (addRoleIfAbsent(tmp, resolveRmaRole(roleName, userName), resolvePermissionSetId(roleName, userName))) {
                saveUser(tmp);
            }
        } else {
            //Create New User
            NdSecrtyUser usr = new NdSecrtyUser();
            // New users are created active, with one role and the matching permission set
            // authorization.
            usr.setUserName(userName);
            usr.setRowStatusCd("Active");
            setRoleAndAuthorizations(usr, resolveRmaRole(roleName, userName), resolvePermissionSetId(roleName, userName));
            insertUser(usr);
        }
        return userName;
    }

    private static boolean addRoleIfAbsent(NdSecrtyUser u, String roleName, Long permSetId) {
        /**
         Param permSetId
         Returns true if we added role.
         */
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        // Returns false without any change if the user already has a role with this name in any
        // letter case. Otherwise the whole role set is replaced by the single new role, e.g. a
        // user holding Approver who is given Author ends with only {Author}.
        NdSecrtyUserRole role_from_db = null;
        for (NdSecrtyUserRole ndSecrtyUserRole : (Set<NdSecrtyUserRole>) u.getSecrtyUserRole()) {
            if (ndSecrtyUserRole.getRoleName().equalsIgnoreCase(roleName)) {
                return false;
            }
        }
        final Set roles = new HashSet();
        role_from_db = dao.getRoleByName(roleName);
        roles.add(role_from_db);
        u.setSecrtyUserRole(roles);
        if (permSetId != null) {
            u.getSecrtyPermissionSets();  //passed user genrally has already permset assigned whe its loaded, getSecrtyAuthorization dont get initilaized
            // The authorizations are replaced by those built for the one given permission set;
            // with a null id they are left as they were.
            u.setSecrtyAuthorizations(buildAuthorizations(u, getPermissionSets(new String[]{String.valueOf(permSetId)})));
        }
        return true;

    }

    private static void setRoleAndAuthorizations(NdSecrtyUser u, String roleName, Long permSetId) {
        // Sets the user's roles to exactly the one named role, replacing any previous set.
        // Authorizations are built only when a permission set id is given; with null they are left
        // untouched.
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();

        final Set roles = new HashSet();
        roles.add(dao.getRoleByName(roleName));
        u.setSecrtyUserRole(roles);
        if (permSetId != null) {
            u.setSecrtyAuthorizations(buildAuthorizations(u, getPermissionSets(new String[]{String.valueOf(permSetId)})));
        }
    }

    private static String resolveRmaRole(List dmpRoles, String dmpUserName) {
        // Precedence: the user name dmpadmin wins, then the admin, configurer and approver
        // component roles in that order, with ReleaseManager as the default. E.g. a list holding
        // both the configurer and approver values yields Author.
        String rmaRole = null;
        if ("dmpadmin".equals(dmpUserName)) {
            rmaRole = "RmaAdmin";
        } else if (hasComponentAdminRole(dmpRoles) || hasComponentConfigurerRole(dmpRoles)) {
            rmaRole = hasComponentAdminRole(dmpRoles) ? "RmaAdmin" : "Author";
        } else if (hasComponentApproverRole(dmpRoles)) {
            rmaRole = "Approver";
        } else {
            rmaRole = "ReleaseManager";
        }
        return rmaRole;
    }

    private static boolean hasComponentAdminRole(List dmpRoles) {
        // List.contains uses equals, so these checks match the component role value exactly and
        // are case-sensitive, unlike getRmaRoleForDMPRole.
        return dmpRoles.contains(ComponentUserRole.COMPONENT_ADMIN.getValue());
    }

    private static boolean hasComponentConfigurerRole(List dmpRoles) {
        return dmpRoles.contains(ComponentUserRole.COMPONENT_CONFIGURER.getValue());
    }

    private static boolean hasComponentApproverRole(List dmpRoles) {
        return dmpRoles.contains(ComponentUserRole.COMPONENT_APPROVER.getValue());
    }

    /**
     * Resolves Rma permission set id for given DMP roles: 'FullAccess' for 'configurer', 'Administrator'
     * or the dmpadmin user, 'ReadOnlyAccess' for 'Approver', otherwise 'NoAccess'.
     */
    private static Long resolvePermissionSetId(List roles, String dmpUserName) {
        // Uses the same precedence as resolveRmaRole, so RmaAdmin and Author get full access,
        // Approver gets read access and ReleaseManager gets no access.
        NdISeedDataDao seedDataDao = NdDataAccessorFactory.getSeedData();
        Long pSetId = null;
        if (hasComponentAdminRole(roles) || hasComponentConfigurerRole(roles) || "dmpadmin".equals(dmpUserName)) {
            pSetId = seedDataDao.getPermissionSetFullAccessId();
        } else {
            if (hasComponentApproverRole(roles)) {
                pSetId = seedDataDao.getPermissionSetReadAccessId();
            } else {
                pSetId = seedDataDao.getPermissionSetNoAccessId();
            }
        }
        return pSetId;
    }

    public static String getRmaRoleForDMPRole(String dmpRole) {
        // Matching is case-insensitive; null or an unrecognized DMP role falls back to
        // ReleaseManager, the same result as the deployer role.
        String rmaRole = "ReleaseManager";
        if (dmpRole != null) {
            if (dmpRole.equalsIgnoreCase(ComponentUserRole.COMPONENT_ADMIN.getValue())) {
                rmaRole = "RmaAdmin";
            } else if (dmpRole.equalsIgnoreCase(ComponentUserRole.COMPONENT_CONFIGURER.getValue())) {
                rmaRole = "Author";
            } else if (dmpRole.equalsIgnoreCase(ComponentUserRole.COMPONENT_APPROVER.getValue())) {
                rmaRole = "Approver";
            } else if (dmpRole.equalsIgnoreCase(ComponentUserRole.COMPONENT_DEPLOYER.getValue())) {
                rmaRole = "ReleaseManager";
            }
        }

        return rmaRole;
    }

    public static String getDMPRoleForRmaRole(String rmaRole) {
        // Inverse of getRmaRoleForDMPRole for the four known RMA roles, so RmaAdmin maps to the
        // admin value and back again. Any other name yields null, and a null argument throws
        // NullPointerException.
        String dmpRole = null;
        if (rmaRole.equalsIgnoreCase("RmaAdmin")) {
            dmpRole = ComponentUserRole.COMPONENT_ADMIN.getValue();
        } else if (rmaRole.equalsIgnoreCase("Author")) {
            dmpRole = ComponentUserRole.COMPONENT_CONFIGURER.getValue();
        } else if (rmaRole.equalsIgnoreCase("ReleaseManager")) {
            dmpRole = ComponentUserRole.COMPONENT_DEPLOYER.getValue();
        } else if (rmaRole.equalsIgnoreCase("Approver")) {
            dmpRole = ComponentUserRole.COMPONENT_APPROVER.getValue();
        }
        return dmpRole;
    }

    public static String getRmaRoleFromPermissionName(String permisionSetName) {
        // Matches whole names case-insensitively, so FullAccess gives Author and not RmaAdmin.
        // Prefixed names such as Default_FullAccess or Sales_FullAccess match nothing and get the
        // ReleaseManager default.
        String rmaRole = "ReleaseManager";
        if (permisionSetName != null) {
            if (permisionSetName.equalsIgnoreCase("ReadOnlyAccess")) {
                rmaRole = "Approver";
            } else if (permisionSetName.equalsIgnoreCase("FullAccess")) {
                rmaRole = "Author";
            } else if (permisionSetName.equalsIgnoreCase("NoAccess")) {
                rmaRole = "ReleaseManager";
            }
        }
        return rmaRole;
    }

    public static Map<String, NdSecrtyPermissionSet> createPermissionSet(String conflictId, String folderName, String folderLocation, Long createdById) {
        // Reuses the first resource found at folderLocation or builds a new unsaved one. It then
        // creates three active permission sets named after the folder, e.g. "Sales" gives
        // Sales_NoAccess, Sales_ReadOnlyAccess and Sales_FullAccess, and links each through a
        // permission-set map to a permission on that resource for the operation with the matching
        // name. The returned map is keyed by the bare access names.
        NdIDataSession session = null;
        NdIDataTransaction tx = null;
        Map<String, NdSecrtyPermissionSet> permSetMap = new HashMap<String, NdSecrtyPermissionSet>();
        NdSecrtyPermissionSet noAccessPSet;
        List<String> conf = new ArrayList<String>();
        conf.add(folderLocation);
        // The resource lookup and the operation list below are read through the DAO before the
        // session is opened, so they are not part of the transaction.
        List<NdSecrtyResource> rsrList = NdDataAccessorFactory.getAuthorizationDao().getResourceByLocation(conf);
        NdSecrtyResource rsr = null;
        if (rsrList != null && rsrList.size() > 0) {
            rsr = rsrList.get(0);
        } else {
            rsr = new NdSecrtyResource();
            rsr.setResourcePath(folderLocation);
            rsr.setRepositoryName(conflictId);
            rsr.setProjectLocation(folderLocation);
            rsr.setCreatedByUserId(createdById);
            rsr.setLastUpdatedByUserId(createdById);
        }


        List<NdSecrtyOperation> operationList = NdDataAccessorFactory.getAuthorizationDao().getAllOperations();

        try {
            session = NdDataAccessorFactory.getDataSessionFactory().openSession();
            tx = session.beginTransaction();


            // All three sets are written to the session before any permission or map refers to
            // them.
            noAccessPSet = NdRmaAdminUserPageHandler.createDefaultPermissionSet(createdById);
            noAccessPSet.setpermissionSetName(folderName + "_" + "NoAccess");
            noAccessPSet.setDescription(folderName + "_" + "NoAccess");
            NdSecrtyPermissionSet readOnlyPSet = NdRmaAdminUserPageHandler.createDefaultPermissionSet(createdById);
            readOnlyPSet.setpermissionSetName(folderName + "_" + "ReadOnlyAccess");
            readOnlyPSet.setDescription(folderName + "_" + "ReadOnlyAccess");

            NdSecrtyPermissionSet fullAccessPSet = NdRmaAdminUserPageHandler.createDefaultPermissionSet(createdById);
            fullAccessPSet.setpermissionSetName(folderName + "_" + "FullAccess");
            fullAccessPSet.setDescription(folderName + "_" + "FullAccess");

            session.saveOrUpdate(noAccessPSet, false);
            session.saveOrUpdate(readOnlyPSet, false);
            session.saveOrUpdate(fullAccessPSet, false);

            session.update(noAccessPSet);
            session.update(readOnlyPSet);
            session.update(fullAccessPSet);


            permSetMap.put("NoAccess", noAccessPSet);
            permSetMap.put("ReadOnlyAccess", readOnlyPSet);
            permSetMap.put("FullAccess", fullAccessPSet);


            NdSecrtyPermissionSetMap permissionSetMap = new NdSecrtyPermissionSetMap();
            permissionSetMap.setPermissionSetMapId(null);
            NdSecrtyPermission permission = NdRmaAdminUserPageHandler.createPermission(findOperationByName("NoAccess", operationList), rsr, createdById);
            // The shared resource is written with each permission. Only this first permission also
            // updates its operation.
            session.saveOrUpdate(permission.getSecrtyResource(), false);
            session.update(permission.getSecrtyOperation());
            session.saveOrUpdate(permission, false);
            session.update(permission);

            permissionSetMap.setSecrtyPermission(permission);
            permissionSetMap.setSecrtyPermissionSet(noAccessPSet);
            // Relies on the new set's map collection being non-null, because the map is added to
            // it directly; the set and the map point at each other.
            noAccessPSet.getSecrtyPermissonSetMaps().add(permissionSetMap);
            permissionSetMap.setRowStatusCd("Active");
            permissionSetMap.setCreatedByUserId(createdById);
            permissionSetMap.setLastUpdatedByUserId(createdById);
            permissionSetMap.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
            permissionSetMap.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());

            session.saveOrUpdate(permissionSetMap, false);

            // Same steps as for NoAccess, using the ReadOnlyAccess operation and set, without the
            // extra operation update.
            permissionSetMap = new NdSecrtyPermissionSetMap();
            permissionSetMap.setPermissionSetMapId(null);
            permission = NdRmaAdminUserPageHandler.createPermission(findOperationByName("ReadOnlyAccess", operationList), rsr, createdById);
            session.saveOrUpdate(permission.getSecrtyResource(), false);
            session.saveOrUpdate(permission, false);
            session.update(permission);
            permissionSetMap.setSecrtyPermission(permission);
            permissionSetMap.setSecrtyPermissionSet(readOnlyPSet);
            readOnlyPSet.getSecrtyPermissonSetMaps().add(permissionSetMap);
            permissionSetMap.setRowStatusCd("Active");
            permissionSetMap.setCreatedByUserId(createdById);
            permissionSetMap.setLastUpdatedByUserId(createdById);
            permissionSetMap.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
            permissionSetMap.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
            session.saveOrUpdate(permissionSetMap, false);

            // Same steps again for the FullAccess operation and set.
            permissionSetMap = new NdSecrtyPermissionSetMap();
            permissionSetMap.setPermissionSetMapId(null);
            permission = NdRmaAdminUserPageHandler.createPermission(findOperationByName("FullAccess", operationList), rsr, createdById);
            session.saveOrUpdate(permission.getSecrtyResource(), false);
            session.saveOrUpdate(permission, false);
            session.update(permission);
            permissionSetMap.setSecrtyPermission(permission);
            permissionSetMap.setSecrtyPermissionSet(fullAccessPSet);
            fullAccessPSet.getSecrtyPermissonSetMaps().add(permissionSetMap);
            permissionSetMap.setRowStatusCd("Active");
            permissionSetMap.setCreatedByUserId(createdById);
            permissionSetMap.setLastUpdatedByUserId(createdById);
            permissionSetMap.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
            permissionSetMap.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
            session.saveOrUpdate(permissionSetMap, false);

            // Everything written in this method is committed together, so on success all three
            // sets, their permissions and maps exist at once.
            tx.commit();
        } catch (Exception e) {

            // Any failure rolls back the transaction and is rethrown unchecked; the session is
            // closed in the finally block whether or not the commit succeeded.
            e.printStackTrace();
            tx.rollback();
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
        return permSetMap;
    }

    private static NdSecrtyPermissionSet createDefaultPermissionSet(Long createdById) {
        // Produces an active, mutable, displayable set for tenant 1 with audit fields set to the
        // given user and the current GMT time; the caller supplies name and description.
        NdSecrtyPermissionSet pSet = new NdSecrtyPermissionSet();
        pSet.setSecrtyTenantcd(1L);
        pSet.setCreatedByUserId(createdById);
        pSet.setRowStatusCd("Active");
        pSet.setpermissionSetMutableFlg("1");
        pSet.setpermissionSetDisplayFlg("1");
        pSet.setLastUpdatedByUserId(createdById);
        pSet.setCreatedDttm(NdLcmUtils.getCurrentDateInGMT());
        pSet.setLastUpdatedDttm(NdLcmUtils.getCurrentDateInGMT());
        return pSet;
    }


    private static NdSecrtyPermission createPermission(NdSecrtyOperation operation, NdSecrtyResource res, Long userId) {
        // The permission name joins resource and operation names with "_", e.g. resource Reports
        // and operation fullaccess give Reports_fullaccess; the application name is always RMA.
        NdSecrtyPermission permission = new NdSecrtyPermission();
        permission.setSecrtyResource(res);
        permission.setSecrtyOperation(operation);
        permission.setCreatedByUserId(userId);
        permission.setLastUpdatedByUserId(userId);
        permission.setRowStatusCd("Active");
        permission.setPermissionName(res.getResourceName() + "_" + operation.getOperationName());
        permission.setApplicationName("RMA");

        return permission;

    }

    private static NdSecrtyOperation findOperationByName(String operationName, List<NdSecrtyOperation> operations) {
        // Returns the first operation whose name matches case-insensitively, or null when no
        // operation matches.
        NdSecrtyOperation operation = null;
        for (int i = 0; i < operations.size(); i++) {
            operation = (NdSecrtyOperation) operations.get(i);
            if (operation.getOperationName().equalsIgnoreCase(operationName.toLowerCase())) {
                return operation;
            }
        }
        return null;
    }

    public static void removeUserPermissionCache(Collection<String> userId) {
        // Passes the user ids to the validator singleton, which drops its cached project
        // permissions for those users.
        NdDMPProjectPermissionValidator.getInstance().removeUserCache(userId);
    }
}
