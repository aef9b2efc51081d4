/*
 * Checks, on the shared test database, that the seed DAO finds the admin user and role ids and the
 * seeded full-access permission set, with one permission in it, and the read-only operation name.
 */
package com.quarilix.rmaserver.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The seed data written by NdRmaDbScriptGenerator, read back through NdRmaSeedDataDaoImpl. */
class NdRmaSeedDataDaoImplTest {

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    @Test
    void readsTheSeededAdminRolesAndPermissionSets() {
        NdISeedDataDao seed = NdDataAccessorFactory.getSeedData();
        assertNotNull(seed.getSuperUserAdminId());
        assertNotNull(seed.getUserRoleAdminId());
        NdSecrtyPermissionSet fullAccess = seed.getPermissionSetFullAccess();
        assertEquals("Default_FullAccess", fullAccess.getPermissionSetName());
        // The id getter must agree with the id of the bean the set getter returns.
        assertEquals(fullAccess.getPermissionSetId(), seed.getPermissionSetFullAccessId());
        assertEquals(1, fullAccess.getSecrtyPermissions().size());
        assertNotNull(seed.getOperationNameReadonlyAccess());
    }
}
