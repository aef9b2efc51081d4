/*
 * Seeds the test database with one read-only grant and checks that the authorization manager
 * enforces it. The setup chains the stored rows in order: a user, and a resource for the rules
 * folder of the project. Next come a permission tying that resource to the ReadOnlyAccess
 * operation and a permission set, then a map putting the permission into the set, and an
 * authorization granting the set to the user. Each test opens a manager on a repository connection
 * carrying a user name and the repository name, then checks read or write requests on an entry
 * built as a proxy.
 */
package com.quarilix.rmaserver.security.admin.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuthorizationDao;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentWriteAuthorizationRequest;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** NdDefaultAuthorizationManager answers permission checks from the permissions stored for the signed-in user. */
class NdDefaultAuthorizationManagerTest {

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        NdSecrtyOperation readOnly = null;
        // Picks the operation named ReadOnlyAccess from those the database already holds; if
        // several share that name the last one wins, and if none does, the permission gets a null
        // operation.
        for (Object o : dao.getAllOperations()) {
            if ("ReadOnlyAccess".equals(((NdSecrtyOperation) o).getOperationName())) {
                readOnly = (NdSecrtyOperation) o;
            }
        }
        NdSecrtyUser dave = new NdSecrtyUser();
        dave.setUserName("dave");
        dave.setRowStatusCd("Active");
        // Saved before the grant below, which reads this user's party id.
        dao.saveUser(dave);
        NdSecrtyResource rules = new NdSecrtyResource();
        rules.setResourcePath("/projects/Cards/rules");
        rules.setProjectLocation("/projects/Cards");
        // The same repository name is set on the connection in signedIn.
        rules.setRepositoryName("cardsRepo");
        // Each row is saved before the rows that refer to it, so the permission, the map and the
        // grant point at stored objects.
        dao.saveOrUpdate(rules);
        NdSecrtyPermission permission = new NdSecrtyPermission();
        permission.setSecrtyResource(rules);
        permission.setSecrtyOperation(readOnly);
        dao.saveOrUpdate(permission);
        NdSecrtyPermissionSet set = new NdSecrtyPermissionSet();
        set.setpermissionSetName("CardsRules_ReadOnly");
        set.setRowStatusCd("Active");
        dao.saveOrUpdate(set);
        NdSecrtyPermissionSetMap map = new NdSecrtyPermissionSetMap();
        map.setSecrtyPermissionSet(set);
        map.setSecrtyPermission(permission);
        dao.saveOrUpdate(map);
        NdSecrtyAuthorization grant = new NdSecrtyAuthorization();
        grant.setUserPartyId(dave.getUserPartyId());
        grant.setSecrtyPermissionSet(set);
        grant.setRowStatusCd("Active");
        dao.saveOrUpdate(grant);
    }

    /**
     * Builds a manager for the given user on a repository whose connection names cardsRepo, and
     * opens its connection before returning it, so callers can check requests at once.
     */
    private static NdDefaultAuthorizationManager signedIn(String user) throws Exception {
        NdRepositoryConnection connection = new NdRepositoryConnection();
        connection.setUser(user);
        connection.setRepositoryName("cardsRepo");
        NdRepository repository = new NdRepository();
        repository.setRepositoryConnection(connection);
        NdDefaultAuthorizationManager manager = new NdDefaultAuthorizationManager();
        manager.openConnection(repository);
        return manager;
    }

    /** An entry at the given location in project /projects/Cards. */
    private static NdPromEntry entry(String location) {
        // Each proxy answers only getLocation, and the entry also answers getProject; every other
        // method returns null, so only these calls give real values to the manager.
        NdPromProject project = (NdPromProject) Proxy.newProxyInstance(NdPromProject.class.getClassLoader(),
                new Class[] {NdPromProject.class}, (p, m, a) -> "getLocation".equals(m.getName())
                        ? NdLocationFactory.createLocation("/projects/Cards") : null);
        return (NdPromEntry) Proxy.newProxyInstance(NdPromEntry.class.getClassLoader(), new Class[] {NdPromEntry.class},
                (p, m, a) -> "getLocation".equals(m.getName()) ? NdLocationFactory.createLocation(location)
                        : "getProject".equals(m.getName()) ? project : null);
    }

    @Test
    void readOnlyPermissionAllowsReadingAndRefusesWriting() throws Exception {
        NdDefaultAuthorizationManager dave = signedIn("dave");
        NdPromEntry limits = entry("/projects/Cards/rules/Limits");

        // Returning without an exception means the read is allowed: the entry lies under
        // /projects/Cards/rules, the resource path of the read-only permission.
        dave.checkPromAuthorizationRequest(new NdPromItemContentReadAuthorizationRequest(limits));
        // The write is refused, and the message names the user and the entry location.
        NdPromAuthorizationException refused = assertThrows(NdPromAuthorizationException.class,
                () -> dave.checkPromAuthorizationRequest(new NdPromItemContentWriteAuthorizationRequest(limits)));
        assertEquals("User dave is not allowed to change the content of /projects/Cards/rules/Limits.", refused.getMessage());
    }

    @Test
    void fullAccessOfTheSeededAdminAllowsWriting() throws Exception {
        // The admin user comes from the test database's own seed, not from this setup; returning
        // without an exception means the write is allowed.
        signedIn("admin").checkPromAuthorizationRequest(
                new NdPromItemContentWriteAuthorizationRequest(entry("/projects/Cards/rules/Limits")));
    }
}
