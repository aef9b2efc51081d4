/*
 * Exercises the authorization DAO on the shared test database. The first test builds a grant
 * chain: a user with the seeded Author role, a resource, a ReadOnlyAccess permission on it, a
 * permission set, the map joining set and permission, and an authorization tying the user to the
 * set in the default tenant. It then reads the chain back through the user, permission, password,
 * set-name and user-name lookups. The second test checks that a project-id lookup matches a set
 * named for that project, not one whose name only starts with it.
 */
package com.quarilix.rmaserver.data.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Users, roles, tenants, permission sets and resources stored and read through NdAuthorizationDaoJavaImpl. */
class NdAuthorizationDaoJavaImplTest {

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    @Test
    void storesAUserWithARoleAndAPermissionSetAndReadsItsPermissions() {
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        Long tenant = dao.getDefaultTenant().getTenantCd();
        NdSecrtyUserRole author = dao.getRoleByName("Author");
        // Stays null if the seed holds no operation named ReadOnlyAccess.
        NdSecrtyOperation readOnly = null;
        for (Object o : dao.getAllOperations()) {
            if ("ReadOnlyAccess".equals(((NdSecrtyOperation) o).getOperationName())) {
                readOnly = (NdSecrtyOperation) o;
            }
        }

        NdSecrtyUser carol = new NdSecrtyUser();
        carol.setUserName("carol");
        carol.setUserPassword("carol-secret");
        carol.setRowStatusCd("Active");
        carol.getSecrtyUserRole().add(author);
        // The grant near the end reads carol's party id from this bean, so the user is saved
        // before it.
        dao.saveUser(carol);

        // Each object is saved before the ones that refer to it: resource, permission, set, map,
        // then grant.
        NdSecrtyResource cards = new NdSecrtyResource();
        cards.setResourcePath("/projects/Cards");
        cards.setResourceDisplayName("Cards");
        cards.setProjectLocation("/projects/Cards");
        cards.setRepositoryName("authRepo");
        dao.saveOrUpdate(cards);
        NdSecrtyPermission permission = new NdSecrtyPermission();
        permission.setSecrtyResource(cards);
        permission.setSecrtyOperation(readOnly);
        permission.setPermissionName("Cards_ReadOnlyAccess");
        permission.setRowStatusCd("Active");
        dao.saveOrUpdate(permission);
        NdSecrtyPermissionSet set = new NdSecrtyPermissionSet();
        set.setpermissionSetName("Cards_ReadOnly");
        set.setRowStatusCd("Active");
        set.setSecrtyTenantcd(tenant);
        dao.saveOrUpdate(set);
        NdSecrtyPermissionSetMap map = new NdSecrtyPermissionSetMap();
        map.setSecrtyPermissionSet(set);
        map.setSecrtyPermission(permission);
        dao.saveOrUpdate(map);
        NdSecrtyAuthorization grant = new NdSecrtyAuthorization();
        grant.setUserPartyId(carol.getUserPartyId());
        grant.setSecrtyPermissionSet(set);
        grant.setTenantCd(tenant);
        grant.setRowStatusCd("Active");
        dao.saveOrUpdate(grant);

        NdSecrtyUser stored = dao.findUserByName("carol");
        assertEquals("Author", ((NdSecrtyUserRole) stored.getSecrtyUserRole().iterator().next()).getRoleUniqueName());
        // One permission is expected, the one reached through carol's grant, its set and the map.
        List permissions = dao.fetchUserPermissions(stored);
        assertEquals(1, permissions.size());
        NdSecrtyPermission read = (NdSecrtyPermission) permissions.get(0);
        assertEquals("/projects/Cards", read.getSecrtyResource().getResourcePath());
        assertEquals("ReadOnlyAccess", read.getSecrtyOperation().getOperationName());
        // Each row of the password lookup is an Object[] whose index 1 is expected to hold the
        // stored password.
        assertEquals("carol-secret", ((Object[]) dao.getPasswdByUserName("carol").get(0))[1]);
        // The set was saved as "Cards_ReadOnly" and is looked up in lower case, so the name lookup
        // is expected to ignore case.
        assertEquals(set.getPermissionSetId(), dao.findPermissionSetByName("cards_readonly").getPermissionSetId());
        // The result is keyed by user name.
        assertTrue(dao.getUsersByNames(new ArrayList<>(Collections.singletonList("carol"))).containsKey("carol"));
    }

    @Test
    void findsOnlyThePermissionSetsOfTheGivenProject() {
        NdIAuthorizationDao dao = NdDataAccessorFactory.getAuthorizationDao();
        Long tenant = dao.getDefaultTenant().getTenantCd();
        // One name starts with the other, so a lookup for "Loan" that matched by plain prefix
        // would also return LoanX_FullAccess.
        for (String name : new String[] {"Loan_FullAccess", "LoanX_FullAccess"}) {
            NdSecrtyPermissionSet set = new NdSecrtyPermissionSet();
            set.setpermissionSetName(name);
            set.setRowStatusCd("Active");
            set.setSecrtyTenantcd(tenant);
            dao.saveOrUpdate(set);
        }

        List loan = Collections.singletonList("Loan");
        // For project id "Loan" only Loan_FullAccess must come back, both as a name and as a bean.
        assertEquals(Collections.singletonList("Loan_FullAccess"), dao.getPermissionSetNamesByProjectIds(loan));
        List sets = dao.getPermissionSetsByProjectIds(loan);
        assertEquals(1, sets.size());
        assertEquals("Loan_FullAccess", ((NdSecrtyPermissionSet) sets.get(0)).getPermissionSetName());
    }
}
