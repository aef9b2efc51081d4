/*
 * Decides whether the current user may perform a named operation on a project when DMP is enabled.
 * It combines per-project permission sets read through the authorization DAO with the component
 * roles and environment ids held in the DMP context. isOperationAllowed routes each operation
 * string either to a read, write or delete level check in checkPermission or to a role check in
 * checkOperationRole. checkPermission consults a static per-user cache of project-to-level entries
 * and falls back to hasRoleAccess when the cache has nothing for the project. The cache is shared
 * through the singleton from getInstance and refreshed on every project-scoped check. It is also
 * swept on a thirty-minute timer and can be cleared by user name; reloadProjectPermissions and
 * hasValidDMProject apply the same state to an NdRmaSession.
 */
package com.quarilix.rmaserver.server;

import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.handlers.daas.NdDaasConstants;
import com.quarilix.rmaserver.security.admin.auth.NdDefaultAuthorizationManager;
import com.quarilix.rmaserver.server.java.dmp.NdDMPAPIRequestHelper;
import com.quarilix.rmaserver.server.java.dmp.NdRestAPIRequest;
import com.quarilix.rmaserver.server.java.dmp.project.NdDecisionModelerProjectInfoV1;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fico.dmp.manager.model.ComponentUserRole;
import com.fico.dmp.manager.model.SolutionUser;
import com.fico.dmp.manager.model.SolutionUserList;
import com.fico.dmp.manager.model.SolutionUserRoleAssignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only one instance exists, created eagerly in the static field below; the level table and user
 * cache are static, so every caller shares the same permission state.
 */
public class NdDMPProjectPermissionValidator {

    public static final String IMPORT_PROJECT_OPERATION = "importProject";

    public static final String UPDATE_WORKSPACE_DETAILS_OPERATION = "updateWorkspaceDetails";
    
    /**
     * Ranks compared by checkPermission, where a stored level passes when its rank is at least the
     * requested one. For example, FullAccess (2) satisfies ReadOnlyAccess (1), but ReadOnlyAccess
     * (1) fails a FullAccess (2) request. HashMap accepts the null key, which ranks -1.
     */
    private static Map<String, Integer> permissionLevels = new HashMap<String, Integer>();

    /**
     * Keyed by DMP user id, each entry maps project name to level name. A user gets an entry only
     * when at least one recognised permission set was found, so a missing entry can mean not yet
     * loaded, evicted, or no sets.
     */
    private static Map<String, CacheEntry> userCache = new ConcurrentHashMap<String, CacheEntry>();

    private static NdDMPProjectPermissionValidator instance = new NdDMPProjectPermissionValidator();

    /**
     * Starting at zero makes the first evictStaleEntries call scan the whole cache.
     */
    private long lastCleanupTime = 0;

    static {
        permissionLevels.put("FullAccess", 2);
        permissionLevels.put("ReadOnlyAccess", 1);
        permissionLevels.put("NoAccess", 0);
        permissionLevels.put(null, -1);
    }

    private NdDMPProjectPermissionValidator() {
        super();
    }

    /**
     * Builds the current user's project-to-level map and stores it in userCache. Nothing is cached
     * when the application context is not initialised, the user cannot be found, or no permission
     * name is recognised.
     */
    private void loadUserPermissions() {

        NdDMPContext ctx = NdDMPUtil.getDMPContext();

        if (!NdApplicationContextProvider.isContextInitialized())
            return;

        Map<String, String> permissionsMap = new HashMap<String, String>();
        NdIAuthorizationDao authInst = NdDataAccessorFactory
                .getAuthorizationDao();
        String userName = ctx.getUserId();

        NdSecrtyUser user = loadCurrentUser();

        if (user != null) {
            List<Long> userIds = new ArrayList<Long>();
            userIds.add(user.getUserPartyId());

            // The DAO is queried with a one-element id list, and its result map is read back with
            // the same party id.
            List<String> permissionsNames = (List<String>) authInst
                    .getPermissionSetNamesByUserIds(userIds, null).get(
                            user.getUserPartyId());
            if (permissionsNames != null) {
                // permission set names have the form "<project>_<level>"
                for (String permission : permissionsNames) {
                    // Each name is split at its last underscore. "Claims_FullAccess" becomes key
                    // "Claims" and value "FullAccess", and the value must match a key of
                    // permissionLevels. Names without an underscore or a known level are skipped.
                    int sep = permission.lastIndexOf("_");
                    if (sep < 0 || !permissionLevels.containsKey(permission.substring(sep + 1)))
                        continue;
                    // When two names share a project prefix, the later one in the DAO's list
                    // overwrites the earlier, so list order decides the stored level.
                    permissionsMap.put(
                            permission.substring(0, sep),
                            permission.substring(sep + 1));
                }

                // An empty map is never stored; checkPermission then finds no entry and uses role
                // access instead.
                if (permissionsMap.size() > 0)
                    userCache.put(userName, new CacheEntry(permissionsMap));
            }
        }
    }

    /**
     * Looks up the security user for the context's user id through a one-name batch lookup.
     * Returns null when the id is null or the name is absent from the returned map.
     */
    private NdSecrtyUser loadCurrentUser() {

        NdDMPContext ctx = NdDMPUtil.getDMPContext();

        String userName = ctx.getUserId();

        if (userName != null) {
            NdIAuthorizationDao authInst = NdDataAccessorFactory
                    .getAuthorizationDao();
            List<String> userNames = new ArrayList<String>();
            userNames.add(userName);
            Map<String, NdSecrtyUser> users = authInst
                    .getUsersByNames(userNames);
            return users.get(userName);
        } else {
            return null;
        }
    }

    // drops cache entries not accessed for 30 minutes, at most once every 30 minutes
    private void evictStaleEntries() {
        // 30 * 60 * 1000 is 1,800,000 ms. Stale names are collected first and removed in a second
        // loop rather than while iterating the key set.
        if (System.currentTimeMillis() - lastCleanupTime > 30 * 60 * 1000) {
            Set<String> usersToRemove = new HashSet<String>();
            for (String userName : userCache.keySet()) {
                if (System.currentTimeMillis()
                        - userCache.get(userName).getLastAccessTime() > 30 * 60 * 1000) {
                    usersToRemove.add(userName);
                }
            }
            for (String userName : usersToRemove)
                userCache.remove(userName);
            lastCleanupTime = System.currentTimeMillis();
        }
    }

    /**
     * Drops the current user's entry and loads it again, so checks see permission changes made
     * since the last load. If the load finds nothing, the user is left with no entry. This runs on
     * every project-named checkPermission call, so each such check queries the DAO.
     */
    private void refreshUserCache() {
        evictStaleEntries();
        String userName = NdDMPUtil.getDMPContext().getUserId();
        userCache.remove(userName);
        loadUserPermissions();
    }

    /**
     * Null names are ignored; removing a name with no entry has no effect. The user's next project
     * check or reloadProjectPermissions call loads the entry again.
     */
    public void removeUserCache(String userName) {
        if (userName != null) {
            userCache.remove(userName);
        }
    }

    /**
     * Clears several users at once; a null collection or null elements are skipped.
     */
    public void removeUserCache(Collection<String> userNames) {
        if (userNames != null) {
            for (String userName : userNames) {
                if (userName != null) {
                    userCache.remove(userName);
                }
            }
        }
    }

    /**
     * Returns true whenever DMP is disabled. A null operation or openProject needs read access to
     * the named project. Other operations are tested in order, and the substring tests come first,
     * so any string containing one of those values takes that branch. An operation matching no
     * branch is allowed.
     */
    public boolean isOperationAllowed(String projectName, String operation) {

        if (!NdDMPUtil.isDMPEnabled())
            return true;

        if (operation != null && !operation.equals("openProject")) {
            if (operation.contains(NdDaasConstants.WIZARD_TYPE_CONFIGURE)
                    || operation
                            .contains(NdDaasConstants.WIZARD_TYPE_MULTI_PROJECT)
                    || operation.contains("UHJvamVjdFNldHRpbmdz")) {

                // These operations need FullAccess on the given project, so a per-project or
                // Default cache entry can grant or deny them.
                if (!hasWritePermission(projectName))
                    return false;

            } else if (operation.contains("RGVsZXRlUHJvamVjdA==")) {
                if (!hasDeletePermission(projectName))
                    return false;
            } else if (operation.equals("TmV3UHJvamVjdA==")
                    || operation.equals(NdDaasConstants.WIZARD_TYPE_UPLOAD_RULES)) {
                // Passing null as the project skips the cache in checkPermission, so only the
                // user's component roles decide.
                if (!hasWritePermission(null)) {
                    return false;
                }
            } else if (operation.equals("SW1wb3J0UHJvamVjdHM=")) {
                // The same operation string is handed to checkOperationRole, which picks the role
                // and environment rule for it.
                if (!checkOperationRole(operation)) {
                    return false;
                }
            } else if (operation.equals(UPDATE_WORKSPACE_DETAILS_OPERATION)) {
                if (!checkOperationRole(operation)) {
                    return false;
                }
            } else if (operation.equals("QWRtaW5QYWdl")) {
                if (!checkOperationRole(operation)) {
                    return false;
                }
            } else if (operation.equals(IMPORT_PROJECT_OPERATION)) {
                if (!hasWritePermission(null)) {
                    return false;
                }
            } else if (operation.equals("V29ya3NwYWNlU2V0dGluZ3M=")) {
                // This operation is allowed without any permission or role check.
                return true;
            } else if (operation.equals(NdDaasConstants.WIZARD_TYPE_DOWNLOAD_RULES)) {
                // A null project again means the decision comes from hasRoleAccess at
                // ReadOnlyAccess.
                if (!hasReadPermission(null)) {
                    return false;
                }
            } else if (operation.equals("U3VibWl0VG9TdGFnaW5n")
                    || operation.equals("Q2hhbmdlU3RhdHVz")
                    || operation.equals("RGVwbG95VG9Qcm9kdWN0aW9u")) {
                if (!checkOperationRole(operation)) {
                    return false;
                }
            }
        } else {
            // Reached for a null operation as well as openProject; a blank project name makes this
            // a role-only read check.
            if (!hasReadPermission(projectName))
                return false;
        }
        return true;
    }

    /**
     * Returns true at once when the user id equals the solution UUID. Otherwise it fetches the
     * solution's client list from the DMP runtime REST endpoint and parses it with the shared
     * ObjectMapper. It returns true when any listed client has the design environment in its first
     * role assignment. Any exception inside the try yields false.
     */
    private boolean isSolutionClientUser(String userId, String solutionUuid) {
        if (userId.equals(solutionUuid))
            return true;

        try {
            String solnClientsUrl = NdDMPUtil
                    .formatUrl(
                            "rest/dmp/runtime/solutions/%s/clients", new Object[]{solutionUuid});
            NdRestAPIRequest r = new NdRestAPIRequest(
                    NdRestAPIRequest.RequestType.GET, solnClientsUrl);

            String strClients = NdDMPAPIRequestHelper
                    .executeDMPAPIRequest(r).getRepsonseText();
            SolutionUserList solnClients = NdDMPUtil.getObjectMapper().readValue(strClients,
                    SolutionUserList.class);

            // only the first role assignment of each client is checked
            for (SolutionUser c : solnClients.getSolutionUsers()) {
                SolutionUserRoleAssignment ua = c.getRoleAssignments().get(0);
                if (ua.getEnvIds() != null
                        && ua.getEnvIds().contains("design"))
                    return true;
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Order matters here. A context without a user name may pass as a solution client before any
     * role is examined. A null or empty role map then denies, even if the cache would grant. A
     * blank project uses roles only, and otherwise the refreshed cache decides.
     */
    private boolean checkPermission(String projectName,
            String requestedPermissionLevel) {
        NdDMPContext ctx = NdDMPUtil.getDMPContext();
        String user = ctx.getUserId();
        Map<String, List<String>> userRoleMap = ctx
                .getUserComponentRolesWithEnvIds();

        if (ctx.getUserName() == null
                && isSolutionClientUser(user, ctx.getSolutionUUID())) {
            return true;
        }

        if (userRoleMap == null || userRoleMap.isEmpty())
            return false;

        if (projectName == null || projectName.trim().length() == 0)
            return hasRoleAccess(requestedPermissionLevel, userRoleMap);

        // The reload happens before the lookup, so the entry read below reflects current
        // permission sets. Reading it through getPermissions also marks it as recently used for
        // eviction.
        refreshUserCache();
        CacheEntry userEntry = userCache.get(user);
        if (userEntry != null) {
            Map<String, String> userPermMap = userEntry.getPermissions();
            String specificPermission = userPermMap.get(projectName);
            String defaultPermission = userPermMap.get("Default");

            // A project-specific level beats the Default one. With cache {Claims=ReadOnlyAccess,
            // Default=FullAccess}, a FullAccess request on Claims gives 1 >= 2, false; on any
            // other project it gives 2 >= 2, true.
            if (specificPermission == null && defaultPermission == null)
                return hasRoleAccess(requestedPermissionLevel, userRoleMap);

            String permission = specificPermission != null ? specificPermission
                    : defaultPermission;

            return permissionLevels.get(permission) >= permissionLevels
                    .get(requestedPermissionLevel);
        } else {
            return hasRoleAccess(requestedPermissionLevel, userRoleMap);
        }
    }

    /**
     * Grants by role and environment. An approver in global gets read only. A configurer, client
     * or admin in global or design gets read or full access. For example, {configurer=[design]}
     * passes FullAccess, while {approver=[global]} fails it. Without a match, only a NoAccess
     * request succeeds.
     */
    private boolean hasRoleAccess(String requestedPermissionLevel,
            Map<String, List<String>> userRoleMap) {
        if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_APPROVER
                .getValue())) {
            List<String> approverEnvs = userRoleMap
                    .get(ComponentUserRole.COMPONENT_APPROVER.getValue());
            if (approverEnvs.contains("global")
                    && requestedPermissionLevel.equals("ReadOnlyAccess")) {
                return true;
            }
        }

        if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_CONFIGURER
                .getValue())) {
            List<String> configurerEnvs = userRoleMap
                    .get(ComponentUserRole.COMPONENT_CONFIGURER.getValue());
            if ((configurerEnvs.contains("global") || configurerEnvs
                    .contains("design"))
                    && (requestedPermissionLevel.equals("ReadOnlyAccess") || requestedPermissionLevel
                            .equals("FullAccess"))) {
                return true;
            }
        }
        if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_CLIENT
                .getValue())) {
            List<String> consumerEnvs = userRoleMap
                    .get(ComponentUserRole.COMPONENT_CLIENT.getValue());
            if ((consumerEnvs.contains("global") || consumerEnvs
                    .contains("design"))
                    && (requestedPermissionLevel.equals("ReadOnlyAccess") || requestedPermissionLevel
                            .equals("FullAccess"))) {
                return true;
            }
        }
        if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_ADMIN
                .getValue())) {
            List<String> consumerEnvs = userRoleMap
                    .get(ComponentUserRole.COMPONENT_ADMIN.getValue());
            if ((consumerEnvs.contains("global") || consumerEnvs
                    .contains("design"))
                    && (requestedPermissionLevel.equals("ReadOnlyAccess") || requestedPermissionLevel
                            .equals("FullAccess"))) {
                return true;
            }
        }

        if (requestedPermissionLevel.equals("NoAccess")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks a role rule per operation string; a null or empty role map and any unlisted operation
     * are denied. Some branches accept a role in any environment by key presence alone. Admin
     * branches require global or a specific environment.
     */
    private boolean checkOperationRole(String operation) {

        NdDMPContext ctx = NdDMPUtil.getDMPContext();
        Map<String, List<String>> userRoleMap = ctx
                .getUserComponentRolesWithEnvIds();

        if (userRoleMap == null || userRoleMap.isEmpty())
            return false;

        if (operation.equals("TmV3UHJvamVjdA==")) {
            if (isAdminForScope(userRoleMap)
                    || isConfigurerForScope(userRoleMap))
                return true;
        } else if (operation.equals("SW1wb3J0UHJvamVjdHM=")) {
            if (isAdminForScope(userRoleMap))
                return true;
        } else if (operation.equals("UHJvamVjdFNldHRpbmdz")) {
            if (isAdminForScope(userRoleMap)
                    || isConfigurerForScope(userRoleMap))
                return true;
        } else if (operation.equals("U3VibWl0VG9TdGFnaW5n")) {
            // Holding the configurer role in any environment is enough here, unlike
            // isConfigurerForScope, which demands global or design.
            if (userRoleMap
                    .containsKey(ComponentUserRole.COMPONENT_CONFIGURER
                            .getValue()))
                return true;
            if (isAdminForScope(userRoleMap))
                return true;
        } else if (operation.equals("Q2hhbmdlU3RhdHVz")) {
            if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_APPROVER
                    .getValue()))
                return true;
            // An admin passes this branch only with global or staging among its environments;
            // design alone is not enough.
            if (userRoleMap
                    .containsKey(ComponentUserRole.COMPONENT_ADMIN.getValue())) {
                List<String> adminEnvs = userRoleMap
                        .get(ComponentUserRole.COMPONENT_ADMIN.getValue());
                if (adminEnvs.contains("global")
                        || adminEnvs.contains("staging"))
                    return true;
            }
        } else if (operation.equals("RGVwbG95VG9Qcm9kdWN0aW9u")) {
            // Any deployer role passes; admins need global or production.
            if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_DEPLOYER
                    .getValue()))
                return true;
            if (userRoleMap
                    .containsKey(ComponentUserRole.COMPONENT_ADMIN.getValue())) {
                List<String> adminEnvs = userRoleMap
                        .get(ComponentUserRole.COMPONENT_ADMIN.getValue());
                if (adminEnvs.contains("global")
                        || adminEnvs.contains("production"))
                    return true;
            }
        } else if (operation.equals(UPDATE_WORKSPACE_DETAILS_OPERATION)) {
            if (isAdminForScope(userRoleMap))
                return true;
        } else if (operation.equals("QWRtaW5QYWdl")) {
            // Holding any one of these four roles, in any environment, opens this operation.
            if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_ADMIN
                    .getValue())
                    || userRoleMap
                            .containsKey(ComponentUserRole.COMPONENT_APPROVER
                                    .getValue())
                    || userRoleMap
                            .containsKey(ComponentUserRole.COMPONENT_CONFIGURER
                                    .getValue())
                    || userRoleMap
                            .containsKey(ComponentUserRole.COMPONENT_DEPLOYER
                                    .getValue())) {
                return true;
            }
        } else if (operation.equals("RGVsZXRlUHJvamVjdA==")) {
            if (isAdminForScope(userRoleMap)
                    || isConfigurerForScope(userRoleMap))
                return true;
        }
        return false;
    }

    /**
     * True only when the admin role is present with global or design among its environment ids.
     */
    private boolean isAdminForScope(Map<String, List<String>> userRoleMap) {
        if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_ADMIN
                .getValue())) {
            List<String> adminEnvs = userRoleMap
                    .get(ComponentUserRole.COMPONENT_ADMIN.getValue());
            if (adminEnvs.contains("global") || adminEnvs.contains("design"))
                return true;
        }
        return false;
    }

    /**
     * True only when the configurer role is present with global or design among its environment
     * ids.
     */
    private boolean isConfigurerForScope(Map<String, List<String>> userRoleMap) {
        if (userRoleMap.containsKey(ComponentUserRole.COMPONENT_CONFIGURER
                .getValue())) {
            List<String> configEnvs = userRoleMap
                    .get(ComponentUserRole.COMPONENT_CONFIGURER.getValue());
            if (configEnvs.contains("global")
                    || configEnvs.contains("design"))
                return true;
        }
        return false;
    }

    public boolean hasWritePermission(String projectName) {
        return checkPermission(projectName, "FullAccess");
    }

    public boolean hasReadPermission(String projectName) {
        return checkPermission(projectName, "ReadOnlyAccess");
    }

    /**
     * Deleting requires the same FullAccess level as writing, so both checks give the same answer.
     */
    public boolean hasDeletePermission(String projectName) {
        return checkPermission(projectName, "FullAccess");
    }

    /**
     * The negation of the read check: true exactly when the user cannot read the project,
     * including when DMP context roles are empty.
     */
    public boolean hasNoAccessPermission(String projectName) {
        return !(checkPermission(projectName, "ReadOnlyAccess"));
    }

    /**
     * Does nothing when DMP is disabled, the session is null or BKM-host enabled, the project is
     * null, or the user already has a cache entry. The entry is checked again after taking the
     * project connection's lock, so concurrent callers holding that lock load it only once. After
     * the reload, an NdDefaultAuthorizationManager on the connection is reloaded too. The lock is
     * released in finally, and any exception is rethrown wrapped.
     */
    public void reloadProjectPermissions(NdRmaSession session) {

        if (!NdDMPUtil.isDMPEnabled())
            return;
        
        if (session != null && !session.getSessionProperties().isBKMHostEnabled()) {
            NdRmaProject project = session.getProject();
            if (project != null) {
                String user = NdDMPUtil.getDMPContext().getUserId();
                if (userCache.get(user) == null) {
                    try {
                        ((NdRmaProjectImpl) project)
                                .getRomConnection().acquireLock();
                        if (userCache.get(user) == null) {
                            refreshUserCache();
                            NdPromAuthorizationManager promAuthorizationManager = ((NdRmaProjectImpl) project).getRomConnection()
                                    .getRomConnectionContext().getPromAuthorizationManager();
                            if (promAuthorizationManager != null && promAuthorizationManager instanceof NdDefaultAuthorizationManager) {
                                ((NdDefaultAuthorizationManager)promAuthorizationManager).reload();
                            }
                        }
                    } catch(Exception e) {
                        throw new NdWrappedRuntimeException(e);
                    } finally {
                        ((NdRmaProjectImpl) project)
                                .getRomConnection().releaseLock();
                    }
                }
            }
        }
    }
    
    /**
     * Returns true when DMP is disabled or the session is BKM-host enabled. Otherwise the
     * session's project GUID must match an entry in the Decision Modeler component project list
     * that has deployment enabled. A null project gives false, and lookup failures are rethrown
     * wrapped.
     */
    public boolean hasValidDMProject(NdRmaSession session) {
        if (!NdDMPUtil.isDMPEnabled())
            return true;

        if (session.getSessionProperties().isBKMHostEnabled()) {
            return true;
        } else {
            boolean valid = false;
            NdRmaProject project = session.getProject();
            if (project != null) {
                try {
                    String rmaProjectId = NdRmaProjectEndpointsHelper
                            .getRmaProjectGUID(project);
                    List<NdDecisionModelerProjectInfoV1> infos = NdRmaProjectEndpointsHelper
                            .getDMComponentProjectsInfo(session, false, false)
                            .getDecisionModelerProjectInfos();
                    if (infos != null) {
                        for (NdDecisionModelerProjectInfoV1 info : infos) {
                            if (rmaProjectId.equals(info.getId())) {
                                if (info.isDeploymentEnabled()) {
                                    valid = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    throw new NdWrappedRuntimeException(e);
                }
            }

            return valid;
        }
    }

    public static NdDMPProjectPermissionValidator getInstance() {
        return instance;
    }

    /**
     * Holds one user's project-to-level map together with the time it was last read for a check.
     */
    private class CacheEntry {

        /**
         * Set when the entry is created, so a freshly loaded entry starts its thirty-minute window
         * at load time.
         */
        private long lastAccessTime = System.currentTimeMillis();

        private Map<String, String> permissions;

        public CacheEntry(Map<String, String> permissions) {
            this.permissions = permissions;
        }

        /**
         * Reading this does not count as an access, so the eviction sweep can inspect entries
         * without keeping them alive.
         */
        public long getLastAccessTime() {
            return lastAccessTime;
        }

        /**
         * Each read for a permission check restarts the entry's idle window.
         */
        public Map<String, String> getPermissions() {
            lastAccessTime = System.currentTimeMillis();
            return permissions;
        }

        /**
         * Replacing the map does not update lastAccessTime.
         */
        public void setPermissions(Map<String, String> permissions) {
            this.permissions = permissions;
        }
    }
}
